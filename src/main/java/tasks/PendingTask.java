/*
 * Pairs a flag with the runnable that the task queue executes.
 */
package tasks;

public final class PendingTask {
    public final boolean flag;
    public final Runnable runnable;

    public PendingTask(boolean flag, Runnable runnable) {
        this.flag = flag;
        this.runnable = runnable;
    }
}
