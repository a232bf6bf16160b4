/*
 * Picks navigation targets for fragments. The choice of subscription screen depends on the
 * SubscribePreferences mode and on whether the user came from onboarding. Bottom navigation clicks
 * are relayed to listeners through a shared subject in this injected singleton.
 */
package com.pritano.helpers

import android.os.Bundle
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.fragments.base.BaseFragment
import com.pritano.navigation.NavigationController.CustomOptions
import com.pritano.preferences.SubscribePreferences
import com.pritano.views.BottomNavigationBarView.Item
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NavigationHelper @Inject constructor(
        private val preferences: SubscribePreferences
) {

    /**
     * A PublishSubject does not replay, so subscribers get only the clicks that arrive after they
     * subscribe.
     */
    private val bottomNavigationSubject by lazy { PublishSubject.create<Item>() }

    private fun isFromOnboarding(arguments: Bundle?) = arguments?.getBoolean("EXTRA_FROM_ONBOARDING") ?: false

    /**
     * Coming from onboarding leads to the subscription screen if that is enabled, otherwise to the
     * dashboard with a popup. Any other origin goes straight to the dashboard.
     */
    fun navigateToMainScreen(fragment: BaseFragment): Boolean {
        return if (isFromOnboarding(fragment.arguments)) {
            if (preferences.isEnabledOnBoardingSubscriptionScreen()) {
                navigateToSubscriptionScreen(fragment, fromOnboarding = true)
            } else {
                navigateToMainScreenWithPopup(fragment)
            }
        } else {
            fragment.navigate(R.id.screen_dashboard)
        }
    }

    fun navigateToSubscriptionScreen(
            fragment: BaseFragment,
            arguments: Bundle? = null,
            fromOnboarding: Boolean? = null
    ): Boolean {
        // An explicit fromOnboarding value takes priority over the flag read from the arguments
        // bundle.
        val isFromOnboarding = fromOnboarding ?: isFromOnboarding(arguments)
        return when (preferences.subscriptionMode) {
            // In DISABLED mode during onboarding the result is null, so the let block is skipped
            // and the method returns false without navigating. The same mode outside onboarding
            // opens the five-card screen.
            SubscribePreferences.SubscribeMode.DISABLED -> if (isFromOnboarding) null else R.id.screen_subscribe_five_card
            SubscribePreferences.SubscribeMode.ONE_CARD -> if (isFromOnboarding) R.id.screen_subscribe_one_card else R.id.screen_subscribe_five_card
            SubscribePreferences.SubscribeMode.THREE_CARDS -> R.id.screen_subscribe_three_card
            SubscribePreferences.SubscribeMode.NO_CARD -> R.id.screen_subscribe_no_card
            else -> R.id.screen_subscribe_five_card
        }?.let { resId ->
            // Outside onboarding the subscription screen is added to the back stack
            val options = if (!isFromOnboarding) CustomOptions.Builder()
                    .addToBackStack(true)
                    .apply { if (resId == R.id.screen_subscribe_five_card) isContainer(true) }
                    .build()
            else when (isFromOnboarding) {
                // During onboarding no custom options are passed.
                true -> null
                false -> null
            }
            // Caller arguments are passed unchanged when present or when not from onboarding. If
            // fromOnboarding is true and arguments is null, a new bundle carrying
            // EXTRA_FROM_ONBOARDING true is sent instead.
            return fragment.navigate(resId, if (arguments != null || !isFromOnboarding) arguments else bundleOf("EXTRA_FROM_ONBOARDING" to true), options)
        } ?: false
    }

    fun navigateToMainScreenWithPopup(fragment: BaseFragment): Boolean {
        return fragment.navigate(R.id.screen_dashboard, bundleOf("EXTRA_SHOW_POPUP" to true))
    }

    /**
     * The two flags are copied from the incoming arguments only when present, so a missing key
     * stays missing rather than turning into false. Copied values are written after the pairs and
     * override any pair with the same key.
     */
    fun getBundle(arguments: Bundle?, vararg pair: Pair<String, Any?>) = bundleOf(*pair).apply {
        if (arguments?.containsKey("EXTRA_SHOW_TOOLBAR") == true) {
            putBoolean("EXTRA_SHOW_TOOLBAR", arguments.getBoolean("EXTRA_SHOW_TOOLBAR"))
        }

        if (arguments?.containsKey("EXTRA_FROM_ONBOARDING") == true) {
            putBoolean("EXTRA_FROM_ONBOARDING", arguments.getBoolean("EXTRA_FROM_ONBOARDING"))
        }
    }

    fun getBottomNavigationClickEvents(): Observable<Item> = bottomNavigationSubject

    /**
     * Every current subscriber of getBottomNavigationClickEvents receives the item.
     */
    fun performBottomNavigationClick(item: Item) {
        bottomNavigationSubject.onNext(item)
    }
}
