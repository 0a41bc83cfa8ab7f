/*
 * Tests the small ZipCameraUtils helpers. These are null checks whose exceptions look like
 * Kotlin's runtime checks, the image picker limit, screen orientation from the configuration, and
 * laying out children. They also include integer comparison, index checks, hex formatting and
 * equality. The null-check cases share assertFailsAtCaller, which demands the exact exception type
 * and message. It also demands that the stack trace begin in this test class.
 */
package shared

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Requires the exact class, not a subclass. It masks the method name, which names whatever
     * called the helper (here a lambda). It then requires the top frame to be in this class,
     * showing the helper's own frames are removed.
     */
    private fun assertFailsAtCaller(type: Class<out RuntimeException>, message: String?, check: () -> Unit) {
        val failure = assertThrows(type, check::invoke)
        assertEquals(type, failure.javaClass)
        assertEquals(message, failure.message?.replace(Regex("method \\S+,"), "method <caller>,"))
        assertEquals(HelpersTest::class.java.name, failure.stackTrace[0].className)
    }

    @Test
    fun nullChecksNameTheCallerAndStartTheTraceThere() {
        val value = Any()
        // Non-null values pass every check without throwing.
        ZipCameraUtils.requireNotNull(value)
        ZipCameraUtils.requireNotNull(value, "m")
        ZipCameraUtils.requireNotNullState(value, "x")
        ZipCameraUtils.requireNotNullNamed(value, "x")
        ZipCameraUtils.requireNotNullParameter(value, "x")
        ZipCameraUtils.requireNonNullArgument(value, "x")

        // The masked message shared by both parameter checks.
        val parameter = "Parameter specified as non-null is null: method <caller>, parameter x"
        assertFailsAtCaller(NullPointerException::class.java, null) { ZipCameraUtils.requireNotNull(null) }
        assertFailsAtCaller(NullPointerException::class.java, "m") { ZipCameraUtils.requireNotNull(null, "m") }
        assertFailsAtCaller(IllegalStateException::class.java, "x must not be null") { ZipCameraUtils.requireNotNullState(null, "x") }
        assertFailsAtCaller(NullPointerException::class.java, "x must not be null") { ZipCameraUtils.requireNotNullNamed(null, "x") }
        assertFailsAtCaller(NullPointerException::class.java, parameter) { ZipCameraUtils.requireNotNullParameter(null, "x") }
        assertFailsAtCaller(IllegalArgumentException::class.java, parameter) { ZipCameraUtils.requireNonNullArgument(null, "x") }
        // The message names the lateinit property passed in.
        assertFailsAtCaller(UninitializedPropertyAccessException::class.java, "lateinit property camera has not been initialized") { ZipCameraUtils.throwUninitialized("camera") }
        val named = assertThrows(IllegalArgumentException::class.java) { ZipCameraUtils.requireNonNullArgument(null, "x") }
        // Unmasked, the message names a method of this class, so it reports the caller and not the
        // helper.
        assertTrue(named.message!!.startsWith("Parameter specified as non-null is null: method ${HelpersTest::class.java.name}."))
    }

    @Test
    fun getPickImagesLimitCapsTheRequestAtThePlatformLimit() {
        // No request gives 100, 5 stays 5 and 500 is capped at 100.
        assertEquals(100, ZipCameraUtils.getPickImagesLimit(picker.ImagePickerOptions(null)))
        assertEquals(5, ZipCameraUtils.getPickImagesLimit(picker.ImagePickerOptions(5L)))
        assertEquals(100, ZipCameraUtils.getPickImagesLimit(picker.ImagePickerOptions(500L)))
        // At SDK 32 a missing request gives Int.MAX_VALUE; SDK_INT is set back to 35 in finally so
        // later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            assertEquals(Int.MAX_VALUE, ZipCameraUtils.getPickImagesLimit(picker.ImagePickerOptions(null)))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun getScreenOrientationFollowsTheDisplay() {
        // Portrait, landscape and square screens map to Configuration.ORIENTATION_PORTRAIT (1),
        // ORIENTATION_LANDSCAPE (2) and ORIENTATION_SQUARE (3).
        val orientations = listOf("w320dp-h480dp", "w480dp-h320dp", "w400dp-h400dp").map {
            RuntimeEnvironment.setQualifiers(it)
            ZipCameraUtils.getScreenOrientation(RuntimeEnvironment.getApplication())
        }
        assertEquals(listOf(1, 2, 3), orientations)
    }

    @Test
    fun layoutChildrenLaysEveryChildAtTheRectangle() {
        val context = RuntimeEnvironment.getApplication()
        val group = FrameLayout(context)
        val children = List(2) { View(context).also(group::addView) }
        // Every child gets the same bounds, left 1, top 2, right 30 and bottom 40, whatever its
        // own size.
        ZipCameraUtils.layoutChildren(group, Rect(1, 2, 30, 40))
        for (child in children) {
            assertEquals(listOf(1, 2, 30, 40), listOf(child.left, child.top, child.right, child.bottom))
        }
    }

    @Test
    fun smallHelpers() {
        // The result is exactly -1, 0 or 1, not just any sign.
        assertEquals(listOf(-1, 0, 1), listOf(ZipCameraUtils.compareInts(1, 2), ZipCameraUtils.compareInts(2, 2), ZipCameraUtils.compareInts(3, 2)))
        // An end index equal to the size is allowed; one past it throws.
        ZipCameraUtils.checkToIndexInRange(3, 3)
        assertThrows(IndexOutOfBoundsException::class.java) { ZipCameraUtils.checkToIndexInRange(4, 3) }
        // Lowercase digits with a 0x prefix.
        assertEquals("0xff", ZipCameraUtils.toHexString(255))
        assertTrue(ZipCameraUtils.areEqual(null, null))
        assertFalse(ZipCameraUtils.areEqual(null, "a"))
        assertFalse(ZipCameraUtils.areEqual("a", null))
        // Equality uses equals, not identity: a separately built string still matches.
        assertTrue(ZipCameraUtils.areEqual("a", String(charArrayOf('a'))))
    }
}
