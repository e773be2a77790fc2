/*
 * Picks, by its integer mode, what each of many unrelated interface methods does: choosing
 * subtitle parsers by MIME type, time-field queries, building loaders, extractor output sinks,
 * Base64 list storage, level-gated logging and logging install result codes. Almost every method
 * branches on the same mode field, so one instance acts as a different implementation depending on
 * the number it was built with. The companion object holds a lazily created shared instance and
 * static helpers for copying a content URI into the cache directory, getting file extensions,
 * building paths, work tags and default settings. The shared instance and mode are the only state
 * the methods share, and no call order is required.
 */
package app.util

import android.app.Activity
import android.database.Cursor
import android.graphics.Path
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.profileinstaller.c_2
import androidx.window.core.VerificationMode

import callback.ErrorCallback

import com.bumptech.glide.load.resource.bitmap.c0_2
import com.google.android.gms.internal.measurement.zzna
import com.google.android.gms.internal.measurement.zzng
import com.google.android.gms.internal.measurement.zznh
import com.google.android.gms.internal.measurement.zznm
import com.google.android.gms.internal.measurement.zzns
import com.google.android.gms.internal.measurement.zznt
import com.google.android.gms.internal.measurement.zzok
import com.google.android.gms.internal.measurement.zzoq
import com.google.android.gms.internal.measurement.zzor
import com.google.android.gms.internal.measurement.zzow
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpd
import com.google.android.gms.internal.measurement.zzpj
import com.google.android.gms.internal.measurement.zzpo
import com.google.android.gms.measurement.internal.b0_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.protobuf.s6_2
import com.google.protobuf.w_2

import dvb.DvbSubtitleParser

import extractor.DiscardingTrackSink
import extractor.OutputHandler
import extractor.SeekInfo
import extractor.TimeMapper
import extractor.TrackSink

import flags.FeatureFlags

import io.flutter.plugins.sharedpreferences.g_2

import json.JsonSource

import loader.DelegatingLoader
import loader.DirectLoader
import loader.Loader
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.OpenerLoader
import loader.RemoteUrl

import opener.StreamOpener

import pgs.PgsSubtitleParser

import pool.ObjectFactory

import ssa.SsaSubtitleParser

import state.EntryFactory
import state.StateData
import state.StateEntry
import state.StateKind

import store.DefaultEntryFactory
import store.Entry

import subrip.SubripSubtitleParser

import subtitle.CueParser
import subtitle.CueParserFactory
import subtitle.SubtitleUtil

import support.Component

import ttml.TtmlSubtitleParser

import tx3g.Tx3gSubtitleParser

import vtt.WebvttSubtitleParser

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Objects
import java.util.UUID

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.MonthDay
import org.threeten.bp.Period
import org.threeten.bp.Year
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.temporal.ChronoField

/**
 * mode is public and mutable and is read again on every call, so changing it after construction
 * changes the behavior of every method. The same mode number means unrelated things in different
 * methods: for example, mode 3 enables debug logging, makes createSubtitleParser throw and makes
 * build return a RemoteUrl loader.
 */
class MultiModeHelper(@JvmField var mode: Int) : CueParserFactory, b0_2, Continuation<Any?, Any?>,
    com.google.firebase.crashlytics.internal.settings.d_2, w_2, s6_2, okhttp3.r_2,
    ErrorCallback, org.threeten.bp.temporal.h_2<Any?>, OutputHandler, g_2, EntryFactory, DefaultEntryFactory,
    TimeMapper, c_2, ObjectFactory, Component, LoaderFactory, c0_2<Any?> {

    // Modes without a dedicated variant fall back to mode 4.
    constructor(mode: Int, extra: Int) : this(
        when (mode) {
            // The extra argument is never read; for example, (7, x) yields mode 4 while (15, x)
            // keeps mode 15.
            5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19 -> mode
            else -> 4
        }
    )

    /**
     * The owner argument is ignored, so only mode decides behavior.
     */
    constructor(mode: Int, owner: Any?) : this(mode)

    /**
     * Mode 1 is at most 3, so instances from this constructor pass all four logging thresholds.
     */
    constructor() : this(1)

    /**
     * mode works as a minimum level: each logger emits only when mode is at or below its limit (3,
     * 4, 5, 6). With mode 4, debug is dropped and info, warning and error pass. Only the first
     * throwable is passed to Log and any further ones are ignored.
     */
    fun logDebug(tag: String?, message: String?, vararg throwables: Throwable?) {
        if (mode <= 3) {
            if (throwables.size > 0) Log.d(tag, message, throwables[0])
            else Log.d(tag, message)
        }
    }

    /**
     * Emits when mode is 4 or less, so the fallback mode of the two-argument constructor still
     * logs info.
     */
    fun logInfo(tag: String?, message: String?, vararg throwables: Throwable?) {
        if (mode <= 4) {
            if (throwables.size > 0) Log.i(tag, message, throwables[0])
            else Log.i(tag, message)
        }
    }

    /**
     * Emits when mode is 5 or less.
     */
    fun logWarning(tag: String?, message: String?, vararg throwables: Throwable?) {
        if (mode <= 5) {
            if (throwables.size > 0) Log.w(tag, message, throwables[0])
            else Log.w(tag, message)
        }
    }

    /**
     * Emits when mode is 6 or less; from mode 7 up nothing is logged at any level.
     */
    fun logError(tag: String?, message: String?, vararg throwables: Throwable?) {
        if (mode <= 6) {
            if (throwables.size > 0) Log.e(tag, message, throwables[0])
            else Log.e(tag, message)
        }
    }

    /**
     * In mode 0, reads the MIME type from format.n and returns 2 for the first group of four types
     * and 1 for the second. Any other type, including null, throws. Every other mode returns 1
     * without looking at the format. The eight accepted types are the same eight that
     * isSubtitleMimeType and createSubtitleParser accept.
     */
    fun getCueReplacementBehavior(format: androidx.media3.common.r_2): Int {
        when (mode) {
            0 -> {
                val mimeType: String? = format.n
                when (mimeType) {
                    "application/x-mp4-vtt", "application/x-quicktime-tx3g", "application/pgs", "application/dvbsubs" -> return 2
                    "text/vtt", "text/x-ssa", "application/x-subrip", "application/ttml+xml" -> return 1
                }
                throw java.lang.IllegalArgumentException(SubtitleUtil.concat("Unsupported MIME type: ", mimeType))
            }

            else -> return 1
        }
    }

    /**
     * Works in two steps: the MIME type is mapped to an index, then the index picks the parser. An
     * unknown type gets index -1, matches no branch and reaches the throw. A null MIME type also
     * throws IllegalArgumentException, with the null put into the message. Outside mode 0, every
     * call throws IllegalStateException whatever the format is.
     */
    fun createSubtitleParser(format: androidx.media3.common.r_2): CueParser? {
        when (mode) {
            0 -> {
                val mimeType: String? = format.n
                if (mimeType != null) {
                    val parserIndex: Int = when (mimeType) {
                        "text/vtt" -> 3
                        "text/x-ssa" -> 5
                        "application/dvbsubs" -> 0
                        "application/x-quicktime-tx3g" -> 4
                        "application/x-mp4-vtt" -> 2
                        "application/ttml+xml" -> 7
                        "application/x-subrip" -> 6
                        "application/pgs" -> 1
                        else -> -1
                    }
                    // format.q is passed only to the DVB, tx3g and SSA parsers; the other five are
                    // built without it.
                    val codecInitializationData = format.q
                    when (parserIndex) {
                        0 -> {
                            return DvbSubtitleParser(codecInitializationData)
                        }

                        1 -> {
                            return PgsSubtitleParser(5)
                        }

                        2 -> {
                            return org.bouncycastle.jcajce.util.a(9)
                        }

                        3 -> {
                            return WebvttSubtitleParser(16)
                        }

                        4 -> {
                            return Tx3gSubtitleParser(codecInitializationData)
                        }

                        5 -> {
                            return SsaSubtitleParser(codecInitializationData)
                        }

                        6 -> {
                            return SubripSubtitleParser()
                        }

                        7 -> {
                            return TtmlSubtitleParser()
                        }
                    }
                }
                // Reached both for a null MIME type and for an index of -1.
                throw java.lang.IllegalArgumentException(SubtitleUtil.concat("Unsupported MIME type: ", mimeType))
            }

            else -> {
                // Callers outside mode 0 should check isSubtitleMimeType first, because it returns
                // false in these modes.
                throw java.lang.IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
            }
        }
    }

    /**
     * Objects.equals handles a null MIME type, which gives false instead of throwing. In mode 0,
     * true here means createSubtitleParser and getCueReplacementBehavior won't throw for the same
     * format. Every other mode gives false.
     */
    fun isSubtitleMimeType(format: androidx.media3.common.r_2): Boolean {
        var isSubtitle: Boolean
        when (mode) {
            0 -> {
                val mime: String? = format.n
                isSubtitle =
                    Objects.equals(
                        mime,
                        "text/x-ssa"
                    ) || Objects.equals(
                        mime,
                        "text/vtt"
                    ) || Objects.equals(
                        mime,
                        "application/x-mp4-vtt"
                    )
                            || Objects.equals(
                        mime,
                        "application/x-subrip"
                    ) || Objects.equals(
                        mime,
                        "application/x-quicktime-tx3g"
                    )
                            || Objects.equals(
                        mime,
                        "application/pgs"
                    ) || Objects.equals(
                        mime,
                        "application/dvbsubs"
                    )
                            || Objects.equals(mime, "application/ttml+xml")
            }

            else -> {
                isSubtitle = false
            }
        }
        return isSubtitle
    }

    /**
     * Mode 23 passes this object itself as the query. Other modes try the query okio.r_2.t first
     * and use okio.r_2.x only when the first gives null, so the second result, which may also be
     * null, is returned.
     */
    fun queryZone(temporal: org.threeten.bp.temporal.d_2): ZoneId? {
        when (mode) {
            23 -> {
                return temporal.query(this) as ZoneId?
            }

            else -> {
                var zoneId: ZoneId? = temporal.query(okio.r_2.t) as ZoneId?
                if (zoneId != null) {
                    return zoneId
                }
                zoneId = temporal.query(okio.r_2.x) as ZoneId?
                return zoneId
            }
        }
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    override fun teardown() {
    }

    fun renameFile(from: File, to: File) {
        // Removing the target first keeps an existing destination from making renameTo fail where
        // it won't overwrite. If deleting fails, the IOException comes before any rename is tried.
        deleteFile(to)
        if (!from.renameTo(to)) throw java.io.IOException("failed to rename " + from + " to " + to)
    }

    fun deleteFile(f: File) {
        // A file that is already missing counts as success: delete returns false, but exists is
        // also false, so nothing is thrown.
        if (!f.delete() && f.exists()) throw java.io.IOException("failed to delete $f")
    }

    /**
     * The settings data is ignored; the result is always fresh default settings.
     */
    override fun b(multiModeHelper: MultiModeHelper, data: JsonSource?): com.google.firebase.crashlytics.internal.settings.a? {
        return createDefaultSettings(multiModeHelper)
    }

    /**
     * Copies len bytes from offset off; note that the buffer is the middle parameter.
     * Arrays.copyOfRange pads with zeros past the end, so off 2 and len 3 on a 4-byte buffer give
     * [b2, b3, 0]. A negative len or an off past the end throws.
     */
    override fun c(off: Int, buffer: ByteArray, len: Int): ByteArray? {
        val array: ByteArray = Arrays.copyOfRange(
            buffer,
            off,
            off + len
        )
        return array
    }

    /**
     * Modes 17 to 21 convert through the matching from() method, which throws if the temporal
     * lacks the needed fields. Modes 23 and 24 defer to queryZone. Every other mode returns a
     * LocalTime only when nano-of-day is supported, and null otherwise.
     */
    override fun e(temporal: org.threeten.bp.temporal.d_2): Any? {
        when (mode) {
            17 -> return DayOfWeek.from(temporal)
            18 -> return LocalDateTime.from(temporal)
            19 -> return MonthDay.from(temporal)
            20 -> return Year.from(temporal)
            21 -> return ZoneOffset.from(temporal)
            22 -> {
                // Only a temporal of type org.threeten.bp.format.a supplies its own value g; any
                // other temporal gives Period.ZERO.
                if (temporal is org.threeten.bp.format.a) {
                    val formatter: org.threeten.bp.format.a = temporal
                    return formatter.g
                }
                return Period.ZERO
            }

            23 -> return queryZone(temporal)

            24 -> return queryZone(temporal)

            else -> {
                val nanoOfDay: ChronoField = ChronoField.NANO_OF_DAY
                val hasNanoOfDay: Boolean = temporal.isSupported(nanoOfDay)
                // For example, a nano-of-day of 3,600,000,000,000 gives 01:00.
                return if (hasNanoOfDay) {
                    LocalTime.ofNanoOfDay(temporal.getLong(nanoOfDay))
                } else null
            }
        }
    }

    /**
     * A failed task is only logged. Success and failure both return null, so the continuation's
     * result never carries the settings.
     */
    override fun then(task: Task<Any?>): Any? {
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    /**
     * Uses Java serialization followed by Base64 DEFAULT, which puts line breaks into long output.
     * Every element must be Serializable, or writeObject throws NotSerializableException, which is
     * an IOException. A null list still encodes, as a serialized null reference.
     */
    @Throws(IOException::class)
    fun encodeList(list: MutableList<*>?): String {
        when (mode) {
            0 -> {
                try {
                    val bos = ByteArrayOutputStream()
                    val oos = ObjectOutputStream(bos)
                    oos.writeObject(list)
                    oos.flush()
                    val bytes: ByteArray = bos.toByteArray()
                    return Base64.encodeToString(
                        bytes,
                        Base64.DEFAULT
                    )
                } catch (e: IOException) {
                    // Mode 0 turns any IOException into an unchecked RuntimeException.
                    throw java.lang.RuntimeException(e)
                }
            }

            else -> {
                try {
                    val bos = ByteArrayOutputStream()
                    val oos = ObjectOutputStream(bos)
                    oos.writeObject(list)
                    oos.flush()
                    val bytes: ByteArray = bos.toByteArray()
                    return Base64.encodeToString(
                        bytes,
                        Base64.DEFAULT
                    )
                } catch (e: RuntimeException) {
                    // Other modes catch only RuntimeException, so an IOException from
                    // serialization passes out unwrapped, as the @Throws declares.
                    throw java.lang.RuntimeException(e)
                }
            }
        }
    }

    /**
     * Reverses encodeList: Base64 decode, then Java deserialization.
     */
    fun decodeStringList(listString: String): List<*>? {
        when (mode) {
            0 -> {
                try {
                    val bytes: ByteArray = Base64.decode(
                        listString,
                        Base64.DEFAULT
                    )
                    val ois = ObjectInputStream(
                        ByteArrayInputStream(
                            bytes
                        )
                    )
                    // In mode 0 the list comes back as stored and its element types aren't
                    // checked. A list that was encoded from null comes back as null.
                    return ois.readObject() as List<*>?
                } catch (e: IOException) {
                    // Wraps both I/O and missing-class failures. Malformed Base64 throws
                    // IllegalArgumentException from decode, which isn't caught here and passes out
                    // unwrapped.
                    throw java.lang.RuntimeException(e)
                } catch (e: ClassNotFoundException) {
                    throw java.lang.RuntimeException(e)
                }
            }

            else -> {
                try {
                    val bytes: ByteArray = Base64.decode(
                        listString,
                        Base64.DEFAULT
                    )
                    val ois = ObjectInputStream(
                        ByteArrayInputStream(
                            bytes
                        )
                    )
                    // Only the String entries of the stored list are kept.
                    return (ois.readObject() as List<*>).filterIsInstance<String>()
                } catch (e: RuntimeException) {
                    // In other modes a stored null fails the non-null cast, and that exception,
                    // like bad Base64, is wrapped here. IOException and ClassNotFoundException are
                    // not caught in this branch and pass out unwrapped.
                    throw java.lang.RuntimeException(e)
                }
            }
        }
    }

    /**
     * Deletes what is inside a directory but not the directory itself. Subdirectories are emptied
     * first, because delete on a non-empty directory fails. The first failure stops the walk and
     * throws, leaving a partly deleted tree.
     */
    @Throws(IOException::class)
    fun deleteRecursively(file: File) {
        val files: Array<File>? = file.listFiles()
        // listFiles returns null for a plain file or an unreadable directory, so both are
        // rejected.
        if (files == null) throw java.io.IOException("not a readable directory: $file")
        for (kid in files) {
            if (kid.isDirectory) deleteRecursively(kid)
            if (!kid.delete()) {
                throw java.io.IOException("failed to delete $kid")
            }
        }
    }

    companion object {
        /**
         * Public and writable, so code can replace or read it without going through the lock in
         * getInstance.
         */
        @JvmField
        var instance: MultiModeHelper? = null

        /**
         * Synchronized, so concurrent first calls create only one instance. It uses mode 3, which
         * enables all log levels.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): MultiModeHelper? {
            if (instance == null) {
                instance = MultiModeHelper(3)
            }
            return instance
        }

        /**
         * Returns the extension with a leading dot, for example ".png" for a content URI whose
         * resolver type is image/png. It returns null when no extension is found, when the
         * extension is empty, or when anything throws, including a null uri, scheme or activity.
         */
        @JvmStatic
        fun getFileExtension(
            activity: android.app.Activity?,
            uri: Uri?
        ): String? {
            var extension: String? = null
            try {
                // Content URIs have no reliable file name, so their type comes from the
                // ContentResolver. Other schemes take the extension from the path.
                if (uri!!.scheme!!.equals(android.content.ContentResolver.SCHEME_CONTENT)) {
                    val mimeTypeMap: MimeTypeMap? = MimeTypeMap.getSingleton()
                    extension = mimeTypeMap?.getExtensionFromMimeType(activity!!.contentResolver.getType(uri))
                } else {
                    extension = MimeTypeMap.getFileExtensionFromUrl(
                        Uri.fromFile(
                            File(
                                uri.path!!
                            )
                        ).toString()
                    )
                }
            } catch (e: Exception) {
                return null
            }
            if (extension != null && !extension.isEmpty()) {
                return ".$extension"
            }
            return null
        }

        /**
         * Builds a new Path holding a single straight segment from (x0, y0) to (x1, y1).
         */
        @JvmStatic
        fun createLinePath(x0: Float, y0: Float, x1: Float, y1: Float): Path? {
            val path: Path = Path()
            path.moveTo(x0, y0)
            path.lineTo(x1, y1)
            return path
        }

        /**
         * Copies the stream behind uri into a file in the app cache and returns its path, or null
         * on a SecurityException or IOException.
         */
        @JvmStatic
        fun copyUriToCache(activity: android.app.Activity, uri: Uri): String? {
            try {
                activity.contentResolver.openInputStream(uri).use { input ->
                    val nameUUID: UUID = UUID.randomUUID()
                    // Each call gets its own random subdirectory, so two sources with the same
                    // display name never overwrite each other.
                    val copyCacheDir: File = File(
                        activity.cacheDir,
                        nameUUID.toString()
                    )
                    copyCacheDir.mkdir()
                    // deleteOnExit removes the directory only if it is empty by then, so the
                    // copied file keeps it in place.
                    copyCacheDir.deleteOnExit()
                    val c: Cursor? =
                        activity.contentResolver.query(
                            uri,
                            arrayOf(OpenableColumns.DISPLAY_NAME),
                            null,
                            null,
                            null
                        )
                    // Only the last path segment of the display name is kept, and "", "." and ".."
                    // are rejected, so the copy can't land outside copyCacheDir.
                    var name: String? = c.use { cursor ->
                        if (cursor != null && cursor.moveToFirst() && cursor.columnCount >= 1) {
                            val displayName: String? = cursor.getString(0)
                            displayName?.let { File(it).name }
                                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                        } else {
                            null
                        }
                    }
                    val extension: String? =
                        getFileExtension(
                            activity,
                            uri
                        )
                    if (name == null) {
                        android.util.Log.w(
                            "FileUtils",
                            "Cannot get file name for $uri"
                        )
                        // Without a display name, the file becomes image_picker plus the detected
                        // extension, or ".jpg" if none was found.
                        name = "image_picker" + if (extension != null) extension else ".jpg"
                    } else if (extension != null) {
                        // The resolved extension replaces whatever suffix the display name had.
                        // For example, "photo.jpeg" with ".png" becomes "photo.png", "scan"
                        // becomes "scan.png", and ".hidden" becomes just ".png".
                        val dotIndex: Int = name.lastIndexOf('.')
                        if (dotIndex >= 0) {
                            name = name.substring(0, dotIndex)
                        }
                        name = java.lang.StringBuilder().append(name)
                            .append(extension).toString()
                    }
                    val copy: File = File(copyCacheDir, name)
                    FileOutputStream(copy).use { out ->
                        val buffer = ByteArray(4 * 1024) // buffer size
                        while (true) {
                            val byteCount = input!!.read(buffer)
                            if (byteCount == -1) break
                            out.write(buffer, 0, byteCount)
                        }
                        out.flush()
                    }
                    return copy.getPath()
                }
            } catch (e: SecurityException) {
            } catch (e: IOException) {
            }
            return null
        }

        @JvmStatic
        fun createVerifiedWrapper(
            value: Any,
            verificationMode: androidx.window.core.VerificationMode
        ): androidx.window.core.j_2? {
            return androidx.window.core.j_2(
                value,
                verificationMode,
                androidx.datastore.preferences.core.h_2.c
            )
        }

        /**
         * Capacity 23 is the 3 characters of "WM-" plus at most 20 characters of the name, so the
         * builder never has to grow. For example, "com.example.SyncWorker" (22 characters) becomes
         * "WM-com.example.SyncWork".
         */
        @JvmStatic
        fun makeWorkTag(className: String): String? {
            val sb: StringBuilder = java.lang.StringBuilder(23)
            sb.append("WM-")
            val length: Int = className.length
            if (length >= 20) {
                sb.append(
                    className.substring(
                        0,
                        20
                    )
                )
            } else {
                sb.append(className)
            }
            return sb.toString()
        }

        // Default settings stay valid for one hour.
        @JvmStatic
        fun createDefaultSettings(multiModeHelper: MultiModeHelper): com.google.firebase.crashlytics.internal.settings.a? {
            // The multiModeHelper argument is not read. The expiry is taken from the clock on each
            // call, so two calls give different expiry times.
            return com.google.firebase.crashlytics.internal.settings.a(
                System.currentTimeMillis() + 3600000,
                androidx.core.view.q_2(
                    8,
                    4
                ),
                FeatureFlags(
                    true,
                    false,
                    false
                ),
                10.0,
                1.2,
                60
            )
        }
    }

    /**
     * Mode 0 rejects all output. Other modes return a new sink for each call and ignore id and
     * type.
     */
    override fun track(id: Int, type: Int): TrackSink? {
        when (mode) {
            0 -> {
                throw UnsupportedOperationException()
            }

            else -> {
                return DiscardingTrackSink()
            }
        }
    }

    /**
     * Seek information is dropped in every mode except 0, which throws.
     */
    override fun seekMap(seekInfo: SeekInfo?) {
        when (mode) {
            0 -> {
                throw UnsupportedOperationException()
            }

            else -> {
                return
            }
        }
    }

    /**
     * Mode 0 throws; every other mode has nothing to finish.
     */
    override fun endTracks() {
        when (mode) {
            0 -> {
                throw UnsupportedOperationException()
            }

            else -> {
                // no-op
                return
            }
        }
    }

    /**
     * Errors are swallowed; nothing is logged or passed on.
     */
    override fun onError(e: Throwable?) {
    }

    /**
     * Modes 24 and 25 don't use the registry, so a null registry is accepted there. Mode 27 and
     * the default branch dereference it with !!, so a null registry throws there. Those two ask
     * for an InputStream loader keyed by Uri and by RemoteUrl respectively.
     */
    override fun build(registry: LoaderRegistry?): Loader? {
        when (mode) {
            24 -> {
                return OpenerLoader(
                    StreamOpener(
                        this, 17
                    ), 0
                )
            }

            25 -> {
                return DirectLoader(0)
            }

            27 -> {
                return DelegatingLoader(registry!!.build(
                    Uri::class.java,
                    InputStream::class.java
                ), 0)
            }

            else -> {
                return DelegatingLoader(registry!!.build(
                    RemoteUrl::class.java,
                    InputStream::class.java
                ), 1)
            }
        }
    }

    /**
     * Maps a result code to its name; data is read only on the error path.
     */
    override fun k(code: Int, data: Any?) {
        var msg = ""
        when (code) {
            1 -> msg = "RESULT_INSTALL_SUCCESS"
            6 -> {
                msg = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            }

            7 -> {
                msg = "RESULT_IO_EXCEPTION"
            }

            8 -> {
                msg = "RESULT_PARSE_EXCEPTION"
            }

            2 -> {
                msg = "RESULT_ALREADY_INSTALLED"
            }

            3 -> {
                msg = "RESULT_UNSUPPORTED_ART_VERSION"
            }

            4 -> {
                msg = "RESULT_NOT_WRITABLE"
            }

            5 -> {
                msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            }

            10 -> {
                msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            }

            11 -> {
                msg = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            }
        }
        // Codes 6, 7 and 8 are logged as errors, and data must then be a Throwable or null. An
        // unknown code is logged at debug level with an empty message.
        if (code == 6 || code == 7 || code == 8) {
            android.util.Log.e(
                "ProfileInstaller",
                msg,
                data as Throwable?
            )
        } else {
            android.util.Log.d("ProfileInstaller", msg)
        }
    }

    /**
     * Builds a new entry on every call; neither argument is checked.
     */
    override fun createEntry(kind: StateKind?, data: StateData?): Entry? {
        return StateEntry(kind, data)
    }

    /**
     * Writes one fixed diagnostic line at debug level.
     */
    override fun j() {
        android.util.Log.d(
            "ProfileInstaller",
            "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
        )
    }

    /**
     * A default-kind entry with no data.
     */
    override fun createDefaultEntry(): Entry? {
        return StateEntry(
            StateKind.DEFAULT,
            null
        )
    }

    /**
     * Each mode picks one static accessor. Modes 0, 3 and 10 convert their result with toInt, and
     * the others return their result unchanged. Any mode above 21, or a negative mode, takes the
     * final branch.
     */
    override fun q(): Any? {
        when (mode) {
            0 -> {
                return zzna.zzm().toInt()
            }

            1 -> {
                return zznh.zzb()
            }

            2 -> {
                return zzna.zzw()
            }

            3 -> {
                return zzna.zzn().toInt()
            }

            4 -> {
                return zznh.zzc()
            }

            5 -> {
                return zzna.zzf()
            }

            6 -> {
                return zzna.zzau()
            }

            7 -> {
                return zzpc.zza()
            }

            8 -> {
                return zzow.zzb()
            }

            9 -> {
                return zzow.zza()
            }

            10 -> {
                return zzng.zza().toInt()
            }

            11 -> {
                return zznt.zzb()
            }

            12 -> {
                return zzpo.zzc()
            }

            13 -> {
                return zzpo.zzb()
            }

            14 -> {
                return zzor.zzb()
            }

            15 -> {
                return zzor.zzc()
            }

            16 -> {
                return zzpd.zzf()
            }

            17 -> {
                return zzpd.zzc()
            }

            18 -> {
                return zzpj.zzb()
            }

            19 -> {
                return zzns.zzc()
            }

            20 -> {
                return zznm.zzb()
            }

            21 -> {
                return zzok.zzc()
            }

            else -> {
                return zzoq.zzb()
            }
        }
    }

    /**
     * byteBuffer must be a ByteBuffer or null; any other type throws ClassCastException at the
     * cast before the retriever is touched.
     */
    override fun o(mediaMetadataRetriever: MediaMetadataRetriever, byteBuffer: Any?) {
        mediaMetadataRetriever.setDataSource(
            com.bumptech.glide.load.resource.bitmap.b0_2(
                byteBuffer as ByteBuffer?
            )
        )
    }

    /**
     * Returns a new object on every call; nothing is pooled here.
     */
    override fun create(): Any? {
        return com.bumptech.glide.load.engine.c0_2()
    }

    /**
     * Identity mapping: 1500 maps to 1500, so no time offset is applied.
     */
    override fun map(value: Long): Long {
        return value
    }
}
