/*
 * An OkHttp RequestBody built from a File, a media type prefix and an UploadCallback; OkHttp calls
 * contentType, contentLength and writeTo while it sends the body.
 */
package com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Request

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * Streams the file as the request body and reports the share written so far, in percent, after
 * each buffer.
 */
class UploadRequestBody(
    private val file: File,
    private val contentType: String,
    private val callback: UploadCallback
) : RequestBody() {

    interface UploadCallback {
        fun onProgressUpdate(percentage: Int)
    }

    override fun contentType(): MediaType? = MediaType.parse("$contentType/*")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val length = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var uploaded = 0L
        FileInputStream(file).use { inputStream ->
            var read = inputStream.read(buffer)
            while (read != -1) {
                sink.write(buffer, 0, read)
                uploaded += read
                // The math is done in Long and multiplies first: 4096 of 10000 bytes gives 409600
                // / 10000 = 40. An empty file skips the loop, so length is never zero here.
                callback.onProgressUpdate((100 * uploaded / length).toInt())
                read = inputStream.read(buffer)
            }
        }
    }
}
