// Stand-in for AndroidX's unhandled-key state, kept in a view tag.
package keyevents;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Fields only; AndroidX's manager also dispatches keys.
 */
public class UnhandledKeyEventManager {
    public WeakHashMap<View, Boolean> viewsWithListeners = null;
    public SparseArray<WeakReference<View>> capturedKeys = null;
    public WeakReference<KeyEvent> lastEvent = null;
}
