package bizo.face_old.app;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Runs a task for an activity. While the task works, a progress dialog shows its progress
 * message; on completion the dialog goes and the result reaches the activity's listener.
 */
public class TaskManager {
	private final Activity activity;
	private final ITaskProgressListener listener;
	private ProgressDialog dialog;
	private boolean working;

	public TaskManager(Activity activity, ITaskProgressListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void startTask(ITask task) {
		working = true;
		task.setListener(new ITaskProgressListener() {
			@Override
			public void onComplete(TaskResult result) {
				working = false;
				dismissDialog();
				listener.onComplete(result);
			}

			@Override
			public void onProgress(String progressMessage) {
				if (dialog == null) {
					dialog = ProgressDialog.show(activity, null, progressMessage, true);
				} else {
					dialog.setMessage(progressMessage);
				}
				listener.onProgress(progressMessage);
			}
		});
		task.start();
	}

	public boolean isWorking() {
		return working;
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
