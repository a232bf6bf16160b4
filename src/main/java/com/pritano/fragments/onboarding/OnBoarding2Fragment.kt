/*
 * Second onboarding page. setupUI binds the inherited view fields and makes the button open the
 * third screen. refreshUI fills the title, text, button label and image from the screen 2 values
 * held in preferences.
 */
package com.pritano.fragments.onboarding

import android.view.View
import com.pritano.R

class OnBoarding2Fragment : OnBoardingBaseFragment() {

    override fun getDefaultImageUrl(): String {
        return "file:///android_asset/onboarding_logo2.png"
    }

    override fun getLayoutResId(): Int {
        // Uses the first page's layout, so setupUI looks up the onboarding1 view ids.
        return R.layout.fragment_onboarding1
    }

    override fun setupUI(view: View) {
        tvTitle = view.findViewById(R.id.tv_onboarding1_title)
        tvText = view.findViewById(R.id.tv_onboarding1_text)
        ivLogo = view.findViewById(R.id.iv_onboarding1)
        pbProgress = view.findViewById(R.id.pb_onboarding1)
        btNext = view.findViewById(R.id.bt_onboarding1)
        btNext?.setOnClickListener { navigate(R.id.screen_onboarding3) }
    }

    override fun refreshUI(isRemote: Boolean) {
        setText(tvTitle, preferences.getScreen2Title())
        setText(tvText, preferences.getScreen2Text())
        setText(btNext, preferences.getScreen2Button())
        loadImage(ivLogo, preferences.getScreen2ImageUrl())
    }
}
