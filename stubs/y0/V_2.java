// Stand-in for AndroidX's unhandled-key state, kept in a view tag.
package y0;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class V_2 {
    public WeakHashMap<View, Boolean> a = null;
    public SparseArray<WeakReference<View>> b = null;
    public WeakReference<KeyEvent> c = null;
}
