/*
 * The list adapter calls this when a pack row is tapped, passing the row's position.
 */
package com.brisaria.new_WaStickers.ui.onclick

import com.brisaria.new_WaStickers.entity.StickerPack

interface StickerClicked {
    fun onClicked(position: Int, stickerPack: StickerPack)
}
