/*
 * Pairs a camera device with the task queue that runs work against it.
 */
package controller;

public final class Controller {
    public final camera.Device device;
    public final TaskQueue taskQueue = new TaskQueue();

    public Controller(camera.Device device) {
        this.device = device;
    }
}
