/*
 * Hands each pending task's runnable to a single-thread executor owned by this queue, so enqueue
 * returns at once.
 */
package controller;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.PendingTask;

// Runs the queued tasks in order, one at a time, on one background thread.
public final class TaskQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(PendingTask task) {
        executor.execute(task.runnable);
    }
}
