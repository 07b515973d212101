/*
 * Supplies the gallery source for AbstractSourceActivity: it opens the system picker over
 * external-storage images, with its own request code and button label, and takes the picked
 * image's URI from the result intent's data.
 */
package bizo.face_old.app;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class GalleryActivity extends AbstractSourceActivity {

    /**
     * Passed with the picker intent and returned by getSourceRequestCode.
     */
    private static final int SOURCE_CODE = 20001;

    @Override
    protected int getSourceRequestCode() {
        return SOURCE_CODE;
    }
    @Override
    protected void startSourceChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, getSourceRequestCode());
    }
    @Override
    protected int getChooseStringId() {
        return R.string.galeria;
    }
    @Override
    protected Uri getImageUriFromResultIntent(Intent data) {
        return data.getData();
    }
}
