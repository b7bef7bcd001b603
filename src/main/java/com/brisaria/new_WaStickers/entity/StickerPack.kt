/*
 * Holds one sticker pack's identifier, name, publisher and sticker file names. It moves between
 * activities as a Parcelable by flattening every field into one string list. stickerImage decodes
 * one asset into a new ImageView. isWhitelisted is not written to the parcel, so a pack read back
 * from a parcel starts with it false.
 */
package com.brisaria.new_WaStickers.entity

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView

/** Its sticker images lie in the assets under [identifier]/. */
class StickerPack(val identifier: String, val name: String, val publisher: String, val stickers: List<String>) : Parcelable {
    var isWhitelisted = false

    fun setIsWhitelisted(whitelisted: Boolean) {
        isWhitelisted = whitelisted
    }

    fun stickerImage(context: Context, fileName: String) = ImageView(context).apply {
        // use closes the asset stream once the bitmap is decoded, even if decoding throws.
        context.assets.open("$identifier/$fileName").use { setImageBitmap(BitmapFactory.decodeStream(it)) }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(listOf(identifier, name, publisher) + stickers)

    companion object CREATOR : Parcelable.Creator<StickerPack> {
        // This relies on writeToParcel's order. For example, [id, name, pub, a.webp, b.webp] reads
        // back with stickers = [a.webp, b.webp].
        override fun createFromParcel(source: Parcel) = source.createStringArrayList()!!.let { StickerPack(it[0], it[1], it[2], it.drop(3)) }

        override fun newArray(size: Int) = arrayOfNulls<StickerPack>(size)
    }
}
