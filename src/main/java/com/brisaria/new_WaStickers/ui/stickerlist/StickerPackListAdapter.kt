/*
 * RecyclerView adapter for the pack list, with two row kinds chosen by getItemViewType. A null
 * entry gets an AdView that starts loading as soon as it is created. A pack gets an inflated list
 * item that is filled in by onBindViewHolder. Binding sets the title and publisher, hides the add
 * button for whitelisted packs, forwards clicks to the two callbacks, and adds up to
 * maxNumberOfStickersInARow preview images. setStickerPackList and setImageRowSpec replace the
 * data or the row spec from outside, and either one triggers a full rebind.
 */
package com.brisaria.new_WaStickers.ui.stickerlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisaria.new_WaStickers.R
import com.brisaria.new_WaStickers.entity.StickerPack
import com.brisaria.new_WaStickers.ui.onclick.StickerClicked
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/** One row per pack; a null entry is a banner-ad row. */
class StickerPackListAdapter(
    private var stickerPacks: List<StickerPack?>,
    private val onAddButtonClickedListener: OnAddButtonClickedListener,
    private val stickerClicked: StickerClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This starts at 0, so rows show no previews until setImageRowSpec supplies a column count.
     */
    private var maxNumberOfStickersInARow = 0
    /**
     * Margin in pixels placed before every preview except the first.
     */
    private var minMarginBetweenImages = 0

    interface OnAddButtonClickedListener {
        /**
         * The parameter is nullable, though onBindViewHolder only ever passes non-null packs.
         */
        fun onAddButtonClicked(pack: StickerPack?)
    }

    override fun getItemCount() = stickerPacks.size

    /**
     * 1 marks an ad row and 0 a pack row. onCreateViewHolder branches on these same values.
     */
    override fun getItemViewType(position: Int) = if (stickerPacks[position] == null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == 1) object : RecyclerView.ViewHolder(AdView(parent.context).apply { loadAd(AdRequest.Builder().build()) }) {}
        else StickerPackListItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sticker_pack_list_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pack = stickerPacks[position]
        // Ad rows need no binding. The holder type check also makes the property accesses below
        // valid.
        if (pack == null || holder !is StickerPackListItemViewHolder) return
        val context = holder.itemView.context
        holder.titleView.text = pack.name
        holder.publisherView.text = pack.publisher
        holder.addButton.visibility = if (pack.isWhitelisted) View.GONE else View.VISIBLE
        holder.addButton.setOnClickListener { onAddButtonClickedListener.onAddButtonClicked(pack) }
        // The position passed to the callback is the one captured when this row was last bound.
        holder.itemView.setOnClickListener { stickerClicked.onClicked(position, pack) }
        // Holders are recycled, so the previous pack's previews must be removed before new ones
        // are added.
        holder.imageRowView.removeAllViews()
        val size = context.resources.getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)
        // For example, with 3 columns and a 5-sticker pack, take(3) adds 3 images. The first has
        // no margin and the next two get marginStart = minMarginBetweenImages.
        pack.stickers.take(maxNumberOfStickersInARow).forEachIndexed { index, fileName ->
            val params = LinearLayout.LayoutParams(size, size)
            if (index > 0) params.marginStart = minMarginBetweenImages
            holder.imageRowView.addView(pack.stickerImage(context, fileName), params)
        }
    }

    fun setStickerPackList(stickerPackList: List<StickerPack?>) {
        stickerPacks = stickerPackList
        // The whole list is redrawn. No per-item change events are sent.
        notifyDataSetChanged()
    }

    /** Redraws only on a change, since the list screen calls this on every layout pass. */
    fun setImageRowSpec(numColumns: Int, padding: Int) {
        if (numColumns != maxNumberOfStickersInARow || padding != minMarginBetweenImages) {
            maxNumberOfStickersInARow = numColumns
            minMarginBetweenImages = padding
            notifyDataSetChanged()
        }
    }
}

/**
 * Looks up the four row views once when the holder is created, so binding does not search the view
 * tree again.
 */
class StickerPackListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.sticker_pack_title)
    val publisherView: TextView = itemView.findViewById(R.id.sticker_pack_publisher)
    val imageRowView: LinearLayout = itemView.findViewById(R.id.sticker_packs_list_item_image_list)
    val addButton: View = itemView.findViewById(R.id.add_button_on_list)
}
