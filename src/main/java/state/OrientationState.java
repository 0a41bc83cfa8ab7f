package state;

public final class OrientationState {
    // The screen orientation.
    public final s6.Orientation b;

    public OrientationState(s6.Orientation b) {
        this.b = b;
    }
}
