// Stand-in for the zip library's entry and its two extra-field handlers.
package l7

import Q6.n_2
import Q6.p_2
import Q6.q_2
import k7.s_2

class e_2(
    val a: k7.q_2,
    val isDirectory: Boolean,
    val comment: String,
    val compressedSize: Long,
    val size: Long,
    val compressionMethod: Int,
    val lastModifiedAtMillis: Long?,
    val offset: Long
) {
    // A directory made for a missing parent.
    constructor(a: k7.q_2) : this(a, true, "", -1L, -1L, -1, null, -1L)

    val h: MutableList<k7.q_2> = ArrayList()
}

// Central directory: the zip64 extra holds, in this order, each value stored as 0xffffffff.
class f_2(
    private val hasZip64Extra: n_2,
    requiredZip64: Long,
    private val size: p_2,
    private val source: s_2,
    private val compressedSize: p_2,
    private val offset: p_2
) : P6.p_2 {
    override fun g(headerId: Int, dataSize: Long) {
        if (headerId != 0x0001) {
            return
        }
        hasZip64Extra.w = true
        if (size.w == 0xffffffffL) {
            size.w = source.readLongLe()
        }
        if (compressedSize.w == 0xffffffffL) {
            compressedSize.w = source.readLongLe()
        }
        if (offset.w == 0xffffffffL) {
            offset.w = source.readLongLe()
        }
    }
}

// Local header: the extended timestamp holds a flags byte, then seconds since 1970 for each flagged time.
class g_2(
    private val source: s_2,
    private val modifiedAt: q_2,
    private val accessedAt: q_2,
    private val createdAt: q_2
) : P6.p_2 {
    override fun g(headerId: Int, dataSize: Long) {
        if (headerId != 0x5455) {
            return
        }
        val flags = source.readByte().toInt()
        if ((flags and 1) != 0) {
            modifiedAt.w = source.j() * 1000L
        }
        if ((flags and 2) != 0) {
            accessedAt.w = source.j() * 1000L
        }
        if ((flags and 4) != 0) {
            createdAt.w = source.j() * 1000L
        }
    }
}
