// Stand-in for the Flutter messaging layer: the binary messenger (handlers kept in a map), the codecs and the message channel.
package flutter

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

open class BinaryMessenger {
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

interface MessageCodec {
    fun encode(value: Any?): ByteBuffer

    fun decode(message: ByteBuffer): Any?
}

class StandardMessageCodec : MessageCodec {
    override fun encode(value: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), value)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decode(message: ByteBuffer): Any? {
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return read(DataInputStream(bytes.inputStream()))
    }

    /**
     * Type bytes follow Flutter's codec, but Flutter writes values in native byte order, sizes in
     * a compact form, strings as UTF-8 and doubles aligned to 8 bytes, so these bytes differ from
     * Flutter's.
     */
    private fun write(output: DataOutputStream, value: Any?) {
        when (value) {
            null -> output.writeByte(0)
            true -> output.writeByte(1)
            false -> output.writeByte(2)
            is Int -> { output.writeByte(3); output.writeInt(value) }
            is Long -> { output.writeByte(4); output.writeLong(value) }
            is Double -> { output.writeByte(6); output.writeDouble(value) }
            is String -> { output.writeByte(7); output.writeUTF(value) }
            is List<*> -> { output.writeByte(12); output.writeInt(value.size); value.forEach { write(output, it) } }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    private fun read(input: DataInputStream): Any? =
        when (val type = input.readByte().toInt()) {
            0 -> null
            1 -> true
            2 -> false
            3 -> input.readInt()
            4 -> input.readLong()
            6 -> input.readDouble()
            7 -> input.readUTF()
            12 -> List(input.readInt()) { read(input) }
            else -> throw IllegalArgumentException("Message corrupted: type $type")
        }
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: (Any?) -> Unit)
}

/**
 * taskQueue is ignored here; Flutter runs the handler on that queue.
 */
class BasicMessageChannel(private val messenger: BinaryMessenger, private val name: String, private val codec: MessageCodec, taskQueue: Any?) {
    // A null handler clears the channel.
    fun setMessageHandler(handler: MessageHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
        } else {
            messenger.setMessageHandler(name) { message, reply ->
                handler.onMessage(codec.decode(message)) { reply(codec.encode(it)) }
            }
        }
    }
}
