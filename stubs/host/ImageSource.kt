// Stand-in for the host editor SDK (see README).
package ly.img.android.pesdk.backend.decoder

import android.net.Uri

class ImageSource(val uri: Uri) {
  companion object {
    fun create(uri: Uri) = ImageSource(uri)
  }
}
