// Stand-in for the WebView plug-in's registrars, its WebViewClient API and the API's channel handler.
package webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import flutter.MessageCodec
import flutter.MessageHandler
import flutter.StandardMessageCodec
import shared.ZipCameraUtils

abstract class ProxyApiRegistrar {
    abstract val codec: MessageCodec
}

// The codec and the identifier -> instance table.
class WebViewProxyApiRegistrar : ProxyApiRegistrar() {
    override val codec: MessageCodec = StandardMessageCodec()

    val instances = HashMap<Long, Any>()
}

abstract class WebViewClientApi {
    abstract fun create(identifier: Long)

    abstract fun setShouldOverrideUrlLoading(identifier: Long, value: Boolean)
}

class WebViewClientProxyApi(@JvmField val registrar: WebViewProxyApiRegistrar) : WebViewClientApi() {
    // Answers shouldOverrideUrlLoading with the value set for it.
    class Client : WebViewClient() {
        var returnValue = false

        /**
         * Only returns the set value; the plug-in's client first reports the request to Dart
         * through its API.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = returnValue

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = returnValue
    }

    override fun create(identifier: Long) {
        registrar.instances[identifier] = Client()
    }

    override fun setShouldOverrideUrlLoading(identifier: Long, value: Boolean) {
        (registrar.instances[identifier] as Client).returnValue = value
    }
}

// Kind 0 creates a client from [identifier]; kind 1 sets its value from [identifier, value].
class WebViewClientMessageHandler(private val api: WebViewClientApi, private val kind: Int) : MessageHandler {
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
