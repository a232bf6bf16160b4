/*
 * Fourth onboarding page. setupUI binds the inherited view fields and makes the button open the
 * fifth screen. refreshUI fills the title, text, button label and image from the screen 4 values
 * held in preferences.
 */
package com.pritano.fragments.onboarding

import android.view.View
import com.pritano.R

class OnBoarding4Fragment : OnBoardingBaseFragment() {

    override fun getDefaultImageUrl(): String {
        return "file:///android_asset/onboarding_logo4.png"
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
        btNext?.setOnClickListener { navigate(R.id.screen_onboarding5) }
    }

    override fun refreshUI(isRemote: Boolean) {
        setText(tvTitle, preferences.getScreen4Title())
        setText(tvText, preferences.getScreen4Text())
        setText(btNext, preferences.getScreen4Button())
        loadImage(ivLogo, preferences.getScreen4ImageUrl())
    }
}
