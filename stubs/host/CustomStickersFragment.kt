// Stand-in for the host editor SDK (see README).
package ly.img.android.pesdk.ui.sticker.custom

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.decoder.ImageSource

fun interface CustomStickerSelectedListener {
  fun onStickerSelected(imageSource: ImageSource)
}

open class CustomStickersFragment : Fragment() {
  lateinit var stickerSelectedListener: CustomStickerSelectedListener

  open fun onStickerPanelClosed() = Unit
}
