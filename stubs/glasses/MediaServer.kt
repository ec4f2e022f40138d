/*
 * Stand-in for the glasses' HTTP media server (a device's, not here). It serves the files of a
 * folder under the paths the plugin calls: the file list at /app/getfilelist (one row per file
 * under "data": fpath, name, size, time, timecode), a thumbnail at /app/getthumbnail?file=NAME
 * (the file's own bytes), each file under "/", and /app/deletefile?file=FPATH, which really
 * deletes it. A file that is not there gets 404.
 */
package glasses

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaServer(private val root: File, host: String, port: Int = 80) {
    private val server = HttpServer.create(InetSocketAddress(host, port), 0)

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val path = it.requestURI.path
                val file = it.requestURI.query?.removePrefix("file=")
                when (path) {
                    "/app/getfilelist" -> reply(it, 200, list().toByteArray())
                    "/app/getthumbnail" -> send(it, File(root, file ?: ""))
                    "/app/deletefile" ->
                        if (File(root, file ?: "").let { f -> f.isFile && f.delete() }) reply(it, 200, "{\"result\":0}".toByteArray())
                        else reply(it, 404, ByteArray(0))
                    else -> send(it, File(root, path.removePrefix("/")))
                }
            }
        }
    }

    fun start(): MediaServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun list(): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        val rows = JSONArray()
        root.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach {
            rows.put(JSONObject()
                .put("fpath", it.relativeTo(root).invariantSeparatorsPath)
                .put("name", it.name)
                .put("size", it.length())
                .put("time", format.format(Date(it.lastModified())))
                .put("timecode", it.lastModified() / 1000))
        }
        return JSONObject().put("data", rows).toString()
    }

    private fun send(exchange: HttpExchange, file: File) {
        if (file.isFile) reply(exchange, 200, file.readBytes()) else reply(exchange, 404, ByteArray(0))
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }
}
