/*
 * Supplies the camera as an image source for AbstractSourceActivity. Before the camera opens, it
 * stores the current time in seconds in the activity's preferences. On the result it ignores the
 * returned intent and asks the MediaStore for the newest image added at or after that time. It
 * returns that image's file Uri, or null when none matches.
 */
package bizo.face_old.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class PhotoActivity extends AbstractSourceActivity {

    private static final int SOURCE_CODE = 20002;
    private static final String SHOT_TIME = "shot_time";

    /**
     * True when at least one activity handles ACTION_IMAGE_CAPTURE; a null or empty list gives
     * false.
     */
    public static boolean isCameraAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(getCameraIntent(), 0);
        if (list != null && list.size() > 0) {
            return true;
        }
        
        return false;
    }
    private static Intent getCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }
    @Override
    protected int getSourceRequestCode() {
        return SOURCE_CODE;
    }
    @Override
    protected void startSourceChooser() {
        // pictures added to the media store before the camera opens are not the one it takes
        getPreferences(MODE_PRIVATE).edit()
                .putLong(SHOT_TIME, System.currentTimeMillis() / 1000).commit();
        // The stored seconds match the MediaStore DATE_ADDED unit that getLastTakenImagePath
        // compares against.
        startActivityForResult(getCameraIntent(), getSourceRequestCode());
    }
    @Override
    protected int getChooseStringId() {
        return R.string.zdjecie;
    }
    @Override
    protected Uri getImageUriFromResultIntent(Intent data) {
        // The returned intent is not read; the picture is located through the MediaStore instead.
        String path = this.getLastTakenImagePath();
        if (path == null) return null;
        else return Uri.fromFile(new File(path));
    }
    private String getLastTakenImagePath() {
        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
        // Sorting by _ID descending puts the newest match first. For a stored time of 1000, an
        // image added at 1005 matches and one added at 990 does not. If no time was ever stored,
        // the default of 0 matches every image.
        Cursor cursor = managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?",
                new String[] {
                        String.valueOf(getPreferences(MODE_PRIVATE).getLong(SHOT_TIME, 0)) },
                MediaStore.Images.ImageColumns._ID + " DESC");
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // The cursor is handed to the activity's lifecycle management only after its path has
            // been read.
            this.startManagingCursor(cursor);
        }
        return path;
    }
}
