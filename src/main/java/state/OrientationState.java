/*
 * Immutable holder for one screen orientation, handed to the selected camera by the orientation
 * action.
 */
package state;

public final class OrientationState {
    // The screen orientation.
    public final camera.Orientation screenOrientation;

    public OrientationState(camera.Orientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
