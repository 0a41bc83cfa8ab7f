// Stand-in for the WebView plug-in's registrar, its WebViewClient API and the API's channel handler.
package g6

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import shared.ZipCameraUtils

// The codec and the identifier -> instance table.
class d0_2 : n0.v_2() {
    private val codec = unnamed.g_2(0)

    val instances = HashMap<Long, Any>()

    override fun d(): O5.m_2 = codec
}

abstract class c0_2 {
    abstract fun create(identifier: Long)

    abstract fun setShouldOverrideUrlLoading(identifier: Long, value: Boolean)
}

class A0_2(@JvmField val a: d0_2) : c0_2() {
    // Answers shouldOverrideUrlLoading with the value set for it.
    class Client : WebViewClient() {
        var returnValue = false

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = returnValue

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = returnValue
    }

    override fun create(identifier: Long) {
        a.instances[identifier] = Client()
    }

    override fun setShouldOverrideUrlLoading(identifier: Long, value: Boolean) {
        (a.instances[identifier] as Client).returnValue = value
    }
}

// Kind 0 creates a client from [identifier]; kind 1 sets its value from [identifier, value].
class b0_2(private val api: c0_2, private val kind: Int) : I4.MessageHandler {
    override fun onMessage(message: Any?, reply: (Any?) -> Unit) {
        val arguments = message as List<*>
        val identifier = (arguments[0] as Number).toLong()
        reply(
            try {
                if (kind == 0) api.create(identifier) else api.setShouldOverrideUrlLoading(identifier, arguments[1] as Boolean)
                listOf(null)
            } catch (exception: Throwable) {
                ZipCameraUtils.errorToList(exception)
            }
        )
    }
}
