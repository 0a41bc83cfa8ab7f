// Stand-in for the Flutter engine's binary messenger (handlers kept in a map, replies handed back) and its codec type.
package O5

import java.nio.ByteBuffer

open class f_2 {
    private val handlers = HashMap<String, (ByteBuffer, (ByteBuffer?) -> Unit) -> Unit>()

    fun setMessageHandler(channel: String, handler: ((ByteBuffer, (ByteBuffer?) -> Unit) -> Unit)?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // A channel without a handler replies null.
    fun send(channel: String, message: ByteBuffer, reply: (ByteBuffer?) -> Unit) {
        val handler = handlers[channel]
        if (handler == null) reply(null) else handler(message, reply)
    }
}

interface m_2 {
    fun encode(value: Any?): ByteBuffer

    fun decode(message: ByteBuffer): Any?
}
