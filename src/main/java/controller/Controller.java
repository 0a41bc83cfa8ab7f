package controller;

public final class Controller {
    public final r6.e_2 device;
    public final TaskQueue taskQueue = new TaskQueue();

    public Controller(r6.e_2 device) {
        this.device = device;
    }
}
