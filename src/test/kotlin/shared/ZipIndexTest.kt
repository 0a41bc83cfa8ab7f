/*
 * Tests the zip readers in ZipCameraUtils: central directory records, local file headers and the
 * file tree built from entries. The central and local helpers write little-endian records byte by
 * byte, so a single field can be set to a bad or extreme value. The field helper writes one
 * extra-field block. A real archive from java.util.zip checks the reader against records as the
 * JDK writes them.
 */
package shared

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.GregorianCalendar
import java.util.zip.ZipOutputStream
import okio.Buffer
import okio.BufferedSource
import okio.FileMetadata
import okio.Path.Companion.toPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import zip.ZipEntry

class ZipIndexTest {
    /**
     * An extra-field block is a 2-byte id, a 2-byte data length, then the data.
     */
    private fun field(id: Int, data: ByteArray) =
        Buffer().writeShortLe(id).writeShortLe(data.size).write(data).readByteArray()

    // A central directory record (method 8, comment "", trailing bytes after it).
    private fun central(name: String = "f", flags: Int = 0, csize: Long = 5, size: Long = 9, offset: Long = 7,
                        extra: ByteArray = ByteArray(0), sig: Int = 0x02014b50) =
        Buffer().writeIntLe(sig).writeIntLe(20).writeShortLe(flags).writeShortLe(8).writeIntLe(0).writeIntLe(0)
            .writeIntLe(csize.toInt()).writeIntLe(size.toInt()).writeShortLe(name.length).writeShortLe(extra.size)
            .writeShortLe(0).write(ByteArray(8)).writeIntLe(offset.toInt()).writeUtf8(name).write(extra)
            .writeUtf8("trailing bytes")

    /**
     * The 18 zero bytes cover method, time, date, CRC and both sizes; DATA follows the header so a
     * test can see where reading stopped.
     */
    private fun local(extra: ByteArray = ByteArray(0), sig: Int = 0x04034b50, flags: Int = 0) =
        Buffer().writeIntLe(sig).writeShortLe(20).writeShortLe(flags).write(ByteArray(18)).writeShortLe(5)
            .writeShortLe(extra.size).writeUtf8("f.txt").write(extra).writeUtf8("DATA")

    /**
     * Returns the IOException message, or null when the block succeeds.
     */
    private fun message(block: () -> Unit) = try { block(); null } catch (e: IOException) { e.message }

    private fun path(p: String) = p.toPath(false)

    private fun entry(p: String) = ZipEntry(path(p), false, "", 1, 1, 0, null, 0)

    @Test
    fun readsCentralDirectoryOfRealZip() {
        // Seconds are even because zip's DOS time keeps two-second precision, so the time survives
        // the round trip exactly.
        val time = GregorianCalendar(2021, 4, 6, 13, 26, 30).timeInMillis
        // A stored entry needs its size and CRC set before it is written; zero fits an empty
        // directory.
        val dir = java.util.zip.ZipEntry("a/").apply { this.time = time; method = java.util.zip.ZipEntry.STORED; size = 0; crc = 0 }
        val file = java.util.zip.ZipEntry("a/b.txt").apply { this.time = time; comment = "note" }
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(dir); zip.closeEntry()
                zip.putNextEntry(file); zip.write("hello hello hello".toByteArray()); zip.closeEntry()
            }
        }.toByteArray()
        // End-of-central-directory record (22 bytes, no zip comment) holds the directory offset at +16.
        val cd = Buffer().write(bytes, bytes.size - 6, 4).readIntLe()
        // The source starts at the directory, so two reads return the two entries in written
        // order.
        val source = Buffer().write(bytes, cd, bytes.size - cd)
        val a = ZipCameraUtils.readCentralDirectoryEntry(source)
        val b = ZipCameraUtils.readCentralDirectoryEntry(source)
        // Names become absolute and a trailing slash marks a directory, so a/ becomes /a with
        // isDirectory true, method 0 (stored) and offset 0.
        assertEquals(listOf("/a", true, "", 0L, 0L, 0, time, 0L),
            listOf(a.canonicalPath.toString(), a.isDirectory, a.comment, a.compressedSize, a.size, a.compressionMethod, a.lastModifiedAtMillis, a.offset))
        // The second local header follows the first: 30 fixed bytes + "a/" and no data.
        assertEquals(listOf("/a/b.txt", false, "note", file.compressedSize, 17L, 8, time, 32L),
            listOf(b.canonicalPath.toString(), b.isDirectory, b.comment, b.compressedSize, b.size, b.compressionMethod, b.lastModifiedAtMillis, b.offset))
    }

    @Test
    fun takesOnlyMarkedValuesFromZip64Extra() {
        // The unknown 0xcafe block is skipped, and the zip64 block (id 1) holds two 8-byte values.
        val extra = field(0xcafe, byteArrayOf(1, 2, 3)) + field(1, Buffer().writeLongLe(0x1_0000_0002L).writeLongLe(0x1_0000_0003L).readByteArray())
        // Only compressed size and offset carry the 0xffffffff marker, so the two zip64 values
        // fill them in that order and size keeps its 9.
        val e = ZipCameraUtils.readCentralDirectoryEntry(central(csize = 0xffffffffL, offset = 0xffffffffL, extra = extra))
        assertEquals(listOf(9L, 0x1_0000_0002L, 0x1_0000_0003L), listOf(e.size, e.compressedSize, e.offset))
    }

    @Test
    fun rejectsMalformedRecords() {
        val read = { s: BufferedSource -> message { ZipCameraUtils.readCentralDirectoryEntry(s) } }
        assertEquals("bad zip: expected 0x2014b50 but was 0x4034b50", read(central(sig = 0x04034b50)))
        // Flag values the reader rejects are reported as the whole flag field in hex.
        assertEquals("unsupported zip: general purpose bit flag=0x9", read(central(flags = 9)))
        assertEquals("bad zip: filename contains 0x00", read(central(name = "a\u0000b")))
        // A size marked 0xffffffff with no zip64 block.
        assertEquals("bad zip: zip64 extra required but absent", read(central(size = 0xffffffffL)))
        // Three bytes cannot hold the 4-byte id and length header.
        assertEquals("bad zip: truncated header in extra field", read(central(extra = byteArrayOf(1, 0, 0))))
        assertEquals("bad zip: truncated value in extra field",
            read(central(extra = Buffer().writeShortLe(0x1234).writeShortLe(8).readByteArray())))
        // The size marker needs 8 bytes from a zip64 block that declares none.
        assertEquals("unsupported zip: too many bytes processed for 1",
            read(central(size = 0xffffffffL, extra = field(1, ByteArray(0)))))
        val readLocal = { s: BufferedSource -> message { ZipCameraUtils.readLocalFileHeader(s, null) } }
        assertEquals("bad zip: expected 0x4034b50 but was 0x2014b50", readLocal(local(sig = 0x02014b50)))
        assertEquals("unsupported zip: general purpose bit flag=0x1", readLocal(local(flags = 1)))
    }

    @Test
    fun localHeaderTakesTimesFromExtendedTimestamp() {
        val meta = FileMetadata(isRegularFile = true, isDirectory = false, size = 42, lastModifiedAtMillis = 5000)
        // Flag byte 7 sets all three bits, so the three values are read as modified, accessed and
        // created seconds, each times 1000: 100 becomes 100_000 ms modified and 300 becomes
        // 300_000 ms created.
        val stamp = field(0x5455, Buffer().writeByte(7).writeIntLe(100).writeIntLe(200).writeIntLe(300).readByteArray())
        val m = ZipCameraUtils.readLocalFileHeader(local(field(0xcafe, ByteArray(2)) + stamp), meta)!!
        // File type and size come from the metadata passed in, not from the header.
        assertEquals(listOf(true, false, 42L, 300_000L, 100_000L, 200_000L), listOf(m.isRegularFile, m.isDirectory, m.size, m.createdAtMillis, m.lastModifiedAtMillis, m.lastAccessedAtMillis))
        val plain = ZipCameraUtils.readLocalFileHeader(local(field(0xcafe, ByteArray(2))), meta)!!
        // Without a timestamp block only the metadata's modified time remains; the other two stay
        // null.
        assertEquals(listOf(null, 5000L, null), listOf(plain.createdAtMillis, plain.lastModifiedAtMillis, plain.lastAccessedAtMillis))
    }

    @Test
    fun localHeaderWithoutMetadataStopsAtData() {
        val source = local(field(0x5455, Buffer().writeByte(1).writeIntLe(100).readByteArray()))
        // Null metadata gives null even when a timestamp block is present.
        assertNull(ZipCameraUtils.readLocalFileHeader(source, null))
        // The source is left right after the header, at the entry's data.
        assertEquals("DATA", source.readUtf8(4))
    }

    @Test
    fun fileTreeLinksEntriesUnderParents() {
        val dir = entry("/a")
        val tree = ZipCameraUtils.buildFileTree(arrayListOf(entry("/a/b.txt"), dir))
        // The directory entry given in the list is used as the node itself, even though it comes
        // after its child.
        assertSame(dir, tree[dir.canonicalPath])
        assertEquals(listOf("/a"), tree[path("/")]!!.children.map { it.toString() })
        assertEquals(listOf("/a/b.txt"), dir.children.map { it.toString() })
    }

    @Test
    fun fileTreeCreatesMissingParents() {
        val tree = ZipCameraUtils.buildFileTree(arrayListOf(entry("/x/y.txt")))
        val x = tree[path("/x")]!!
        // A missing parent is created as a directory and linked both to its child and to the root.
        assertEquals(listOf(true, listOf("/x/y.txt")), listOf(x.isDirectory, x.children.map { it.toString() }))
        assertEquals(listOf("/x"), tree[path("/")]!!.children.map { it.toString() })
    }
}
