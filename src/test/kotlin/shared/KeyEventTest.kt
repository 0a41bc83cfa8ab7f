/*
 * Robolectric tests of key dispatch through dispatchKeyEventToWindow and
 * dispatchUnhandledKeyEvent, at SDK 28 and above and below it, using pre28 to force 27. From 28
 * the component's superDispatchKeyEvent decides alone. Below 28 an Activity gets onUserInteraction
 * then onKeyDown, and a Dialog runs its key listener before the window. Any other callback first
 * goes through the unhandled-key pass over the root view and only then reaches the component.
 * restoreSdk sets SDK_INT back to 35 after every test.
 */
package shared

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Looper
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class KeyEventTest {
    /**
     * Records which callbacks ran and in what order; onKeyDown always consumes.
     */
    class RecordingActivity : Activity() {
        val seen = mutableListOf<String>()
        override fun onUserInteraction() { seen += "interaction" }
        override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean { seen += "keyDown"; return true }
    }

    /**
     * Counts calls and always gives the same fixed answer.
     */
    class Component(private val answer: Boolean) : keyevents.KeyEventComponent {
        var calls = 0
        override fun superDispatchKeyEvent(event: KeyEvent): Boolean { calls++; return answer }
    }

    private fun down() = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
    private fun up() = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)
    private fun activity() = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
    private fun pre28() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)

    // Detached root whose child has unhandled-key listeners.
    private fun listeningRoot() = FrameLayout(activity()).apply {
        addView(View(context).apply { setTag(2131231203, arrayListOf(Any())) })
    }

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    @Test
    fun nullComponentGivesFalse() {
        // A null component gives false even with no root or window.
        assertFalse(ZipCameraUtils.dispatchKeyEventToWindow(null, null, null, down()))
    }

    @Test
    fun fromApi28TheComponentAloneDecides() {
        val activity = activity()
        for (answer in listOf(true, false)) {
            val component = Component(answer)
            assertEquals(answer, ZipCameraUtils.dispatchKeyEventToWindow(component, null, activity, down()))
            // The result is exactly the component's answer, and it is asked once each time.
            assertEquals(1, component.calls)
        }
        // From 28 the activity's own callbacks are never invoked.
        assertEquals(emptyList<String>(), activity.seen)
    }

    @Test
    fun pre28ActivityGetsInteractionThenKeyDown() {
        val activity = activity()
        pre28()
        val component = Component(false)
        // onKeyDown consumes the key, so the component is never asked.
        assertTrue(ZipCameraUtils.dispatchKeyEventToWindow(component, null, activity, down()))
        assertEquals(listOf("interaction", "keyDown"), activity.seen)
        assertEquals(0, component.calls)
    }

    @Test
    fun pre28DialogKeyListenerConsumesBeforeTheWindow() {
        var windowSaw = 0
        val content = View(activity()).apply {
            // Focusable in touch mode so requestFocus can succeed and the window delivers the key
            // to this view.
            isFocusableInTouchMode = true
            setOnKeyListener { _, _, _ -> windowSaw++; true }
        }
        val dialog = Dialog(content.context).apply { setContentView(content); show() }
        // Idling the main looper lets the dialog finish showing before focus is requested.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(content.requestFocus())
        pre28()
        val component = Component(false)
        dialog.setOnKeyListener { _, _, _ -> true }
        assertTrue(ZipCameraUtils.dispatchKeyEventToWindow(component, null, dialog, down()))
        // The dialog listener consumed the key, so the view's listener never ran.
        assertEquals(0, windowSaw)
        // Control: a declining listener lets the window see the key.
        dialog.setOnKeyListener { _, _, _ -> false }
        assertTrue(ZipCameraUtils.dispatchKeyEventToWindow(component, null, dialog, down()))
        // The declining listener let the window's view listener consume it.
        assertEquals(1, windowSaw)
        assertEquals(0, component.calls)
    }

    @Test
    fun pre28OtherCallbackTriesUnhandledKeyPassThenComponent() {
        val root = listeningRoot()
        pre28()
        // A callback that is neither Activity nor Dialog, whose methods all return defaults.
        val plain = object : Window.Callback by ReflectionHelpers.createNullProxy(Window.Callback::class.java) {}
        val component = Component(false)
        // The key down is captured by the unhandled-key pass over root, so true comes back without
        // the component.
        assertTrue(ZipCameraUtils.dispatchKeyEventToWindow(component, root, plain, down()))
        assertEquals(0, component.calls)
        // Key up is not captured by the pass, so the component answers.
        assertFalse(ZipCameraUtils.dispatchKeyEventToWindow(component, root, null, up()))
        // With no root the pass is skipped and the component's true answers.
        assertTrue(ZipCameraUtils.dispatchKeyEventToWindow(Component(true), null, null, down()))
        // Only the key-up call reached the first component.
        assertEquals(1, component.calls)
    }

    @Test
    fun pre28CapturedKeyIsHandledUntilKeyUp() {
        val root = listeningRoot()
        pre28()
        val down = down()
        assertTrue(keyevents.UnhandledKeyEvents.capture(root, down))
        // The captured event is claimed once; dispatching the same event again finds nothing.
        assertTrue(ZipCameraUtils.dispatchUnhandledKeyEvent(root, down))
        assertFalse(ZipCameraUtils.dispatchUnhandledKeyEvent(root, down))
        // The matching key up is still claimed, and afterwards a fresh key down is not.
        assertTrue(ZipCameraUtils.dispatchUnhandledKeyEvent(root, up()))
        assertFalse(ZipCameraUtils.dispatchUnhandledKeyEvent(root, down()))
    }

    @Test
    fun fromApi28UnhandledKeyEventIsFalse() {
        val view = View(activity())
        // Even with the key captured in a manager on the view, from 28 the method answers false.
        view.setTag(2131231202, keyevents.UnhandledKeyEventManager().apply {
            capturedKeys = SparseArray<WeakReference<View>>().apply { put(KeyEvent.KEYCODE_A, WeakReference(view)) }
        })
        assertFalse(ZipCameraUtils.dispatchUnhandledKeyEvent(view, down()))
    }
}
