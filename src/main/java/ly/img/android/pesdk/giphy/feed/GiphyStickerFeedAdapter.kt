/*
 * Shows paged Giphy sticker data as a grid of preview GIFs and turns a tap into a sticker
 * selection. Each view holder sets its image's aspect ratio from gridCellRatio once, when it is
 * created. Glide then loads the item's preview GIF into it on every bind. A click looks up the
 * item at the holder's current position and passes its original-size URL to the listener as an
 * ImageSource. The companion comparator lets PagingDataAdapter match items by id and redraw them
 * only when they are no longer equal.
 */
package ly.img.android.pesdk.giphy.feed

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.ui.giphy_sticker.R
import ly.img.android.pesdk.ui.sticker.custom.CustomStickerSelectedListener
import ly.img.android.pesdk.ui.utils.ViewUtils

/** Adapter to show data */
class GiphyStickerFeedAdapter(
  val stickerSelectedListener: CustomStickerSelectedListener,
  val gridCellRatio: Float
) : PagingDataAdapter<Data, GiphyStickerFeedAdapter.StickerViewHolder>(GIPHY_STICKER_COMPARATOR) {

  /**
   * Each cell is inflated without attaching it to the parent, because RecyclerView attaches it
   * itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.imgly_image_view, parent, false)
    return StickerViewHolder(view)
  }

  override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
    val giphyStickerItem = getItem(position)
    holder.bind(giphyStickerItem)
  }

  /**
   * Declared inner so the holder can read the adapter's gridCellRatio, stickerSelectedListener and
   * getItem.
   */
  inner class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val imageView = view.findViewById<ImageView>(R.id.image)

    init {
      view.setOnClickListener(this)
      with(imageView.layoutParams as ConstraintLayout.LayoutParams) {
        // ConstraintLayout reads this as width:height, so a ratio of 1.5 gives "1.5:1" and a cell
        // 1.5 times as wide as it is tall.
        dimensionRatio = "${gridCellRatio}:1"
      }
    }

    /** Bind data model to view */
    fun bind(item: Data?) {
      // The request is tied to itemView, so rebinding a recycled holder replaces the image it
      // loaded before.
      Glide.with(itemView)
        .load(item?.images?.previewGif?.url)
        .override(SIZE_ORIGINAL)
        .into(imageView)
    }

    override fun onClick(view: View) {
      // The position is NO_POSITION while the holder is not bound to adapter data, so a tap at
      // that moment is ignored.
      if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
      val giphyStickerItem = getItem(bindingAdapterPosition)
      ViewUtils.hideKeyboard(itemView)
      // Selection uses the original rendition's URL, not the preview URL shown in the grid.
      stickerSelectedListener.onStickerSelected(
        ImageSource.create(Uri.parse(giphyStickerItem?.images?.original?.url))
      )
    }
  }

  companion object {
    /** DiffUtil callback signals the differences between two data items */
    val GIPHY_STICKER_COMPARATOR = object : DiffUtil.ItemCallback<Data>() {
      // The id decides identity; the full equals check decides whether an item with the same id is
      // redrawn.
      override fun areItemsTheSame(oldItem: Data, newItem: Data) = oldItem.id == newItem.id
      override fun areContentsTheSame(oldItem: Data, newItem: Data) = oldItem == newItem
    }
  }
}
