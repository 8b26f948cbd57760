// Stand-in for Giphy's API (see README), answering from stickers.txt.
package ly.img.android.pesdk.giphy.stub

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class GiphyStubServer(val apiKey: String) : AutoCloseable {
  private val stickers = File("stubs/giphy-server/stickers.txt").readLines().map { it.split(" ", limit = 2) }
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  val url = "http://127.0.0.1:${server.address.port}/"

  init {
    server.createContext("/") { it.use { exchange -> answer(exchange.requestURI).let { (status, body) ->
      exchange.sendResponseHeaders(status, body.size.toLong())
      exchange.responseBody.write(body)
    } } }
    server.start()
  }

  private fun answer(uri: java.net.URI): Pair<Int, ByteArray> {
    if (uri.path.startsWith("/media/")) return 200 to File("stubs/giphy-server/sticker.gif").readBytes()
    val params = uri.rawQuery.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    if (params["api_key"] != apiKey) return 403 to "{}".toByteArray()
    // This stub ignores the {kind} path, rating and lang, whereas Giphy itself serves trending and
    // search at separate endpoints and filters by rating.
    val matches = stickers.filter { it[1].contains(params["q"].orEmpty(), ignoreCase = true) }
    val offset = params.getValue("offset").toInt()
    val page = matches.drop(offset).take(params.getValue("limit").toInt())
    val data = page.joinToString(",") { (id) ->
      """{"id":"$id","images":{"original":{"url":"${url}media/$id.gif"},"preview_gif":{"url":"${url}media/$id-preview.gif"}}}"""
    }
    return 200 to """{"data":[$data],"pagination":{"total_count":${matches.size},"count":${page.size},"offset":$offset}}""".toByteArray()
  }

  override fun close() = server.stop(0)
}
