/*
 * Shows the pack passed in the "sticker_pack" extra. The pack name becomes the title, the
 * publisher goes in a text view, and every sticker is added to a grid as a square image. The up
 * button appears only when the starter sets "show_up_button", and pressing it finishes this
 * activity.
 */
package com.brisaria.new_WaStickers.ui.stickerdetails

import android.os.Bundle
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brisaria.new_WaStickers.R
import com.brisaria.new_WaStickers.entity.StickerPack

class StickerPackDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_pack_details)
        // Because of !!, starting this activity without the extra throws NullPointerException.
        val stickerPack = intent.getParcelableExtra<StickerPack>("sticker_pack")!!
        title = stickerPack.name
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("show_up_button", false))
        findViewById<TextView>(R.id.author).text = stickerPack.publisher
        // This is the same dimension the list rows use for previews, so each grid cell is size by
        // size pixels.
        val size = resources.getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)
        val grid = findViewById<GridLayout>(R.id.sticker_grid)
        stickerPack.stickers.forEach { grid.addView(stickerPack.stickerImage(this, it), size, size) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
