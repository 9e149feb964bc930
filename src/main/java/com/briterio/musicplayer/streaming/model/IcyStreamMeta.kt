/*
 * Fetches the current metadata of a radio stream on demand. Each refreshMeta call opens a fresh
 * connection to streamURL, skips the first stretch of audio, reads one metadata block and replaces
 * the stored map, from which the title getter reads. Every call is a blocking network read bounded
 * by the connect and read timeouts, so it has to run off the main thread.
 */
package com.briterio.musicplayer.streaming.model

import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Reads the ICY metadata (SHOUTcast/Icecast) of an internet radio stream: the request asks for it
 * with "Icy-MetaData: 1", the server answers with "icy-metaint" (audio bytes between two metadata
 * blocks), and the block after the first audio bytes holds e.g. `StreamTitle='Artist - Title';`.
 */
class IcyStreamMeta {

    var streamURL: URL? = null

    /** The fields of the last metadata block read by refreshMeta. */
    var metadata: Map<String, String> = emptyMap()
        private set

    /** The stream's current title, usually "artist - title"; null when the stream sent none. */
    val artistAndTitle: String?
        get() = metadata["StreamTitle"]

    /**
     * Connects to the stream and reads its first metadata block; throws when the stream cannot be
     * read or sends no ICY metadata.
     */
    @Throws(IOException::class)
    fun refreshMeta() {
        val url = streamURL ?: throw IOException("No stream URL")
        val connection = url.openConnection()
        connection.setRequestProperty("Icy-MetaData", "1")
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        // use closes the stream even when reading or parsing throws.
        connection.getInputStream().use { input ->
            val metaInt = connection.getHeaderField("icy-metaint")?.trim()?.toIntOrNull()
                    ?: throw IOException("The stream sends no ICY metadata")
            // The audio bytes before the block are read and discarded.
            readFully(input, metaInt)
            // The length byte counts 16-byte units, so a value of 3 means a 48-byte block and 0
            // means an empty block, which clears the map.
            val length = input.read()
            if (length < 0) throw IOException("The stream ended before its metadata")
            val block = readFully(input, length * 16)
            // Zero bytes pad the block to a multiple of 16 and are trimmed before parsing.
            metadata = parseMetadata(String(block, Charsets.UTF_8).trimEnd('\u0000'))
        }
    }

    private fun readFully(input: InputStream, count: Int): ByteArray {
        val bytes = ByteArray(count)
        var read = 0
        while (read < count) {
            // read can return fewer bytes than asked for, so the loop continues until count bytes
            // have arrived.
            val n = input.read(bytes, read, count - read)
            if (n < 0) throw IOException("The stream ended before its metadata")
            read += n
        }
        return bytes
    }

    companion object {
        private const val TIMEOUT_MS = 10000
        /**
         * The value is matched non-greedily, so each field ends at the first quote that is
         * followed by a semicolon.
         */
        private val FIELD = Regex("(\\w+)='(.*?)';")

        /** `StreamTitle='A - B';StreamUrl='';` -> {StreamTitle=A - B, StreamUrl=}. */
        fun parseMetadata(metaString: String): Map<String, String> =
                FIELD.findAll(metaString).associate { it.groupValues[1] to it.groupValues[2] }
    }
}
