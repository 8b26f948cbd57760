/*
 * Hosts a searchable Giphy sticker grid inside the sticker panel. GiphySettings, reached through a
 * StateHandler, supplies the API key, rating, language and grid shape that configure the adapter
 * and every request. The search box drives loading: empty text loads the trending feed, and other
 * text is debounced and then searched. Each load builds a new Pager whose flow is collected into
 * the shared adapter. The search text is stored in GiphySettings, and the last step of
 * onViewCreated writes it back into the box, which fires the watcher and starts the first load. A
 * separate collector of the adapter's load states toggles the empty and error views.
 */
package ly.img.android.pesdk.giphy.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.data.GiphyService
import ly.img.android.pesdk.giphy.data.GiphyStickerPagingSource
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.giphy_sticker.R
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment

/**
 * A [CustomStickersFragment] showing a list of Giphy stickers with support for
 * Paging 3 libraries.
 */
internal class GiphyStickerFragment : CustomStickersFragment() {

  /**
   * The text lives in the activity's GiphySettings state rather than in the fragment, so it
   * survives the view being recreated.
   */
  private var searchText: String
    get() = (activity as ImgLyActivity).stateHandler.get(GiphySettings::class).searchText
    set(value) {
      (activity as ImgLyActivity).stateHandler.get(GiphySettings::class).searchText = value
    }

  /** Adapter to show data */
  lateinit var adapter: GiphyStickerFeedAdapter

  /**
   * A single service instance is created on first use and shared by every Pager this fragment
   * builds.
   */
  private val giphyService by lazy { GiphyService.create() }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.imgly_fragment_giphy_stickers, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    with(view) {
      var searchJob: Job? = null
      val listView = findViewById<RecyclerView>(R.id.list)
      val errorView = findViewById<LinearLayout>(R.id.errorView)
      val retryBtn = findViewById<Button>(R.id.retry)
      val emptyView = findViewById<LinearLayout>(R.id.emptyView)
      val emptyText = findViewById<TextView>(R.id.emptyText)

      // get api key and settings
      val stateHandler = try {
        StateHandler.findInViewContext(activity)
      } catch (e: StateHandler.StateHandlerNotFoundException) {
        null
      }
      val apiKey = stateHandler?.getSettingsModel(GiphySettings::class.java)?.apiKey ?: ""
      val rating = stateHandler?.getSettingsModel(GiphySettings::class.java)?.rating
      val language = stateHandler?.getSettingsModel(GiphySettings::class.java)?.language
      val gridCellRatio = stateHandler?.getSettingsModel(GiphySettings::class.java)?.gridCellRatio ?: 1.0f

      val spanCount = stateHandler?.getSettingsModel(GiphySettings::class.java)?.gridColumnCount ?: 5

      adapter = GiphyStickerFeedAdapter(stickerSelectedListener, gridCellRatio)

      listView.layoutManager = GridLayoutManager(this@GiphyStickerFragment.context, spanCount)
      listView.adapter = adapter

      // With no key, no watcher is added and nothing is loaded, so the already attached adapter
      // stays empty behind the toast.
      if (apiKey.isEmpty()) {
        Toast.makeText(
          this@GiphyStickerFragment.context,
          this@GiphyStickerFragment.resources.getString(R.string.valid_giphy_key_error),
          Toast.LENGTH_LONG
        ).show()
        return
      }

      val searchBox = findViewById<EditText>(R.id.search)

      searchBox.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
          // Whitespace-only text counts as empty: it loads trending, clears the stored text and
          // cancels any search still pending.
          if (s.toString().trim().isEmpty()) {
            getTrendingFeed(apiKey, rating, language)
            searchText = ""
            searchJob?.cancel()
          } else {
            // Cancelling the previous job means only the latest text is searched; typing "c",
            // "ca", "cat" within 500 ms cancels the first two during their delay.
            searchJob?.cancel()
            val currentSearchText = s.toString()
            searchText = currentSearchText
            // The job covers both the delay and the collection, so cancelling it also stops that
            // search's pages from reaching the adapter.
            searchJob = viewLifecycleOwner.lifecycleScope.launch {
              afterTextChangedSearch(currentSearchText, apiKey, rating, language)
            }
          }
        }
      })

      viewLifecycleOwner.lifecycleScope.launch {
        // The empty view shows only when appending has stopped at the end of pagination and the
        // adapter holds no items.
        adapter.loadStateFlow.collectLatest { loadStates ->
          emptyView.isVisible = loadStates.append is LoadState.NotLoading
            && loadStates.append.endOfPaginationReached
            && adapter.itemCount < 1
          // The message uses the box's text at the time of this load-state update.
          emptyText.text = this@GiphyStickerFragment.resources.getString(R.string.no_result, searchBox.text.toString())
          // Only refresh failures show the error view; a failed append does not.
          errorView.isVisible = loadStates.refresh is LoadState.Error
        }
      }

      retryBtn.setOnClickListener {
        // Asks the adapter to repeat its failed loads for the PagingData it currently holds.
        adapter.retry()
      }

      // Runs last so that the watcher is already in place; setting the text triggers
      // afterTextChanged, which loads trending or the restored search.
      searchBox.setText(searchText)
    }
  }

  private fun getTrendingFeed(apiKey: String, rating: String?, language: String?) {
    viewLifecycleOwner.lifecycleScope.launch {
      loadTrendingFeed(apiKey, rating, language)
    }
  }

  private suspend fun loadTrendingFeed(apiKey: String, rating: String?, language: String?) =
    submitPages("trending", null, apiKey, rating, language)

  private suspend fun afterTextChangedSearch(query: String, apiKey: String, rating: String?, language: String?) {
    // delay is cancellable, so a job cancelled during the wait never submits its pages.
    delay(DEBOUNCE_DELAY_MS)
    submitPages("search", query, apiKey, rating, language)
  }

  /**
   * kind picks the endpoint ("trending" or "search"), and query is null for trending.
   * collectLatest keeps this call suspended for as long as the pager emits.
   */
  private suspend fun submitPages(kind: String, query: String?, apiKey: String, rating: String?, language: String?) =
    Pager(PagingConfig(pageSize = 25)) {
      // The paging source provides the offset and limit of each page, and every other argument is
      // fixed when the Pager is built.
      GiphyStickerPagingSource { offset, limit -> giphyService.stickers(kind, apiKey, query, limit, offset, rating, language) }
    }.flow.collectLatest { adapter.submitData(it) }

  companion object {
    const val DEBOUNCE_DELAY_MS = 500L
  }

  /**
   * Because the stored text is cleared, the next onViewCreated sets an empty box, and the watcher
   * loads trending again.
   */
  override fun onStickerPanelClosed() {
    // if the panel is hidden or closed we clear what the user has entered
    searchText = ""
  }
}
