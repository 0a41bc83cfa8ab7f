/*
 * Runnable that carries an owner, an argument and an index. Its run casts the owner to an
 * orientation action and the argument to an orientation state without looking at the index, so
 * passing other types fails with ClassCastException when the task runs.
 */
package runnables;

import app.orientation.OrientationStateAction;
import state.OrientationState;

public final class IndexedRunnable implements Runnable {
    public final Object owner;
    public final Object argument;
    public final int index;

    public IndexedRunnable(Object owner, Object argument, int index) {
        this.owner = owner;
        this.argument = argument;
        this.index = index;
    }

    // Index 6: the selected camera of the action's device takes the state's screen orientation.
    @Override
    public void run() {
        ((OrientationStateAction) owner).controller.device.getSelectedCamera().updateScreenOrientation(((OrientationState) argument).screenOrientation);
    }
}
