/*
 * Maps each screen id to a NavigationData that describes how to open that screen. The table is
 * filled once, when the single lazily created instance is built, and is then only read through
 * findRoute. Fragment screens carry three flags passed by position as isContainer, isChild and
 * addToBackStack, each false unless given. Activity screens carry only the activity class. Nothing
 * changes the table after init, so every lookup sees the same set of screens.
 */
package com.pritano.navigation

import android.app.Activity
import androidx.annotation.IdRes
import com.pritano.R
import com.pritano.activities.AmazonShoppingActivity
import com.pritano.activities.ArticleActivity
import com.pritano.activities.BlogActivity
import com.pritano.activities.CameraActivity
import com.pritano.fragments.DashboardFragment
import com.pritano.fragments.base.BaseFragment
import com.pritano.fragments.blog.BlogsFragment
import com.pritano.fragments.faq.FAQDetailsFragment
import com.pritano.fragments.faq.FAQEarlyDetectionFragment
import com.pritano.fragments.faq.FAQFragment
import com.pritano.fragments.faq.HowToSaveResultFragment
import com.pritano.fragments.faq.HowToTakePhotoFragment
import com.pritano.fragments.faq.HowToUseFragment
import com.pritano.fragments.history.HistoryFragment
import com.pritano.fragments.main.MainFragment
import com.pritano.fragments.onboarding.OnBoarding1Fragment
import com.pritano.fragments.onboarding.OnBoarding2Fragment
import com.pritano.fragments.onboarding.OnBoarding3Fragment
import com.pritano.fragments.onboarding.OnBoarding4Fragment
import com.pritano.fragments.onboarding.OnBoarding5Fragment
import com.pritano.fragments.onboarding.OnBoardingFillSkinTypeFragment
import com.pritano.fragments.onboarding.OnBoardingSkinTypeFragment
import com.pritano.fragments.preview.CategoryScansFragment
import com.pritano.fragments.preview.ResultPreviewFragment
import com.pritano.fragments.preview.ScanObjectFragment
import com.pritano.fragments.profile.FillSkinTypeFragment
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.fragments.profile.SkinTypeFragment
import com.pritano.fragments.subscribe.SpecialOfferSubscribeFragment
import com.pritano.fragments.subscribe.SubscribeFiveCardsFragment
import com.pritano.fragments.subscribe.SubscribeNoCardFragment
import com.pritano.fragments.subscribe.SubscribeOneCardFragment
import com.pritano.fragments.subscribe.SubscribeThreeCardsFragment
import com.pritano.fragments.upload.SaveResultFragment
import com.pritano.fragments.upload.UploadPhotoFragment

class NavigationRoutes {
    companion object {
        /**
         * Created on first access. Because lazy defaults to its synchronized mode, init and its
         * route registration run only once even when several threads reach it together.
         */
        val instance: NavigationRoutes by lazy { NavigationRoutes() }
    }

    /**
     * Keyed by screen id and holds one entry per id. Registering the same id a second time
     * replaces the first entry, because put overwrites.
     */
    private val routes = HashMap<Int, NavigationData>()

    /**
     * The flags follow parameter order. For example, screen_category_scans with (false, true,
     * true) gives isContainer false, isChild true and addToBackStack true, while screen_main with
     * (true, true) leaves addToBackStack false. All three are Booleans, so swapping arguments
     * changes behaviour with no compile error.
     */
    init {
        addRoute(R.id.screen_onboarding1, OnBoarding1Fragment::class.java)
        addRoute(R.id.screen_onboarding2, OnBoarding2Fragment::class.java)
        addRoute(R.id.screen_onboarding3, OnBoarding3Fragment::class.java)
        addRoute(R.id.screen_onboarding4, OnBoarding4Fragment::class.java)
        addRoute(R.id.screen_onboarding5, OnBoarding5Fragment::class.java)
        addRoute(R.id.screen_onboarding_fill_skin_type, OnBoardingFillSkinTypeFragment::class.java)
        addRoute(R.id.screen_onboarding_skin_type, OnBoardingSkinTypeFragment::class.java)
        // The camera, blog details, article and shopping screens open as activities, so their
        // entries set none of the fragment flags.
        addActivityRoute(R.id.screen_camera, CameraActivity::class.java)
        addRoute(R.id.screen_upload_photo, UploadPhotoFragment::class.java, true)
        addRoute(R.id.screen_result_preview, ResultPreviewFragment::class.java, false, true)
        addRoute(R.id.screen_save_result, SaveResultFragment::class.java, false, true)
        addRoute(R.id.screen_dashboard, DashboardFragment::class.java, true)
        addRoute(R.id.screen_main, MainFragment::class.java, true, true)
        addRoute(R.id.screen_profile, ProfileFragment::class.java, true, true)
        addRoute(R.id.screen_history, HistoryFragment::class.java, true, true)
        addRoute(R.id.screen_faq, FAQFragment::class.java, true, true)
        addRoute(R.id.screen_subscribe_one_card, SubscribeOneCardFragment::class.java)
        addRoute(R.id.screen_subscribe_three_card, SubscribeThreeCardsFragment::class.java)
        addRoute(R.id.screen_subscribe_five_card, SubscribeFiveCardsFragment::class.java)
        addRoute(R.id.screen_subscribe_no_card, SubscribeNoCardFragment::class.java)
        addRoute(R.id.screen_subscribe_special_offer, SpecialOfferSubscribeFragment::class.java)
        addRoute(R.id.screen_category_scans, CategoryScansFragment::class.java, false, true, true)
        addRoute(R.id.screen_scan_object, ScanObjectFragment::class.java, false, true, true)
        addRoute(R.id.screen_faq_details, FAQDetailsFragment::class.java, false, true, true)
        addRoute(R.id.screen_how_to_save_result, HowToSaveResultFragment::class.java, false, true, true)
        addRoute(R.id.screen_how_to_use, HowToUseFragment::class.java, false, false, true)
        addRoute(R.id.screen_how_to_take_photo, HowToTakePhotoFragment::class.java, false, false, true)
        addRoute(R.id.screen_faq_early_detection, FAQEarlyDetectionFragment::class.java, false, true, true)
        addRoute(R.id.screen_fill_skin_type, FillSkinTypeFragment::class.java, false, false, true)
        addRoute(R.id.screen_skin_type, SkinTypeFragment::class.java, false, false, true)
        addRoute(R.id.screen_blogs, BlogsFragment::class.java, true, true)
        addActivityRoute(R.id.screen_blog_details, BlogActivity::class.java)
        addActivityRoute(R.id.screen_article, ArticleActivity::class.java)
        addActivityRoute(R.id.screen_amazon_shopping, AmazonShoppingActivity::class.java)
    }

    /**
     * Builds a fragment entry and registers it. The cast only widens the generic type, and because
     * generics are erased it makes no runtime check, so the T: BaseFragment bound is the only
     * limit on which class gets stored.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T: BaseFragment> addRoute(
        @IdRes screenId: Int,
        fragmentClass: Class<T>,
        isContainer: Boolean = false,
        isChild: Boolean = false,
        addToBackStack: Boolean = false)
    {
        NavigationData.Builder(screenId)
            .setFragmentClass(fragmentClass as Class<BaseFragment>)
            .setIsContainer(isContainer)
            .setIsChild(isChild)
            .addToBackStack(addToBackStack)
            .build()
            .apply {
                // Inside apply, this is the built NavigationData, so the call resolves to the
                // private single-argument addRoute that stores it.
                addRoute(this)
            }
    }

    /**
     * The activity counterpart of addRoute: only the activity class is set on the builder. The
     * same erased, unchecked cast applies, limited by the T: Activity bound.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T: Activity> addActivityRoute(
        @IdRes screenId: Int,
        activityClass: Class<T>)
    {
        NavigationData.Builder(screenId)
            .setActivityClass(activityClass as Class<Activity>)
            .build()
            .apply {
                addRoute(this)
            }
    }

    private fun addRoute(route: NavigationData) {
        routes[route.screenId] = route
    }

    /**
     * Returns null for any id not registered in init, so callers must handle that case.
     */
    fun findRoute(@IdRes screenId: Int): NavigationData? {
        return routes[screenId]
    }
}
