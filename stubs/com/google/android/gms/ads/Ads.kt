// Stand-in for Google's Mobile Ads SDK, which no registry serves here. No ad server: every load fails.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)

open class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adListener = AdListener()

    // Posted, since callers set adListener after loadAd.
    fun loadAd(adRequest: AdRequest) = post { adListener.onAdFailedToLoad(LoadAdError("No ad server")) }
}
