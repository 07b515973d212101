package bizo.face_old.app;

/**
 * Outcome of a background task: whether it completed and succeeded, a message, and the result
 * object.
 */
public class TaskResult {
	private final boolean completed;
	private final boolean successful;
	private final String message;
	private Object result;

	public TaskResult(boolean completed, boolean successful, String message) {
		this.completed = completed;
		this.successful = successful;
		this.message = message;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
