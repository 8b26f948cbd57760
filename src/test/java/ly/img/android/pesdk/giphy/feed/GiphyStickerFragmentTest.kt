/*
 * showPanel opens the Giphy panel in a Robolectric activity and points it at the stub server. It
 * then turns what the panel shows into text lines, one per step: the trending list, the picked
 * sticker, and then each typed query. The example prints those lines, and the test compares them
 * with what the stub's stickers should give.
 */
package ly.img.android.pesdk.giphy.feed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import ly.img.android.pesdk.giphy.data.GiphyService
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.giphy.stub.GiphyStubServer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.giphy_sticker.R
import ly.img.android.pesdk.ui.sticker.custom.CustomStickerSelectedListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The host editor's part: opens the panel; says what it shows as [queries] are typed. */
internal fun showPanel(server: GiphyStubServer, apiKey: String = System.getProperty("giphy.key", server.apiKey),
  queries: List<String> = System.getProperty("giphy.queries", "cat,zzz").split(",")): List<String> {
  val activity = Robolectric.setupActivity(ImgLyActivity::class.java)
  // The key and the base URL are both set before the panel is added to the activity.
  activity.stateHandler[GiphySettings::class].apiKey = apiKey
  GiphyService.baseUrl = server.url
  val panel = GiphyStickerFragment()
  val picked = mutableListOf<Any>()
  panel.stickerSelectedListener = CustomStickerSelectedListener { picked += it.uri }
  activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
  // With an empty key nothing further is driven, and only the latest toast is reported.
  if (apiKey.isEmpty()) return listOf("Toast: ${ShadowToast.getTextOfLatestToast()}")
  val view = panel.requireView()
  fun shows(): String {
    // past the debounce delay; the server answers meanwhile
    repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).also { Thread.sleep(40) } }
    return when {
      view.findViewById<View>(R.id.errorView).isShown -> "error view"
      view.findViewById<View>(R.id.emptyView).isShown -> "${view.findViewById<TextView>(R.id.emptyText).text}"
      else -> panel.adapter.snapshot().items.joinToString(" ") { it.id }
    }
  }
  val trending = shows()
  // Clicks the first list item, if there is one, so that the listener records its URI.
  view.findViewById<ViewGroup>(R.id.list).getChildAt(0)?.performClick()
  return listOf("Trending: $trending", "Picked: $picked") + queries.map {
    view.findViewById<EditText>(R.id.search).setText(it)
    "Search \"$it\": ${shows()}"
  }
}

@RunWith(RobolectricTestRunner::class)
class GiphyStickerExample {
  @Test
  fun run() = GiphyStubServer("key").use { server -> showPanel(server).forEach { println("\n$it") } }
}

@RunWith(RobolectricTestRunner::class)
class GiphyStickerFragmentTest {
  @Test
  fun panelLoadsPicksAndSearchesOrTellsWhatIsWrongWithTheKey() = GiphyStubServer("key").use { server ->
    val trending = "happy-cat party-parrot sleepy-dog cool-cat dog-wave rainbow"
    // A blank query shows the trending list again. The wrong key gets a 403 from the stub and so
    // shows the error view, and only the first line of that run is kept.
    assertEquals(listOf("Trending: $trending", "Picked: [${server.url}media/happy-cat.gif]", "Search \"zzz\": No stickers found for \"zzz\"",
      "Search \" \": $trending", "Search \"dog\": sleepy-dog dog-wave", "Toast: Set a valid Giphy API key.", "Trending: error view"),
      showPanel(server, "key", listOf("zzz", " ", "dog")) + showPanel(server, "", listOf()) + showPanel(server, "wrong", listOf())[0])
  }
}
