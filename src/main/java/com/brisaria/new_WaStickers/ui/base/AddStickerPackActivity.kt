/*
 * Base activity that asks WhatsApp to add a sticker pack by starting its enable-sticker-pack
 * intent for a result. It sends the pack id, this app's provider authority and the pack name. If
 * no app handles the intent, a toast says WhatsApp is not installed. If WhatsApp answers canceled
 * with a validation_error extra, that message is shown as a toast.
 */
package com.brisaria.new_WaStickers.ui.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brisaria.new_WaStickers.utils.WhitelistCheck

abstract class AddStickerPackActivity : AppCompatActivity() {
    companion object {
        /**
         * This is the request code that onActivityResult matches, so replies to other requests are
         * ignored here.
         */
        private const val ADD_PACK = 200
    }

    fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) {
        val intent = Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK")
            .putExtra("sticker_pack_id", identifier)
            .putExtra("sticker_pack_authority", WhitelistCheck.STICKER_AUTHORITY)
            .putExtra("sticker_pack_name", stickerPackName)
        try {
            startActivityForResult(intent, ADD_PACK)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED) {
            // A canceled reply without the extra, or with no data at all, shows nothing.
            data?.getStringExtra("validation_error")?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        }
    }
}
