// Stand-in for the Flutter messaging layer's standard codec: null, booleans, numbers, strings and lists, each behind a type byte.
package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

open class g_2(kind: Int) : O5.m_2 {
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
