/*
 * Supplies the titles, texts, button labels and image URLs of five onboarding screens, each read
 * from the remote config at call time. On construction it checks a stored flag in the app
 * preferences. While that flag is unset, it waits on the remote config's activation stream, then
 * sets the flag and preloads every screen image through Glide so the images are cached before the
 * screens show them. The preload therefore runs once per stored flag, after an activation.
 */
package com.pritano.preferences

import android.content.Context
import android.net.Uri
import com.pritano.rx.RxTransformers
import com.bumptech.glide.Glide
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OnboardingPreferences @Inject constructor(
    private val appContext: Context,
    private val appPreferences: AppPreferences,
    private val remoteConfig: RemoteConfig
) {
    companion object {
        /**
         * The stored flag is found by this exact string, so editing it makes every install look
         * uninitialized and repeat the image preload.
         */
        private const val ONBOARDING_HAS_INITIALIZED_KEY = "onbording_has_initialized"

        private const val ONBOARDING1_TITLE_KEY = "onboarding1_title"
        private const val ONBOARDING1_TEXT_KEY = "onboarding1_text"
        private const val ONBOARDING1_IMAGE_KEY = "onboarding1_image"
        private const val ONBOARDING1_BUTTON_KEY = "onboarding1_button"

        private const val ONBOARDING2_TITLE_KEY = "onboarding2_title"
        private const val ONBOARDING2_TEXT_KEY = "onboarding2_text"
        private const val ONBOARDING2_IMAGE_KEY = "onboarding2_image"
        private const val ONBOARDING2_BUTTON_KEY = "onboarding2_button"

        private const val ONBOARDING3_TITLE_KEY = "onboarding3_title"
        private const val ONBOARDING3_TEXT_KEY = "onboarding3_text"
        private const val ONBOARDING3_IMAGE_KEY = "onboarding3_image"
        private const val ONBOARDING3_BUTTON_KEY = "onboarding3_button"

        private const val ONBOARDING4_TITLE_KEY = "onboarding4_title"
        private const val ONBOARDING4_TEXT_KEY = "onboarding4_text"
        private const val ONBOARDING4_IMAGE_KEY = "onboarding4_image"
        private const val ONBOARDING4_BUTTON_KEY = "onboarding4_button"

        private const val ONBOARDING5_TITLE_KEY = "onboarding5_title"
        private const val ONBOARDING5_TEXT_KEY = "onboarding5_text"
        private const val ONBOARDING5_BUTTON1_KEY = "onboarding5_button_1"
        private const val ONBOARDING5_BUTTON2_KEY = "onboarding5_button_2"
        private const val ONBOARDING5_IMAGE_KEY = "onboarding5_image"
    }

    init {
        // Skips subscribing altogether once the preload has run in an earlier session.
        if (!appPreferences.getBoolean(ONBOARDING_HAS_INITIALIZED_KEY)) {
            remoteConfig.activationEventListener
                .compose(RxTransformers.io())
                .subscribe {
                    // Checked again inside the callback because the flag may have been set between
                    // subscribing and the emission, and repeated emissions must not start the
                    // preload twice.
                    if (!appPreferences.getBoolean(ONBOARDING_HAS_INITIALIZED_KEY)) {
                        // The flag is written before the preloads start, so a failed image load is
                        // not retried on later launches.
                        appPreferences.putBoolean(ONBOARDING_HAS_INITIALIZED_KEY, true)

                        // The URLs are read only now, after activation, so they reflect the
                        // activated values rather than whatever was held before.
                        listOf(
                            getScreen1ImageUrl(),
                            getScreen2ImageUrl(),
                            getScreen3ImageUrl(),
                            getScreen4ImageUrl(),
                            getScreen5ImageUrl()
                        ).forEach {
                            // Each URL string is parsed to a Uri and loaded into Glide's cache
                            // without a target view.
                            Glide.with(appContext).load(Uri.parse(it)).preload()
                        }
                    }
                }
        }
    }

    /**
     * Each getter queries the remote config on every call, so callers see new values once
     * activation completes.
     */
    fun getScreen1Title() = remoteConfig.getString(ONBOARDING1_TITLE_KEY)
    fun getScreen1Text() = remoteConfig.getString(ONBOARDING1_TEXT_KEY)
    fun getScreen1ImageUrl() = remoteConfig.getString(ONBOARDING1_IMAGE_KEY)
    fun getScreen1Button() = remoteConfig.getString(ONBOARDING1_BUTTON_KEY)

    fun getScreen2Title() = remoteConfig.getString(ONBOARDING2_TITLE_KEY)
    fun getScreen2Text() = remoteConfig.getString(ONBOARDING2_TEXT_KEY)
    fun getScreen2ImageUrl() = remoteConfig.getString(ONBOARDING2_IMAGE_KEY)
    fun getScreen2Button() = remoteConfig.getString(ONBOARDING2_BUTTON_KEY)

    fun getScreen3Title() = remoteConfig.getString(ONBOARDING3_TITLE_KEY)
    fun getScreen3Text() = remoteConfig.getString(ONBOARDING3_TEXT_KEY)
    fun getScreen3ImageUrl() = remoteConfig.getString(ONBOARDING3_IMAGE_KEY)
    fun getScreen3Button() = remoteConfig.getString(ONBOARDING3_BUTTON_KEY)

    fun getScreen4Title() = remoteConfig.getString(ONBOARDING4_TITLE_KEY)
    fun getScreen4Text() = remoteConfig.getString(ONBOARDING4_TEXT_KEY)
    fun getScreen4ImageUrl() = remoteConfig.getString(ONBOARDING4_IMAGE_KEY)
    fun getScreen4Button() = remoteConfig.getString(ONBOARDING4_BUTTON_KEY)

    fun getScreen5Title() = remoteConfig.getString(ONBOARDING5_TITLE_KEY)
    fun getScreen5Text() = remoteConfig.getString(ONBOARDING5_TEXT_KEY)
    fun getScreen5ImageUrl() = remoteConfig.getString(ONBOARDING5_IMAGE_KEY)
    fun getScreen5Button1() = remoteConfig.getString(ONBOARDING5_BUTTON1_KEY)
    fun getScreen5Button2() = remoteConfig.getString(ONBOARDING5_BUTTON2_KEY)
}
