/*
 * Mutable Giphy panel settings, read in the test through the activity's StateHandler.
 */
package ly.img.android.pesdk.giphy.model.state

class GiphySettings {
  var apiKey = ""
  var rating: String? = null
  var language: String? = null
  var gridCellRatio = 1.0f
  var gridColumnCount = 5
  var searchText = ""
}
