package bizo.face_old.app;

/**
 * Listener for task progress updates
 */
public interface ITaskProgressListener {
	/**
	 * Called on task completion
	 * @param result task result, never null
	 */
	public void onComplete(TaskResult result);

	/**
	 * Called on task progress change
	 * @param progressMessage
	 */
	public void onProgress(String progressMessage);
}
