/*
 * Takes an orientation state as its single argument, rejects null, and queues a pending task on
 * the shared controller that carries this action and that state.
 */
package app.orientation;

import function.UnaryFunction;

import lambda.AbstractLambda;

import shared.ZipCameraUtils;

import controller.Controller;

import core.UnitValue;

public final class OrientationStateAction extends AbstractLambda implements UnaryFunction {
    public final Controller controller;

    public OrientationStateAction(Controller controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument of the wrong type fails at this cast, while null passes the cast and is
        // caught by the check below.
        state.OrientationState orientationState = (state.OrientationState) obj;
        ZipCameraUtils.requireNonNullArgument(orientationState, "orientationState");
        this.controller.taskQueue.enqueue(new tasks.PendingTask(true, new runnables.IndexedRunnable(this, orientationState, 6)));
        return UnitValue.INSTANCE;
    }
}
