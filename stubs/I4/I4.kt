// Stand-in for the Flutter messaging layer's message channel: it decodes messages for its handler and encodes the replies.
package I4

import O5.f_2
import O5.m_2

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: (Any?) -> Unit)
}

class v_2(private val messenger: f_2, private val name: String, private val codec: m_2, taskQueue: Any?) {
    // A null handler clears the channel.
    fun X(handler: MessageHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
        } else {
            messenger.setMessageHandler(name) { message, reply ->
                handler.onMessage(codec.decode(message)) { reply(codec.encode(it)) }
            }
        }
    }
}
