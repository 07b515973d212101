package bizo.face_old.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Holds the one image that all screens share: its source URI and the loaded bitmap.
 */
public class EyeColorApp extends Application {
	private Uri imageUri;
	private Bitmap imageBitmap;

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
