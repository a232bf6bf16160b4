/*
 * Manages a single rewarded ad. It checks user-messaging consent, loads an ad once ads may be
 * requested, keeps the ad until it is shown, dismissed or fails, and grants free results when the
 * user earns the reward. initialize has to be called first with an activity: it registers this
 * singleton as a lifecycle observer and starts the consent check, and a successful check loads the
 * ad. rewardedAd is the shared state. isRewardedVideoAvailable reports whether it is non-null, and
 * showRewardedVideo plays it. A failed load, a dismissal, a failure to show and the observed
 * activity's destruction each clear it.
 */
package com.pritano.ad

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pritano.preferences.OfferPreferences
import com.pritano.preferences.SubscribePreferences
import com.pritano.utils.LogUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Advertisement @Inject constructor(
    private val subscribePreferences: SubscribePreferences,
    private val offerPreferences: OfferPreferences
) : DefaultLifecycleObserver {
    private companion object {
        const val TAG = "Advertisement"

        // test ca-app-pub-3940256099942544/5224354917
        private const val GOOGLE_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    private var rewardedAd: RewardedAd? = null

    private fun checkConsentInformation(activity: Activity, success: () -> Unit) {
        // Set tag for under age of consent. false means users are not under age of consent.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // Guards against calling success twice. It is set when ads can already be requested right
        // after the update is sent, so the later form callback then skips its own call.
        var successWasLaunched = false

        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // This runs after the consent info update succeeds. The form is shown only if the
                // platform requires it, and the listener fires when the form is done or has
                // failed, with formError null when there was no error.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    LogUtils.warn(TAG, "form error ${formError?.errorCode}: ${formError?.message}")
                    if (consentInformation.canRequestAds() && !successWasLaunched) {
                        success()
                    }
                }
            },
            { formError ->
                LogUtils.warn(TAG, "form error2 ${formError.errorCode}: ${formError.message}")
            }
        )

        // Checked right after the request, so consent the platform already has on record lets the
        // ad load without waiting for the update to finish.
        if (consentInformation.canRequestAds()) {
            successWasLaunched = true
            success()
        }
    }

    fun initialize(activity: ComponentActivity) {
        activity.lifecycle.addObserver(this)
        checkConsentInformation(activity) { loadAd(activity) }
    }

    private fun loadAd(activity: Activity) {
        val adRequest = AdRequest.Builder().build()

        // On failure rewardedAd is left null, so isRewardedVideoAvailable reports false.
        RewardedAd.load(activity, getUnitId(), adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                LogUtils.error(TAG, "onAdFailedToLoad: $adError")
                rewardedAd = null
            }

            override fun onAdLoaded(loadedAd: RewardedAd) {
                initRewardedAd(loadedAd)
            }
        })
    }

    private fun initRewardedAd(rewardedAd: RewardedAd?) {
        LogUtils.debug(TAG, "initRewardedAd")
        this.rewardedAd = rewardedAd

        // The callback clears the stored ad once it is dismissed or fails to show, because a
        // rewarded ad object can be shown only once; the other events are only logged.
        this.rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                LogUtils.debug(TAG, "onAdClicked")
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtils.debug(TAG, "onAdDismissedFullScreenContent")
                this@Advertisement.rewardedAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.error(TAG, "onAdFailedToShowFullScreenContent: $adError")
                this@Advertisement.rewardedAd = null
            }

            override fun onAdImpression() {
                LogUtils.debug(TAG, "onAdImpression")
            }

            override fun onAdShowedFullScreenContent() {
                LogUtils.debug(TAG, "onAdShowedFullScreenContent")
            }
        }
    }

    /**
     * Only logs the id; it is neither stored nor passed to the ad SDK.
     */
    fun setDynamicUserId(@Suppress("SameParameterValue") userId: String) {
        LogUtils.debug(TAG, "setDynamicUserId: $userId")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Because this object is a singleton shared across activities, it unregisters from the
        // destroyed owner and drops the ad, so the ad is not kept after that activity ends.
        owner.lifecycle.removeObserver(this)
        rewardedAd = null
    }

    fun isRewardedVideoAvailable() = rewardedAd != null

    // returns true if rewarded video was shown
    fun showRewardedVideo(activity: Activity): Boolean {
        // Returns true as soon as show is requested, not when the reward is earned; the reward
        // arrives later through the callback.
        LogUtils.debug(TAG, "showRewardedVideo")

        if (!isRewardedVideoAvailable()) {
            LogUtils.info(TAG, "showRewardedVideo is not available")
            return false
        }

        // The number of free results granted comes from offerPreferences.freeResultRewardCount,
        // not from the reward item's own amount, and is added through subscribePreferences.
        rewardedAd?.show(activity) { rewardItem ->
            val addFreeResults = offerPreferences.freeResultRewardCount
            LogUtils.info(TAG, "The user earned the reward: $rewardItem, addFreeResults: $addFreeResults")
            subscribePreferences.addFreeResults(addFreeResults)
        }

        return true
    }

    /**
     * Returns AD_UNIT_ID; GOOGLE_AD_UNIT_ID is not read here.
     */
    private fun getUnitId() = AD_UNIT_ID
    fun getUserId() = "unknown"
}
