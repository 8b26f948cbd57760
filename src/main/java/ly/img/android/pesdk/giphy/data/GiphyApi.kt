/*
 * Gson-mapped classes model a Giphy sticker reply, GiphyService is its Retrofit client, and
 * GiphyStickerPagingSource turns a fetch lambda into Paging 3 pages keyed by offset. The paging
 * source never calls the service itself, so kind, key, query, rating and language are bound by
 * whoever writes the lambda.
 */
package ly.img.android.pesdk.giphy.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.annotations.SerializedName
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

data class Data(val id: String, val images: Images?)

data class Images(val original: Image?, @SerializedName("preview_gif") val previewGif: Image?)

data class Image(val url: String?)

data class GiphyResponse(val data: List<Data>, val pagination: Pagination)

data class Pagination(@SerializedName("total_count") val totalCount: Int, val count: Int, val offset: Int)

interface GiphyService {
  @GET("v1/stickers/{kind}")
  suspend fun stickers(
    @Path("kind") kind: String, @Query("api_key") apiKey: String, @Query("q") query: String?, @Query("limit") limit: Int,
    @Query("offset") offset: Int, @Query("rating") rating: String?, @Query("lang") language: String?
  ): GiphyResponse

  companion object {
    /**
     * Read only inside create(), so it must be set before a service is built; services built
     * earlier keep the old URL.
     */
    var baseUrl = "https://api.giphy.com/"

    fun create() = Retrofit.Builder().baseUrl(baseUrl)
      .addConverterFactory(GsonConverterFactory.create()).build().create(GiphyService::class.java)
  }
}

class GiphyStickerPagingSource(private val fetch: suspend (offset: Int, limit: Int) -> GiphyResponse) : PagingSource<Int, Data>() {
  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> = try {
    val (data, pagination) = fetch(params.key ?: 0, params.loadSize)
    val next = pagination.offset + pagination.count
    // There is no previous key, and the next key is offset plus count unless the page is empty or
    // already reaches the total: offset 0, count 6, total 6 gives 6, which is not below 6, so
    // paging stops.
    LoadResult.Page(data, null, next.takeIf { data.isNotEmpty() && it < pagination.totalCount })
  } catch (e: IOException) {
    LoadResult.Error(e)
  } catch (e: HttpException) {
    LoadResult.Error(e)
  }

  /**
   * A refresh therefore gets key null, which load reads as offset 0, so it starts from the first
   * page.
   */
  override fun getRefreshKey(state: PagingState<Int, Data>): Int? = null
}
