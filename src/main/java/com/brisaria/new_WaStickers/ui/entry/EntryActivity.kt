/*
 * Parses the bundled JSON array into StickerPack objects and passes them to the list screen as a
 * parcelable extra. It then finishes itself, so back from the list does not return to it.
 */
package com.brisaria.new_WaStickers.ui.entry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brisaria.new_WaStickers.entity.StickerPack
import com.brisaria.new_WaStickers.ui.stickerlist.StickerPackListActivity
import org.json.JSONArray

/** The launcher: opens the list screen with the packs in assets/contents.json. */
class EntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every element needs identifier, name, publisher and a stickers array of strings. A
        // missing key makes org.json throw JSONException, which fails onCreate.
        val json = JSONArray(assets.open("contents.json").reader().readText())
        // The list is wrapped in ArrayList because putParcelableArrayListExtra only accepts an
        // ArrayList.
        val stickerPacks = ArrayList((0 until json.length()).map(json::getJSONObject).map { pack ->
            val stickers = pack.getJSONArray("stickers")
            StickerPack(
                pack.getString("identifier"), pack.getString("name"), pack.getString("publisher"),
                (0 until stickers.length()).map(stickers::getString)
            )
        })
        startActivity(
            Intent(this, StickerPackListActivity::class.java)
                .putParcelableArrayListExtra(StickerPackListActivity.EXTRA_STICKER_PACK_LIST_DATA, stickerPacks)
        )
        finish()
    }
}
