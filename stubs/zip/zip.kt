// Stand-in for the zip library's entry, its two extra-field handlers and the order of entries, over okio.
package zip

import kotlin.jvm.internal.Ref
import okio.BufferedSource
import okio.Path

class ZipEntry(
    val canonicalPath: Path,
    val isDirectory: Boolean,
    val comment: String,
    val compressedSize: Long,
    val size: Long,
    val compressionMethod: Int,
    val lastModifiedAtMillis: Long?,
    val offset: Long
) {
    // A directory made for a missing parent.
    constructor(canonicalPath: Path) : this(canonicalPath, true, "", -1L, -1L, -1, null, -1L)

    val children: MutableList<Path> = ArrayList()
}

// Central directory: the zip64 extra holds, in this order, each value stored as 0xffffffff.
class Zip64Extra(
    private val hasZip64Extra: Ref.BooleanRef,
    requiredZip64: Long,
    private val size: Ref.LongRef,
    private val source: BufferedSource,
    private val compressedSize: Ref.LongRef,
    private val offset: Ref.LongRef
) : (Int, Long) -> Unit {
    /**
     * Ignores requiredZip64 and dataSize; okio throws IOException when this extra repeats or is
     * too short for the values it must hold.
     */
    override fun invoke(headerId: Int, dataSize: Long) {
        if (headerId != 0x0001) {
            return
        }
        hasZip64Extra.element = true
        if (size.element == 0xffffffffL) {
            size.element = source.readLongLe()
        }
        if (compressedSize.element == 0xffffffffL) {
            compressedSize.element = source.readLongLe()
        }
        if (offset.element == 0xffffffffL) {
            offset.element = source.readLongLe()
        }
    }
}

// Local header: the extended timestamp holds a flags byte, then seconds since 1970 for each flagged time.
class ExtendedTimestampExtra(
    private val source: BufferedSource,
    private val modifiedAt: Ref.ObjectRef<Long?>,
    private val accessedAt: Ref.ObjectRef<Long?>,
    private val createdAt: Ref.ObjectRef<Long?>
) : (Int, Long) -> Unit {
    override fun invoke(headerId: Int, dataSize: Long) {
        if (headerId != 0x5455) {
            return
        }
        // okio also throws when the extra is too short for its flags.
        val flags = source.readByte().toInt()
        if ((flags and 1) != 0) {
            modifiedAt.element = source.readIntLe() * 1000L
        }
        if ((flags and 2) != 0) {
            accessedAt.element = source.readIntLe() * 1000L
        }
        if ((flags and 4) != 0) {
            createdAt.element = source.readIntLe() * 1000L
        }
    }
}

// Orders zip entries by path.
class EntryPathComparator : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int = (first as ZipEntry).canonicalPath.compareTo((second as ZipEntry).canonicalPath)
}
