/*
 * First onboarding page. setupUI binds the view fields inherited from the base class and makes the
 * button open the second onboarding screen. refreshUI fills the title, text, button label and
 * image from the screen 1 values held in preferences.
 */
package com.pritano.fragments.onboarding

import android.view.View
import com.pritano.R

class OnBoarding1Fragment : OnBoardingBaseFragment() {

    override fun getDefaultImageUrl(): String {
        return "file:///android_asset/onboarding_logo1.png"
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_onboarding1
    }

    override fun setupUI(view: View) {
        tvTitle = view.findViewById(R.id.tv_onboarding1_title)
        tvText = view.findViewById(R.id.tv_onboarding1_text)
        ivLogo = view.findViewById(R.id.iv_onboarding1)
        pbProgress = view.findViewById(R.id.pb_onboarding1)
        btNext = view.findViewById(R.id.bt_onboarding1)
        btNext?.setOnClickListener { navigate(R.id.screen_onboarding2) }
    }

    override fun refreshUI(isRemote: Boolean) {
        setText(tvTitle, preferences.getScreen1Title())
        setText(tvText, preferences.getScreen1Text())
        setText(btNext, preferences.getScreen1Button())
        loadImage(ivLogo, preferences.getScreen1ImageUrl())
    }
}
