/*
 * Robolectric tests that drive the app end to end. start resolves the package's launch intent,
 * runs that launcher, checks that it finished, and builds the list screen from the intent it
 * started. The row helpers read adapter positions 0 to 4, require position 3 to be an ad, and
 * return the four pack rows. The tests cover loading, preview counts by screen width, opening
 * details, adding to WhatsApp with both error toasts, whitelist refresh on resume, menu links and
 * the exit rating dialog.
 */
package com.brisaria.new_WaStickers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.brisaria.new_WaStickers.ui.stickerdetails.StickerPackDetailsActivity
import com.brisaria.new_WaStickers.ui.stickerlist.StickerPackListActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The tall h1200dp screen keeps all five rows laid out, so findViewHolderForAdapterPosition finds
 * each one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This store path is shared by the Play Store web link and the market URI checks.
     */
    private val store = "details?id=com.brisaria.new_WaStickers"
    /**
     * It must equal WhitelistCheck.STICKER_AUTHORITY, because both the intent extra check and the
     * whitelist query URI are built from it.
     */
    private val authority = "com.brisaria.new_WaStickers.stickercontentprovider"

    /** Launches the app as Android does, then the list screen that its launcher starts. */
    private fun start() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.let {
        // The launcher class is read from the launch intent's component, so the test does not
        // depend on its name.
        val entry = Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
        assertTrue(entry.isFinishing)
        // nextStartedActivity takes the intent the launcher started, which carries the pack list
        // extra.
        Robolectric.buildActivity(StickerPackListActivity::class.java, shadowOf(entry).nextStartedActivity).setup()
    }

    /**
     * Advancing the main looper 2 seconds lets the list screen's delayed loading finish before
     * rows are read.
     */
    private fun shown() = start().get().also { ShadowLooper.idleMainLooper(2, SECONDS) }

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.sticker_pack_list).run {
        (0..4).map { findViewHolderForAdapterPosition(it)!!.itemView }.also { assertTrue(it[3] is AdView) }.filter { it !is AdView }
    }

    private fun previews(row: View) = row.findViewById<LinearLayout>(R.id.sticker_packs_list_item_image_list).childCount

    /**
     * row indexes the ad-free list, so 0 is Smileys and 3 is Weather.
     */
    private fun addButton(activity: Activity, row: Int) = rows(activity)[row].findViewById<View>(R.id.add_button_on_list)

    /**
     * Each call consumes one started intent, so the calls must follow the order of the clicks.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun startShowsBundledPacksAfterLoading() {
        // Before the looper advances, llMain is still hidden. After one second, the progress bar
        // is gone and the rows are present.
        val activity = start().get()
        assertEquals("Sticker Packs", activity.supportActionBar!!.title)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llMain).visibility)
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(listOf("Smileys", "Animals", "Food", "Weather"), rows(activity).map { it.findViewById<TextView>(R.id.sticker_pack_title).text })
        // At the default width, the Food row shows 5 previews, the same count its details grid
        // has.
        assertEquals(listOf(3, 4, 5, 3), rows(activity).map(::previews))
    }

    @Test
    @Config(qualifiers = "w160dp-h1200dp")
    fun narrowRowShowsFewerPreviews() = assertEquals(2, previews(rows(shown())[2]))

    @Test
    fun tapOnRowOpensDetails() {
        // Row 2 is Food, so the details screen should show its title and 5 stickers.
        rows(shown())[2].performClick()
        val details = Robolectric.buildActivity(StickerPackDetailsActivity::class.java, started()).setup().get()
        assertEquals("Food", details.title)
        assertEquals(5, details.findViewById<GridLayout>(R.id.sticker_grid).childCount)
        // The home item is the up button, so this reaches onSupportNavigateUp.
        shadowOf(details).clickMenuItem(android.R.id.home)
        assertTrue(details.isFinishing)
    }

    @Test
    fun addButtonAsksWhatsApp() {
        val activity = shown()
        // Row 0 is Smileys, whose identifier is "1".
        addButton(activity, 0).performClick()
        val intent = started()
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.action)
        assertEquals(listOf("1", "Smileys", authority),
            listOf("sticker_pack_id", "sticker_pack_name", "sticker_pack_authority").map(intent::getStringExtra))
        // A canceled result carrying validation_error must surface that text as a toast.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, Intent().putExtra("validation_error", "Bad"))
        assertEquals("Bad", ShadowToast.getTextOfLatestToast())
        // With activity checking on, an intent no activity resolves throws
        // ActivityNotFoundException, so the next click takes the not-installed path.
        shadowOf(app).checkActivities(true)
        addButton(activity, 0).performClick()
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun whitelistedPackHidesAddButtonAfterResume() {
        val controller = start()
        // Installing a fake WhatsApp passes the package check. The cursor is registered only for
        // identifier 2, so only that pack answers 1.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        shadowOf(app.contentResolver).setCursor(
            Uri.parse("content://com.whatsapp.provider.sticker_whitelist_check/is_whitelisted?authority=$authority&identifier=2"),
            RoboCursor().apply { setColumnNames(listOf("result")); setResults(arrayOf(arrayOf(1))) })
        // Pausing and resuming makes the list screen check whitelist status again.
        controller.pause().resume()
        ShadowLooper.idleMainLooper(2, SECONDS)
        // Only the second row, identifier 2, hides its add button.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), (0..3).map { addButton(controller.get(), it).visibility })
    }

    @Test
    fun menuOpensLinks() {
        val activity = shown()
        // Clicks a menu item and returns the intent that the click started.
        fun click(id: Int) = shadowOf(activity).clickMenuItem(id).let { started() }
        assertEquals(activity.getString(R.string.app_privacy_url), click(R.id.action_pp).dataString)
        // The share action wraps its send intent in a chooser, so the text is read from
        // EXTRA_INTENT.
        val shared = click(R.id.action_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/$store"))
        assertEquals("market://$store", click(R.id.action_rate_us).dataString)
    }

    @Test
    fun exitDialog() {
        val activity = shown()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        val rating = dialog.findViewById<RatingBar>(R.id.ratingsBar)
        // A low rating only shows a thank-you toast, while a rating of 4 opens the store.
        rating.rating = 2f
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        rating.rating = 4f
        assertEquals("market://$store", started().dataString)
        // "No" closes the dialog and leaves the activity open. A second back press followed by
        // "yes" finishes it.
        dialog.findViewById<View>(R.id.dialog_button_no).performClick()
        assertFalse(dialog.isShowing)
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().run { findViewById<View>(R.id.dialog_button_yes).performClick(); assertFalse(isShowing) }
        assertTrue(activity.isFinishing)
    }
}
