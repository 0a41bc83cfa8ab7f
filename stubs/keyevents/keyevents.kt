// Stand-in for AndroidX's key-event support: the dispatching component, the unhandled-key pass and the call on a listener.
package keyevents

import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

interface KeyEventComponent {
    fun superDispatchKeyEvent(event: KeyEvent): Boolean
}

object UnhandledKeyEvents {
    // Below API 28, on key down, the deepest view with unhandled-key listeners captures the key code in the root's state.
    fun capture(view: View?, event: KeyEvent): Boolean {
        if (view == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        val target = deepestListening(view) ?: return false
        val root = view.rootView
        val manager = root.getTag(2131231202) as UnhandledKeyEventManager? ?: UnhandledKeyEventManager().also { root.setTag(2131231202, it) }
        if (manager.capturedKeys == null) {
            manager.capturedKeys = SparseArray()
        }
        manager.capturedKeys.put(event.keyCode, WeakReference(target))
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
        UnhandledKeyListener.call(listeners[listeners.size - 1])
        return view
    }
}

object UnhandledKeyListener {
    /**
     * Does nothing here; AndroidX calls onUnhandledKeyEvent with the view and event, and a view
     * captures the key only when a listener returns true.
     */
    fun call(listener: Any?) {
    }
}
