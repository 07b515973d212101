package bizo.face_old.app;

/**
 * Interface for background tasks
 */
public interface ITask {
    /**
     * Set listeners for the task. If the task is already completed, post completion and result to 
     * listener
     * @param listener
     */
    public void setListener(ITaskProgressListener listener);

    /**
     * Start execution of the task
     */
    public void start();
}
