/*
 * Defines the app-wide Dagger graph, assembled from ApplicationModule and ViewModelModule. The
 * activities, fragments, dialogs, service and workers listed here are created by the platform
 * rather than by Dagger, so each has an inject overload that fills its @Inject fields after
 * construction. A target must call its matching inject before it reads any injected field, and
 * must use the component instance that holds the shared singletons.
 */
package com.pritano.di

import com.pritano.activities.MainActivity
import com.pritano.activities.WebBrowserActivity
import com.pritano.dialogs.GetFreeResultDialog
import com.pritano.dialogs.SpecialOfferDialog
import com.pritano.fragments.DashboardFragment
import com.pritano.fragments.history.HistoryFragment
import com.pritano.fragments.main.AmazonBannerFragment
import com.pritano.fragments.main.BodyMapFragment
import com.pritano.fragments.main.CarouselFragment
import com.pritano.fragments.main.InterestingForYouFragment
import com.pritano.fragments.main.StatisticFragment
import com.pritano.fragments.onboarding.OnBoardingBaseFragment
import com.pritano.fragments.onboarding.OnBoardingFillFormFragment
import com.pritano.fragments.onboarding.OnBoardingFillSkinTypeFragment
import com.pritano.fragments.onboarding.OnBoardingQuickTestFragment
import com.pritano.fragments.onboarding.OnBoardingSkinTypeFragment
import com.pritano.fragments.preview.ResultPreviewFragment
import com.pritano.fragments.profile.FillSkinTypeFragment
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.fragments.profile.SkinTypeFragment
import com.pritano.fragments.subscribe.BaseSubscribeFragment
import com.pritano.fragments.upload.SaveResultFragment
import com.pritano.fragments.upload.UploadPhotoFragment
import com.pritano.services.FCMService
import com.pritano.workers.ShowNotificationWorker
import com.pritano.workers.UpdatePurchasesWorker
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = [ApplicationModule::class, ViewModelModule::class]
)
interface ApplicationComponent {
    // activity
    fun inject(target: MainActivity)
    fun inject(target: WebBrowserActivity)

    // fragment
    fun inject(target: DashboardFragment)
    fun inject(target: HistoryFragment)
    fun inject(target: AmazonBannerFragment)
    fun inject(target: BodyMapFragment)
    fun inject(target: CarouselFragment)
    fun inject(target: InterestingForYouFragment)
    fun inject(target: StatisticFragment)
    /**
     * Dagger picks the overload by the argument's static type, so a subclass injected through this
     * base-class overload gets only the fields declared in the base class and its supertypes, not
     * its own.
     */
    fun inject(target: OnBoardingBaseFragment)
    fun inject(target: OnBoardingFillSkinTypeFragment)
    fun inject(target: OnBoardingSkinTypeFragment)
    fun inject(target: OnBoardingQuickTestFragment)
    fun inject(target: OnBoardingFillFormFragment)
    fun inject(target: ResultPreviewFragment)
    fun inject(target: FillSkinTypeFragment)
    fun inject(target: ProfileFragment)
    fun inject(target: SkinTypeFragment)
    /**
     * The same base-class rule applies to fragments that extend BaseSubscribeFragment.
     */
    fun inject(target: BaseSubscribeFragment)
    fun inject(target: SaveResultFragment)
    fun inject(target: UploadPhotoFragment)

    // dialog
    fun inject(target: GetFreeResultDialog)
    fun inject(target: SpecialOfferDialog)

    // service
    fun inject(target: FCMService)

    // worker
    fun inject(target: ShowNotificationWorker)
    fun inject(target: UpdatePurchasesWorker)
}
