// Stand-in for AndroidX's key-event support: the component that dispatches key events, and the unhandled-key pass.
package y0

import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

interface k_2 {
    fun superDispatchKeyEvent(event: KeyEvent): Boolean
}

object W_2 {
    // Below API 28, on key down, the deepest view with unhandled-key listeners captures the key code in the root's state.
    fun b(view: View?, event: KeyEvent): Boolean {
        if (view == null || Build.VERSION.SDK_INT >= 28 || event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        val target = deepestListening(view) ?: return false
        val root = view.rootView
        val manager = root.getTag(2131231202) as V_2? ?: V_2().also { root.setTag(2131231202, it) }
        if (manager.b == null) {
            manager.b = SparseArray()
        }
        manager.b.put(event.keyCode, WeakReference(target))
        return true
    }

    private fun deepestListening(view: View): View? {
        if (view is ViewGroup) {
            for (index in view.childCount - 1 downTo 0) {
                deepestListening(view.getChildAt(index))?.let { return it }
            }
        }
        val listeners = view.getTag(2131231203) as ArrayList<*>? ?: return null
        if (listeners.isEmpty()) {
            return null
        }
        a7.d_2.w(listeners[listeners.size - 1])
        return view
    }
}
