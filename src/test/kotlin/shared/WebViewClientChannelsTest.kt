/*
 * Tests setUpWebViewClientChannels. It registers two messenger channels, one that creates a
 * WebViewClient under a given identifier and one that sets the value its shouldOverrideUrlLoading
 * returns. The send helper encodes the arguments with the registrar's codec and decodes the reply.
 * Passing a null api unregisters both channels. After that, sends get a null reply and no client
 * is created.
 */
package shared

import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewClientChannelsTest {
    private val prefix = "dev.flutter.pigeon.webview_flutter_android.WebViewClient."
    private val create = prefix + "pigeon_defaultConstructor"
    private val setReturn = prefix + "setSynchronousReturnValueForShouldOverrideUrlLoading"
    private val messenger = flutter.BinaryMessenger()
    private val registrar = webview.WebViewProxyApiRegistrar()
    private val api = webview.WebViewClientProxyApi(registrar)

    private fun send(channel: String, vararg args: Any?): Any? {
        // The sentinel tells a handler that never replied apart from a null reply; the check
        // relies on the reply arriving before send returns.
        var result: Any? = "no reply"
        messenger.send(channel, registrar.codec.encode(args.toList())) { reply ->
            result = reply?.let { registrar.codec.decode(it) }
        }
        return result
    }

    private fun overrides(client: Any?) =
        (client as WebViewClient).shouldOverrideUrlLoading(null, null as WebResourceRequest?)

    @Test
    fun createsClientAndSetsItsShouldOverrideUrlLoadingValue() {
        ZipCameraUtils.setUpWebViewClientChannels(messenger, api)
        // Success replies are a one-element list holding null.
        assertEquals(listOf(null), send(create, 7))
        // The identifier 7 is stored under the Long key 7L.
        val client = registrar.instances[7L]
        assertTrue(client is WebViewClient)
        assertEquals(listOf(null), send(setReturn, 7, true))
        // The client returns whatever the last set call chose, so true then false.
        assertEquals(true, overrides(client))
        assertEquals(listOf(null), send(setReturn, 7, false))
        assertEquals(false, overrides(client))
    }

    @Test
    fun unknownIdentifierRepliesWithErrorList() {
        ZipCameraUtils.setUpWebViewClientChannels(messenger, api)
        // An error reply has three items: the exception's toString, its simple class name, and a
        // "Cause: " text that includes the stack.
        val reply = send(setReturn, 99, true) as List<*>
        assertEquals(3, reply.size)
        assertEquals("NullPointerException", reply[1])
        assertTrue((reply[0] as String).startsWith("java.lang.NullPointerException"))
        assertTrue((reply[2] as String).startsWith("Cause: "))
        assertTrue((reply[2] as String).contains("at webview.WebViewClientProxyApi.setShouldOverrideUrlLoading"))
    }

    @Test
    fun nullApiClearsBothChannels() {
        ZipCameraUtils.setUpWebViewClientChannels(messenger, api)
        ZipCameraUtils.setUpWebViewClientChannels(messenger, null)
        assertNull(send(create, 7))
        assertNull(send(setReturn, 7, true))
        // The create message did nothing once the channel was cleared.
        assertTrue(registrar.instances.isEmpty())
    }
}
