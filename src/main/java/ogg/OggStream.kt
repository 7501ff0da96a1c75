package ogg

import app.ogg.OggCrc

/** Ogg pages: building a page from packets, its CRC-32 and its little-endian fields. */
object OggStream {
    @JvmStatic
    fun writeLongLittleEndian(value: Long, bytes: ByteArray, offset: Int, count: Int) {
      for (i in 0 until count) {
        // Least significant byte first. Example: 0x0102 with count 2 writes 0x02, then 0x01.
        bytes[offset + i] = (value ushr i * 8).toByte()
      }
    }

    @JvmStatic
    fun buildOggPage(packets: List<ByteArray>, granulePos: Long, headerType: Int, serial: Int, pageSeq: Int): ByteArray {
      val segTable = ArrayList<Int>()
      // Each packet becomes 255-byte segments plus one shorter final segment, which is 0 when the
      // size is a multiple of 255 so the packet end stays marked. Example: 600 bytes gives 255,
      // 255, 90; 510 bytes gives 255, 255, 0.
      packets.forEach { pkt ->
        var rem = pkt.size
        while (rem >= 255) { segTable.add(255); rem -= 255 }
        segTable.add(rem)
      }
      if (segTable.size > 255) throw IllegalStateException("an Ogg page holds at most 255 segments")
      val totalData = packets.sumOf { it.size }
      // Example: one 600-byte packet gives 27 + 3 + 600 = 630 bytes.
      val pageSize = 27 + segTable.size + totalData
      val page = ByteArray(pageSize)
      // Header
      "OggS".toByteArray(Charsets.UTF_8).copyInto(page)
      page[4] = 0
      page[5] = headerType.toByte()
      writeLongLittleEndian(granulePos, page, 6, 8)
      writeLongLittleEndian(serial.toLong(), page, 14, 4)
      writeLongLittleEndian(pageSeq.toLong(), page, 18, 4)
      page[26] = segTable.size.toByte()
      var off = 27
      segTable.forEach { page[off++] = it.toByte() }
      packets.forEach { it.copyInto(page, off); off += it.size }
      // CRC
      val crc = crc32Ogg(page, 0, pageSize)
      writeLongLittleEndian(crc.toLong() and 0xFFFFFFFFL, page, 22, 4)
      return page
    }

    // The page's own CRC field (bytes 22 to 25) counts as zero.
    @JvmStatic
    fun crc32Ogg(bytes: ByteArray, start: Int, end: Int): Int {
      // Starts at 0 with no final inversion and feeds each byte into the high end of the register.
      // The skipped field positions count from start, so start must be the first byte of the page.
      var crc = 0
      for (index in start until end) {
        val position = index - start
        val value = if (position in 22..25) 0 else bytes[index].toInt() and 0xFF
        crc = OggCrc.TABLE[((crc ushr 24) and 0xFF) xor value] xor (crc shl 8)
      }
      return crc
    }
}
