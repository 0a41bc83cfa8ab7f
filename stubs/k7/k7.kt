// Stand-in for the zip library's buffer, byte source, path and file metadata, handing on to okio.
package k7

import okio.Buffer
import okio.Path
import okio.Source
import okio.buffer

class c_2(private val buffer: Buffer) {
    val x: Long
        get() = buffer.size

    fun skip(n: Long) = buffer.skip(n)
}

class s_2(source: Source) {
    private val source = source.buffer()

    val x = c_2(this.source.buffer)

    fun c(): Short = source.readShortLe()

    fun j(): Int = source.readIntLe()

    fun h(n: Long) = source.require(n)

    fun e(n: Long): String = source.readUtf8(n)

    fun skip(n: Long) = source.skip(n)

    fun readByte(): Byte = source.readByte()

    fun readLongLe(): Long = source.readLongLe()
}

data class q_2(val path: Path) : Comparable<q_2> {
    fun c(): q_2? = path.parent?.let(::q_2)

    fun d(name: String): q_2 = q_2(path / name)

    override fun compareTo(other: q_2): Int = path.compareTo(other.path)

    override fun toString(): String = path.toString()
}

class i_2(val a: Boolean, val b: Boolean, val c: Long?, val d: Long?, val e: Long?, val f: Long?)
