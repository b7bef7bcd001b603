/*
 * Asks WhatsApp whether one of this app's packs is already added. It returns false when the
 * com.whatsapp package is not installed. Otherwise it queries WhatsApp's whitelist-check provider
 * with this app's authority and the pack identifier.
 */
package com.brisaria.new_WaStickers.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

object WhitelistCheck {
    const val STICKER_AUTHORITY = "com.brisaria.new_WaStickers.stickercontentprovider"

    fun isWhitelisted(context: Context, identifier: String): Boolean {
        try {
            context.packageManager.getPackageInfo("com.whatsapp", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        val uri = Uri.parse("content://com.whatsapp.provider.sticker_whitelist_check/is_whitelisted").buildUpon()
            .appendQueryParameter("authority", STICKER_AUTHORITY)
            .appendQueryParameter("identifier", identifier)
            .build()
        context.contentResolver.query(uri, null, null, null, null)?.use {
            // The result is true only when the first row's result column equals 1. A null cursor
            // or an empty one gives false, and a missing column throws.
            return it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("result")) == 1
        }
        return false
    }
}
