// Stand-in for Google Mobile Ads (not served by this registry): there is no ad server here, so a load
// answers "no fill" unless a test's own call has supplied an ad (supplyForTest). Showing an ad shows
// nothing on screen; it reports the events of a watched ad, with the reward only when it has one.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

/** An ad that, once watched, earns [reward]; null when the user closes it before the reward. */
class RewardedAd(private val reward: RewardItem?) {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    private var shown = false

    /** An ad is shown once; the events reach the callbacks on the main thread. */
    @Suppress("UNUSED_PARAMETER")
    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        mainHandler.post {
            val callback = fullScreenContentCallback
            if (shown) {
                callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown.", AdError.DOMAIN))
                return@post
            }
            shown = true
            // The showed, impression, reward and dismissed events all run in this one posted block
            // with no time between them, unlike the real SDK, where they arrive while the user
            // watches and then closes the ad.
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            reward?.let { onUserEarnedRewardListener.onUserEarnedReward(it) }
            callback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        private const val ERROR_CODE_NO_FILL = 3

        private val mainHandler: Handler
            get() = Handler(Looper.getMainLooper())

        private var supplied: RewardedAd? = null

        /** Only a test's own call may supply an ad: the next load answers with it (once); null withdraws it. */
        @JvmStatic
        @Synchronized
        fun supplyForTest(ad: RewardedAd?) {
            supplied = ad
        }

        @Synchronized
        private fun takeSupplied(): RewardedAd? = supplied.also { supplied = null }

        /** Answers on the main thread: the supplied ad, else "no fill". */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            // The adUnitId and adRequest are ignored here, while the real SDK requests an ad for
            // that ad unit.
            val ad = takeSupplied()
            mainHandler.post {
                if (ad != null) loadCallback.onAdLoaded(ad)
                else loadCallback.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No fill.", AdError.DOMAIN))
            }
        }
    }
}
