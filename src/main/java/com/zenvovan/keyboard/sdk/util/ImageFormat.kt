/*
 * Identifies an image type from its first eight bytes. The File overload opens and buffers the
 * file, and the stream overload peeks eight bytes. Both hand those bytes to the array overload,
 * which packs them into a long and tests each constant's patterns, falling back to UNKNOWN.
 */
package com.zenvovan.keyboard.sdk.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Each constant lists one or more header bit patterns; UNKNOWN has none, so it never matches and
 * serves only as the fallback.
 */
enum class ImageFormat(
    val extension: String,
    val mimeType: String,
    val formats: LongArray
) {
    JPEG(
        ".jpg", "image/jpeg", longArrayOf(
            -11258999068426240L
        )
    ),
    BMP(
        ".bmp", "image/bmp", longArrayOf(
            0x424d000000000000L
        )
    ),
    GIF(
        ".gif", "image/gif", longArrayOf(
            0x4749460000000000L
        )
    ),
    PNG(
        ".png", "image/png", longArrayOf(
            -8552249625308161526L
        )
    ),
    TIFF(
        ".tif", "image/tiff", longArrayOf(
            0x4949000000000000L, 0x4d4d000000000000L
        )
    ),
    PICT(
        ".pic", "image/pict", longArrayOf(
            0x5049430000000000L
        )
    ),

    UNKNOWN(".unknown", "unknown", longArrayOf());

    override fun toString(): String {
        return name
    }

    companion object {

        @Throws(IOException::class)
        fun getFormat(file: File): ImageFormat {
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)
                return getFormat(fis.buffered())
            } finally {
                if (fis != null)
                    fis.close()
            }
        }

        @Throws(IOException::class)
        fun getFormat(stream: InputStream): ImageFormat {
            // Mark and reset let the caller reread the stream from its start; the File overload's
            // buffered wrapper provides the mark support this needs.
            stream.mark(8)
            val bytes = ByteArray(8)
            val read = stream.read(bytes, 0, 8)
            stream.reset()
            // A short read, including -1 from an empty stream, yields UNKNOWN even if more bytes
            // would follow.
            return if (read == 8) getFormat(bytes) else UNKNOWN
        }

        fun getFormat(bytes: ByteArray?): ImageFormat {
            if (bytes != null && bytes.size >= 8) {
                // The first 8 bytes read as a big-endian long; a format matches when all bits of one of its magic numbers are set
                var magic = bytes[0].toLong() shl 56 or (bytes[1].toLong() and 255L shl 48) or (bytes[2].toLong() and 255L shl 40) or (bytes[3].toLong() and 255L shl 32) or (bytes[4].toLong() and 255L shl 24) or (bytes[5].toLong() and 255L shl 16) or (bytes[6].toLong() and 255L shl 8) or (bytes[7].toLong() and 255L shl 0)
                // Constants are tried in declaration order and the first pattern that is a bit
                // subset of the header wins, so extra set bits never block a match.
                ImageFormat.values().forEach { format ->
                    format.formats.forEach {
                        if (magic and it == it) {
                            return format
                        }
                    }
                }
            }
            return UNKNOWN
        }
    }
}
