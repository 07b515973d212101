/*
 * Base for screens that share one image held on the application object. loadImageFromUri records
 * the URI and starts a LoadImageTask on the TaskManager. When the task completes, it either stores
 * the bitmap or, on failure, clears the URI and returns to the menu. The URI is saved across
 * recreation, and the bitmap is reloaded if the process lost it.
 */
package bizo.face_old.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

abstract public class BaseActivity extends Activity {
	private static final String APP_IMAGE_URI_KEY = "image_uri";
	protected TaskManager taskManager;

	protected ITask currentTask;

	protected Bitmap getImageBitmap() {
		return ((EyeColorApp) getApplication()).getImageBitmap();
	}

	protected Uri getImageUri() {
		return ((EyeColorApp) getApplication()).getImageUri();
	}

	protected void loadImageFromUri(Uri imageUri) {
		((EyeColorApp) getApplication()).setImageUri(imageUri);
		currentTask = new LoadImageTask(imageUri, this);
		taskManager.startTask(currentTask);
	}

	protected void onTaskComplete(TaskResult taskResult) {

		if (currentTask instanceof LoadImageTask) {
			if (taskResult.isSuccessful()) {
				EyeColorApp app = (EyeColorApp) getApplication();
				// The task result is the decoded bitmap; subclasses call this method first, then
				// read the bitmap through getImageBitmap.
				Bitmap bitmap = (Bitmap) taskResult.getResult();
				app.setImageBitmap(bitmap);
			} else {
				Toast.makeText(this, "Error while loading image", Toast.LENGTH_LONG).show();
				((EyeColorApp) getApplication()).setImageUri(null);
				Intent i = new Intent(this, MenuActivity.class);
				// CLEAR_TOP returns to an existing menu instance and closes the screens above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		taskManager = new TaskManager(this, new ITaskProgressListener() {
			@Override
			public void onComplete(TaskResult taskResult) {
				onTaskComplete(taskResult);
				// Cleared only after the handler runs, because subclasses test currentTask to
				// learn which task finished.
				currentTask = null;
			}

			@Override
			public void onProgress(String message) {
			}
		});

		if (savedInstanceState != null) {
			Uri imageUri = savedInstanceState.getParcelable(APP_IMAGE_URI_KEY);
			((EyeColorApp) getApplication()).setImageUri(imageUri);

			// reload the bitmap if it was lost together with the process
			if (imageUri != null && getImageBitmap() == null) {
				loadImageFromUri(imageUri);
			}
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(APP_IMAGE_URI_KEY, ((EyeColorApp) getApplication()).getImageUri());

		if (taskManager != null && taskManager.isWorking()) {
			taskManager.dismissDialog();
		}
	}

}
