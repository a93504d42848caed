package nl.brileto.designtest.support

import android.os.Handler
import android.os.Looper

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection
import java.nio.charset.Charset

/**
 * A multipart/form-data POST of one file, sent as the part named filename, with params as plain
 * form fields; headers (may be null) are added to the request. The progress listener hears, on the
 * main thread, how many bytes of the file went into the body and which percentage of fileLength
 * that is. The response is the body as a string.
 */
class VolleyFileSend(
        url: String,
        errorListener: Response.ErrorListener,
        private val listener: Response.Listener<String>,
        private val file: File,
        private val fileLength: Long,
        private val headers: Map<String, String>?,
        private val params: Map<String, String>,
        private val filename: String,
        private val progressListener: MultipartProgressListener
) : Request<String>(Request.Method.POST, url, errorListener) {

    interface MultipartProgressListener {
        fun transferred(transfered: Long, progress: Int)
    }

    private val boundary = "VolleyFileSend" + System.currentTimeMillis()

    override fun getHeaders(): Map<String, String> {
        return headers ?: super.getHeaders()
    }

    override fun getBodyContentType(): String {
        return "multipart/form-data; boundary=$boundary"
    }

    override fun getBody(): ByteArray {
        val body = ByteArrayOutputStream()
        params.forEach { (name, value) ->
            body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
        }
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$filename\"; filename=\"${file.name}\"\r\nContent-Type: $type\r\n\r\n".toByteArray())

        val mainThread = Handler(Looper.getMainLooper())
        var transferred = 0L
        var lastProgress = -1
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                body.write(buffer, 0, read)
                transferred += read
                // Told once per whole percent, so a large file does not flood the main thread.
                val progress = if (fileLength > 0) (transferred * 100 / fileLength).toInt() else 100
                if (progress != lastProgress) {
                    lastProgress = progress
                    val done = transferred
                    mainThread.post { progressListener.transferred(done, progress) }
                }
                read = input.read(buffer)
            }
        }

        body.write("\r\n--$boundary--\r\n".toByteArray())
        return body.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        val text = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: String) {
        listener.onResponse(response)
    }
}
