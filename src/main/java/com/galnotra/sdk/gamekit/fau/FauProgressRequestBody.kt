/*
 * Streams a file into an OkHttp request in chunks of at most 8192 bytes. After each chunk it
 * flushes the sink and calls the listener with the running byte count and the file length. The
 * count starts from zero on every writeTo call, so a body written twice reports its progress twice
 * from the start.
 */
package com.galnotra.sdk.gamekit.fau

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

/**
 * The file as a request body that reports the bytes written after each chunk.
 */
class FauProgressRequestBody(
    private val file: File,
    private val contentType: MediaType?,
    private val listener: ProgressListener,
) : RequestBody() {

    override fun contentType(): MediaType? = contentType

    /**
     * The declared length is the file size at the moment of the call, and total in writeTo is read
     * the same way.
     */
    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var uploaded = 0L
        Okio.source(file).use { source ->
            while (true) {
                val read = source.read(sink.buffer(), SEGMENT_SIZE)
                if (read == -1L) {
                    break
                }
                uploaded += read
                // Flushing before the callback means the reported count covers bytes pushed past
                // the buffer, not just bytes queued in it.
                sink.flush()
                listener.onProgress(uploaded, total)
            }
        }
    }

    private companion object {
        const val SEGMENT_SIZE = 8192L
    }
}
