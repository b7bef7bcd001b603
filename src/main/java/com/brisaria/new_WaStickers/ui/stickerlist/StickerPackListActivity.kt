/*
 * Shows the sticker packs passed in through the launching intent as a vertical list, with a null
 * slot placed before every third pack after the first. The list goes to StickerPackListAdapter,
 * which reports taps back here: the add button leads to addStickerPackToWhatsApp, and a row tap
 * opens StickerPackDetailsActivity. onCreate builds the list, wires the RecyclerView and starts
 * the banner and interstitial ad loads. onResume refreshes each pack's whitelist flag and hands
 * the same list back to the adapter. A layout listener keeps recomputing how many preview images
 * fit in a row, and the back button opens an exit dialog that asks for a rating.
 */
package com.brisaria.new_WaStickers.ui.stickerlist

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.brisaria.new_WaStickers.R
import com.brisaria.new_WaStickers.entity.StickerPack
import com.brisaria.new_WaStickers.ui.base.AddStickerPackActivity
import com.brisaria.new_WaStickers.ui.onclick.StickerClicked
import com.brisaria.new_WaStickers.ui.stickerdetails.StickerPackDetailsActivity
import com.brisaria.new_WaStickers.utils.WhitelistCheck

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StickerPackListActivity : AddStickerPackActivity(), StickerClicked {
    private var packRecyclerView: RecyclerView? = null
    private var packLayoutManager: LinearLayoutManager? = null
    /**
     * Created in showStickerPackList during onCreate and null before that, which is why
     * checkWhiteListed reaches it with a safe call.
     */
    var allStickerPacksListAdapter: StickerPackListAdapter? = null
    /**
     * Holds the packs plus the inserted null slots; the adapter and checkWhiteListed share this
     * same list instance.
     */
    private var stickerPackList: ArrayList<StickerPack?> = ArrayList()
    /**
     * Filled in asynchronously by the loadInterstitialAd callback and reset to null when a load
     * fails.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * The shared list contains null slots, so a null pack is ignored rather than passed to
     * addStickerPackToWhatsApp.
     */
    private val onAddButtonClickedListener = object : StickerPackListAdapter.OnAddButtonClickedListener {
        override fun onAddButtonClicked(pack: StickerPack?) {
            if (pack == null) return
            addStickerPackToWhatsApp(pack.identifier, pack.name)
        }
    }

    companion object {

        const val EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list"
        /**
         * Upper bound on the number of preview columns computed in recalculateColumnCount.
         */
        private const val STICKER_PREVIEW_DISPLAY_LIMIT = 5

        private const val SHARED_PREFS = "sharedPrefsm"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_main, menu)
        return true
    }

    /**
     * Returns true for every item id, including ids not matched below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Catching Throwable keeps the activity running when no installed app can open the
            // URL; the click then does nothing.
            R.id.action_pp -> try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            getString(R.string.app_privacy_url)
                        )
                    )
                )
            } catch (e: Throwable) {
                // Ignore
            }

            R.id.action_how -> try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            getString(R.string.url_how_to_use)
                        )
                    )
                )
            } catch (e: Throwable) {
                // Ignore
            }

            R.id.action_share -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Subject"
                )
                // trimIndent removes the shared leading indentation; the store link is built from
                // this app's packageName.
                val shareBody = """
                    Hey 
                    Check out this Awesome Application. '${getString(R.string.app_name)}'
                    You'll love it. 
                    
                    https://play.google.com/store/apps/details?id=$packageName
                    """.trimIndent()
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    shareBody
                )
                startActivity(Intent.createChooser(sharingIntent, "Share using..."))
            }

            R.id.action_rate_us -> {

                openRateUs()
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sticker_pack_list)

        // The completion listener is empty, so the banner request below is sent without waiting
        // for initialization to finish.
        MobileAds.initialize(this,
            OnInitializationCompleteListener { })
        val mAdView = findViewById<AdView>(R.id.bottomAdView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The listener only logs load failures and does not hide or retry the banner.
        mAdView.adListener = getBannerAdListener(mAdView)

        packRecyclerView = findViewById(R.id.sticker_pack_list)
        val lottieAnimationView = findViewById<LottieAnimationView>(R.id.progressBar)
        val llMain = findViewById<LinearLayoutCompat>(R.id.llMain)
        // The list stays hidden behind the Lottie animation until the delayed post at the end of
        // onCreate runs.
        llMain.visibility = View.GONE
        lottieAnimationView.visibility = View.VISIBLE

        // This local shadows the field of the same name, so the loop below writes to the field
        // through this.
        val stickerPackList = intent.getParcelableArrayListExtra<StickerPack>(EXTRA_STICKER_PACK_LIST_DATA)

        // A null entry is inserted before every third pack after the first
        (stickerPackList ?: arrayListOf()).forEachIndexed { index, stickerPack ->
            if (index != 0 && index % 3 == 0) this.stickerPackList.add(null)
            // Worked example: for seven packs A to G, nulls go in before indices 3 and 6, giving
            // A,B,C,null,D,E,F,null,G with size 9.
            this.stickerPackList.add(stickerPack)
        }

        showStickerPackList(this.stickerPackList)

        // The plural is chosen from the list size including the null slots, so seven packs count
        // as 9 here.
        supportActionBar?.setTitle(
            resources.getQuantityString(
                R.plurals.title_activity_sticker_packs_list,
                this.stickerPackList.size
            )
        )

        loadInterstitialAd(this)

        // Swaps the animation for the list after a fixed 1000 ms, whether or not ads or images
        // have loaded.
        llMain.postDelayed({
            llMain.visibility = View.VISIBLE
            lottieAnimationView.visibility = View.GONE
        }, 1000)

    }

    override fun onResume() {
        super.onResume()
        stickerPackList.checkWhiteListed()
    }

    /**
     * Runs on the Main dispatcher, so every WhitelistCheck call runs on the UI thread; null slots
     * are skipped, and the adapter then receives the same list with its flags updated.
     */
    private fun ArrayList<StickerPack?>.checkWhiteListed() {
        CoroutineScope(Dispatchers.Main).launch {
            this@checkWhiteListed.forEach {
                if (it != null) {
                    it.setIsWhitelisted(WhitelistCheck.isWhitelisted(this@StickerPackListActivity, it.identifier))
                }
            }
            allStickerPacksListAdapter?.setStickerPackList(this@checkWhiteListed)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun showStickerPackList(stickerPackList: List<StickerPack?>?) {
        // The field passed in is never null, so the non-null assertion holds on the path from
        // onCreate.
        allStickerPacksListAdapter = StickerPackListAdapter(stickerPackList!!, onAddButtonClickedListener, this)
        packRecyclerView!!.adapter = allStickerPacksListAdapter
        packLayoutManager = LinearLayoutManager(this)
        packLayoutManager!!.orientation = RecyclerView.VERTICAL
        packRecyclerView!!.layoutManager = packLayoutManager
        // The listener fires on every global layout pass, so the column spec is recalculated each
        // time the list lays out.
        packRecyclerView!!.viewTreeObserver.addOnGlobalLayoutListener { recalculateColumnCount() }
    }

    private fun recalculateColumnCount() {
        val previewSize =
            resources.getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)
        val firstVisibleItemPosition = packLayoutManager!!.findFirstVisibleItemPosition()
        val firstVisibleItemView = packRecyclerView!!.findViewHolderForAdapterPosition(firstVisibleItemPosition)
        // Nothing changes if the first visible position has no bound holder of this type, for
        // example before the first layout.
        if (firstVisibleItemView is StickerPackListItemViewHolder) {
            val widthOfImageRow = firstVisibleItemView.imageRowView.measuredWidth
            // Worked example: with a 1000 px row and 150 px previews, 1000/150 = 6, capped to 5
            // columns, and the padding is (1000-750)/4 = 62. With a 100 px row, 100/150 = 0, which
            // is raised to 1 column with 0 padding.
            val numColumns = min(STICKER_PREVIEW_DISPLAY_LIMIT, max(widthOfImageRow / previewSize, 1))
            val padding = if (numColumns > 1) (widthOfImageRow - previewSize * numColumns) / (numColumns - 1) else 0
            allStickerPacksListAdapter!!.setImageRowSpec(numColumns, padding)
        }
    }

    /**
     * super is not called, so back never closes the activity directly; only the dialog's yes
     * button finishes it.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * The pack travels as a parcelable extra, together with a flag asking the details screen to
     * show its up button.
     */
    override fun onClicked(position: Int, stickerPack: StickerPack) {
        val intent = Intent(this, StickerPackDetailsActivity::class.java)
        intent.putExtra("show_up_button", true)
        intent.putExtra("sticker_pack", stickerPack)
        startActivity(intent)
    }

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        // Because the dialog cannot be cancelled, back presses and outside touches leave it open;
        // only the two buttons close it.
        dialog.setCancelable(false)


        val adView = dialog.findViewById<AdView>(R.id.adView_exit)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = getBannerAdListener(adView)

        // The window exists once content is set, so the assertion is expected to hold here.
        val window = dialog.window!!
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        val exitDialogBtn = dialog.findViewById<RelativeLayout>(R.id.dialog_button_yes)
        val ratingsBar = dialog.findViewById<RatingBar>(R.id.ratingsBar)
        ratingsBar.numStars = 5
        ratingsBar.stepSize = 1f
        // This runs on every rating change: a rating of 1 or 2 only shows a toast, and 3 or more
        // opens the store page.
        ratingsBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (rating < 3) {
                Toast.makeText(this, getString(R.string.thank_you_for_feedback), Toast.LENGTH_SHORT).show()

            } else {
                openRateUs()
            }
        }

        // The dialog is dismissed before finish so its window is closed before the activity goes
        // away.
        exitDialogBtn.setOnClickListener { v ->
            dialog.dismiss()
            finish()
        }
        val exitDialogCancel = dialog.findViewById<RelativeLayout>(R.id.dialog_button_no)
        exitDialogCancel.setOnClickListener { v -> dialog.dismiss() }
        dialog.show()
    }


    /**
     * Tries the market: scheme first, and if starting it throws, for example because no store app
     * handles it, falls back to the web store URL.
     */
    private fun openRateUs() {
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }

    }

    /**
     * The returned listener only logs load failures under the banner_error tag; it is used for
     * both the main banner and the exit dialog banner.
     */
    private fun getBannerAdListener(mAdView: AdView): AdListener {
        return object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.d("banner_error", "onAdFailedToLoad: " + loadAdError.message)
            }
        }
    }

    /**
     * The load is asynchronous, so mInterstitialAd stays null until onAdLoaded runs, and it
     * returns to null if the load fails.
     */
    fun loadInterstitialAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            context.resources.getString(R.string.AdmobInterstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
    }

}
