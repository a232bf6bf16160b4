/*
 * Shows the profile screen as one RecyclerView list of ProfileEntity rows built from preference
 * stores: plan details, a free-result offer, a banner, skin type and settings. The list is built
 * once in onViewCreated. After that, syncProfileItemsData rewrites row values and visibility from
 * preferences whenever the plan changes or the fragment is shown again. Row taps reported by the
 * adapter go through onProfileItemClick, which dispatches on the row's tag to dialogs, preference
 * toggles, navigation or outside intents. Rapid taps on NONE-tagged header rows feed two
 * PublishSubjects that unlock hidden debug rows or log sharing.
 */
package com.pritano.fragments.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.ad.Advertisement
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.decorations.ExtraItemDecoration
import com.pritano.dialogs.ChooseGenderDialog
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.CustomToast
import com.pritano.dialogs.GoogleIdRequestDialog
import com.pritano.entities.ProfileEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.ExportLogsHelper
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.OfferPreferences
import com.pritano.preferences.OnboardingPreferences
import com.pritano.preferences.SandboxPreferences
import com.pritano.preferences.SubscribePreferences
import com.pritano.preferences.UserPreferences
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.signin.UserAccountSignIn
import com.pritano.utils.LogUtils
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ProfileFragment : BaseFragment() {

    @Inject
    lateinit var userPreferences: UserPreferences

    @Inject
    lateinit var subscribePreferences: SubscribePreferences

    @Inject
    lateinit var sandboxPreferences: SandboxPreferences

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    lateinit var userAccountSignIn: UserAccountSignIn

    @Inject
    lateinit var advertisement: Advertisement

    @Inject
    lateinit var onboardingPreferences: OnboardingPreferences

    @Inject
    lateinit var offerPreferences: OfferPreferences

companion object {
    /**
     * Used as the log tag for errors from the purchases-info chain and from failed share attempts.
     */
    const val TAG = "ProfileFragment"
}

    /**
     * Null until onViewCreated; later uses go through safe calls, so a refresh requested before
     * the view exists does nothing.
     */
    private var rvAdapter: ProfileRecyclerViewAdapter? = null
    private var rvProfile: RecyclerView? = null

    /**
     * Receives one value per tap on a NONE-tagged row whose title is not R.string.personal; it is
     * only listened to while sandbox debug mode is enabled.
     */
    private val debugModeActivation = PublishSubject.create<Boolean>()
    /**
     * Held apart from compositeDisposable so showDebugOptions can end this listener after it has
     * fired once.
     */
    private var debugModeDisposable: Disposable? = null

    /**
     * Receives one value per tap on the header titled R.string.personal; its subscription is added
     * to compositeDisposable.
     */
    private val getLogsActivation = PublishSubject.create<Boolean>()

    private var alertDialog: CustomAlertDialog? = null
    /**
     * Holds the merged plan-change subscription, which updates the adapter, so it is disposed in
     * onDestroyView.
     */
    private var planChangesDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before any injected field is read, since onViewCreated depends on these
        // preferences and helpers.
        applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = layoutInflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()

        val profileItems = getProfileItems()

        rvAdapter = ProfileRecyclerViewAdapter(ctx, profileItems).apply {
            // Resolves the tapped position to its entity at click time, so rows later appended by
            // showDebugOptions are dispatched as well; a position with no item is ignored.
            setItemClickListener { view, pos -> rvAdapter?.getItem(pos)?.let { onProfileItemClick(view, it) } }
        }

        // The adapter acts as both visibility and draw provider, so it decides per row whether the
        // 1dp separator is drawn; the !! cannot fail because rvAdapter was assigned just above.
        val separatorDecoration = ExtraItemDecoration.Builder(requireContext())
                .sizeInDp(1f)
                .visibilityProvider(rvAdapter!!)
                .drawProvider(rvAdapter!!)
                .build()

        rvProfile = view.findViewById<RecyclerView>(R.id.rv_profile).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rvAdapter
            isNestedScrollingEnabled = false
            itemAnimator = null
            // Inserted at index 0 so this separator comes before any other decoration added to the
            // list.
            addItemDecoration(separatorDecoration, 0)
        }

        // The order matters: the adapter must already exist because syncProfileItemsData does
        // nothing while rvAdapter is null, and the debug listener is attached only when sandbox
        // debug mode is on.
        checkGoogleAccount()
        addPlanChangeListener()
        addGetLogsActivationListener()
        syncProfileItemsData()
        if (sandboxPreferences.isEnabledDebugMode()) {
            addDebugModeActivationListener()
        }
    }

    private fun getProfileItems(): List<ProfileEntity> {
        val profileEntities = mutableListOf<ProfileEntity>()

        // Plan values are read once here; later changes reach the list only through
        // syncProfileItemsData.
        val planName = subscribePreferences.currentPlanName
        val planPhotosCount = subscribePreferences.planPhotoCount.toString()
        val planLeftPhotosCount = subscribePreferences.planLeftPhotoCount.toString()

        Collections.addAll(profileEntities,
                ProfileEntity(ProfileEntity.TYPE_HEADER, ProfileEntity.Tag.NONE, R.string.plan_header, null, false),
                ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.PLAN, R.string.plan, planName, false),
                ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.PLAN_PHOTOS, R.string.number_of_photos, planPhotosCount, false),
                ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.PLAN_LEFT_PHOTOS, R.string.left_photos, planLeftPhotosCount, false)
        )

        // The free-result and banner rows are always added; whether they show is decided
        // afterwards by setItemVisibility in syncProfileItemsData.
        profileEntities.add(ProfileEntity(ProfileEntity.TYPE_FREE_RESULT, ProfileEntity.Tag.GET_FREE_RESULT))
        profileEntities.add(ProfileEntity(ProfileEntity.TYPE_BANNER, ProfileEntity.Tag.BANNER))

        val skinType = userPreferences.getSkinType()
        Collections.addAll(profileEntities,
                ProfileEntity(ProfileEntity.TYPE_HEADER, ProfileEntity.Tag.NONE, R.string.your_skin_type_profile, null),
                ProfileEntity(ProfileEntity.TYPE_SKIN_TYPE, ProfileEntity.Tag.SKIN_TYPE, 0, skinType, false)
        )

        // Gender, terms and privacy are input rows handled on tap, while notifications is a switch
        // row seeded from the stored flag.
        Collections.addAll(profileEntities,
                ProfileEntity(ProfileEntity.TYPE_HEADER, ProfileEntity.Tag.NONE, R.string.settings, null),
                ProfileEntity(ProfileEntity.TYPE_INPUT_ROW, ProfileEntity.Tag.GENDER, R.string.gender, getGenderText()),
                ProfileEntity(ProfileEntity.TYPE_SWITCH_ROW, ProfileEntity.Tag.NOTIFICATIONS, R.string.notifications, userPreferences.isNotificationsEnabled()),
                ProfileEntity(ProfileEntity.TYPE_INPUT_ROW, ProfileEntity.Tag.TERMS, R.string.terms_and_conditions),
                ProfileEntity(ProfileEntity.TYPE_INPUT_ROW, ProfileEntity.Tag.PRIVACY_POLICY, R.string.privacy_policy)
        )

        return profileEntities
    }

    private fun getGenderText(): String {
        // Any value other than male yields the female label; there is no third state.
        val genderResId = if (userPreferences.isGenderMale()) R.string.male else R.string.female
        return getString(genderResId)
    }

    private fun checkGoogleAccount() {
        // The approval flag is stored only inside the dialog's callback, so until that callback
        // runs the dialog returns on each view creation and sign-in waits for it.
        if (userPreferences.isGoogleIdApproved().not()) {
            GoogleIdRequestDialog(requireContext()) {
                userPreferences.setGoogleIdApprove(true)
                signInToGoogleAccountIfNeeded()
            }.show()
        } else {
            signInToGoogleAccountIfNeeded()
        }
    }

    private fun signInToGoogleAccountIfNeeded() {
        // An existing session is only saved again; otherwise sign-in starts with this fragment,
        // whose onActivityResult hands results back to the helper.
        if (userAccountSignIn.isUserSignedIn()) {
            userAccountSignIn.saveCurrentUser()
        } else {
            userAccountSignIn.signIn(this@ProfileFragment)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is forwarded unfiltered, leaving userAccountSignIn to pick out its
        // own results.
        userAccountSignIn.onActivityResult(this@ProfileFragment, requestCode, resultCode, data)
    }

    private fun addDebugModeActivationListener() {
        // Taps are grouped into 2-second windows, and only a window holding at least 4 taps
        // passes. For example, 5 quick taps in one window trigger once, while 3 taps followed by 3
        // more in the next window trigger nothing.
        debugModeDisposable = debugModeActivation
                .buffer(2, TimeUnit.SECONDS)
                .filter { it.size >= 4 }
                .compose(RxTransformers.io())
                .subscribe {
                    showDebugOptions()
                }
    }

    private fun addGetLogsActivationListener() {
        // Uses the same rule of 4 taps within 2 seconds, but this subscription is not disposed
        // after firing, so each qualifying burst shares the logs again.
        getLogsActivation
                .buffer(2, TimeUnit.SECONDS)
                .filter { it.size >= 4 }
                .compose(RxTransformers.io())
                .subscribe {
                    shareLogs()
                }.addTo(compositeDisposable)
    }

    private fun showDebugOptions() {
        // The GET_LOGS row marks the debug section as present, so a second activation adds no
        // duplicate rows; with no adapter the comparison is false and nothing is added.
        if (rvAdapter?.hasItemWithTag(ProfileEntity.Tag.GET_LOGS) == false) {
            val entities = listOf(
                    ProfileEntity(ProfileEntity.TYPE_HEADER, ProfileEntity.Tag.NONE, R.string.debug, null, false),
                    ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.SUBSCRIBE, R.string.subscribe_title),
                    ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.PURCHASES_INFO, R.string.purchases_info),
                    ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.GET_LOGS, R.string.get_logs),
                    ProfileEntity(ProfileEntity.TYPE_ROW, ProfileEntity.Tag.START_ONBOARDING, R.string.start_onboarding),
                    ProfileEntity(ProfileEntity.TYPE_SWITCH_ROW, ProfileEntity.Tag.PURCHASES_SANDBOX, R.string.purchases_sandbox, sandboxPreferences.isEnabledPurchasesSandbox),
                    ProfileEntity(ProfileEntity.TYPE_SWITCH_ROW, ProfileEntity.Tag.SCAN_PHOTO_SANDBOX, R.string.scan_photo_sandbox, sandboxPreferences.isEnabledScanPhotoSandbox),
                    ProfileEntity(ProfileEntity.TYPE_SWITCH_ROW, ProfileEntity.Tag.NOTIFICATION_DATE_SANDBOX, R.string.notification_sandbox, sandboxPreferences.isEnabledNotificationDateSandbox)
            )
            rvAdapter?.addItems(entities)

            CustomToast.show("Debug mode activated")
        }
        // Disposed whether or not rows were added, so the activation burst is honoured only once
        // per view.
        debugModeDisposable?.dispose()
    }

    override fun onDestroyView() {
        // Both subscriptions live outside compositeDisposable and touch this view's adapter, so
        // they must end with the view.
        debugModeDisposable?.dispose()
        planChangesDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Dismisses any dialog held in alertDialog so it does not outlive the fragment.
        alertDialog?.dismiss()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refreshes only on becoming visible, picking up plan or skin type changes made while the
        // fragment was hidden.
        if (hidden.not()) {
            syncProfileItemsData()
        }
    }

    /**
     * All three conditions must hold. For example, with the offer enabled and a rewarded video
     * ready, a left count of 1 still hides the row until the count reaches 0.
     */
    private fun isVisibleFreeResultItem(): Boolean {
        val isEnabledBanner = offerPreferences.isEnabledGetFreeResultBanner
        val isFreePhotoScanOver = subscribePreferences.planLeftPhotoCount == 0
        val isRewardVideoReady = advertisement.isRewardedVideoAvailable()
        return isEnabledBanner && isFreePhotoScanOver && isRewardVideoReady
    }

    private fun syncProfileItemsData() {
        rvAdapter?.apply {
            val planName = subscribePreferences.currentPlanName
            val planPhotosCount = subscribePreferences.planPhotoCount.toString()
            val planLeftPhotosCount = subscribePreferences.planLeftPhotoCount.toString()

            updateItemValueByTag(ProfileEntity.Tag.PLAN, planName)
            updateItemValueByTag(ProfileEntity.Tag.PLAN_PHOTOS, planPhotosCount)
            updateItemValueByTag(ProfileEntity.Tag.PLAN_LEFT_PHOTOS, planLeftPhotosCount)

            val skinType = userPreferences.getSkinType()
            updateItemValueByTag(ProfileEntity.Tag.SKIN_TYPE, skinType)

            // Visibility is recomputed on every sync, so the banner and free-result rows can
            // appear or disappear as the plan or ad state changes.
            setItemVisibility(ProfileEntity.Tag.BANNER, subscribePreferences.shouldShowBanner())
            setItemVisibility(ProfileEntity.Tag.GET_FREE_RESULT, isVisibleFreeResultItem())
        }
    }

    private fun addPlanChangeListener() {
        val changeLeftPhotosCountListener = subscribePreferences.changeLeftPhotosCountListener
        val changeSubscriptionListener = subscribePreferences.changeSubscriptionListener

        // Subscription changes are mapped to 0 only so they can merge with the left-photos stream;
        // the value is ignored because syncProfileItemsData re-reads everything from preferences.
        planChangesDisposable = changeLeftPhotosCountListener
                .mergeWith(changeSubscriptionListener.map { 0 })
                .compose(RxTransformers.io())
                .subscribe {
                    syncProfileItemsData()
                }
    }

    private fun onProfileItemClick(v: View, profileEntity: ProfileEntity) {
        when (profileEntity.tag) {
            ProfileEntity.Tag.GENDER -> {
                val isMale = userPreferences.isGenderMale()
                val genderDialog = ChooseGenderDialog(requireContext(), isMale) { dialog, isMaleChecked ->
                    if (userPreferences.isGenderMale() != isMaleChecked) {
                        userPreferences.setGenderMale(isMaleChecked)
                        rvAdapter?.updateItemValueByTag(ProfileEntity.Tag.GENDER, getGenderText())
                    }
                    dialog.dismiss()
                }
                genderDialog.show()
            }
            ProfileEntity.Tag.NOTIFICATIONS -> {
                // The toggle is persisted first, and the row then shows the stored value read
                // back, not a local copy; the sandbox switches below follow the same pattern.
                userPreferences.setNotificationsEnabled(userPreferences.isNotificationsEnabled().not())
                rvAdapter?.updateItemValueByTag(profileEntity.tag, userPreferences.isNotificationsEnabled())
            }
            ProfileEntity.Tag.TERMS -> openUrl("https://company.example/terms-of-use")
            ProfileEntity.Tag.PRIVACY_POLICY -> openUrl("http://company.example/privacy/privacy.html")
            ProfileEntity.Tag.SUBSCRIBE -> navigationHelper.navigateToSubscriptionScreen(this@ProfileFragment)
            // Opens the same subscription screen as the SUBSCRIBE row, but passes fromOnboarding =
            // false explicitly.
            ProfileEntity.Tag.BANNER -> navigationHelper.navigateToSubscriptionScreen(this@ProfileFragment, fromOnboarding = false)
            ProfileEntity.Tag.PURCHASES_INFO -> {
                // The dialog is built inside doOnSuccess; failures are only logged, and the
                // subscription is tied to compositeDisposable.
                billingViewModel.getPurchasesInfo()
                        .compose(RxTransformers.io())
                        .doOnSuccess { text ->
                            CustomAlertDialog.Builder(requireContext())
                                    .title(R.string.purchases_info)
                                    .message(text)
                                    .show()
                        }
                        .subscribe({}, { e -> LogUtils.error(TAG, "getPurchasesInfo", e) })
                        .addTo(compositeDisposable)
            }
            ProfileEntity.Tag.PURCHASES_SANDBOX -> {
                sandboxPreferences.isEnabledPurchasesSandbox = sandboxPreferences.isEnabledPurchasesSandbox.not()
                rvAdapter?.updateItemValueByTag(profileEntity.tag, sandboxPreferences.isEnabledPurchasesSandbox)
            }
            ProfileEntity.Tag.SCAN_PHOTO_SANDBOX -> {
                sandboxPreferences.isEnabledScanPhotoSandbox = sandboxPreferences.isEnabledScanPhotoSandbox.not()
                rvAdapter?.updateItemValueByTag(profileEntity.tag, sandboxPreferences.isEnabledScanPhotoSandbox)
            }
            ProfileEntity.Tag.NOTIFICATION_DATE_SANDBOX -> {
                sandboxPreferences.isEnabledNotificationDateSandbox = sandboxPreferences.isEnabledNotificationDateSandbox.not()
                rvAdapter?.updateItemValueByTag(profileEntity.tag, sandboxPreferences.isEnabledNotificationDateSandbox)
            }
            ProfileEntity.Tag.GET_LOGS -> shareLogs()
            ProfileEntity.Tag.START_ONBOARDING -> {
                // The first-run flag is reset before relaunching; CLEAR_TASK together with
                // NEW_TASK replaces the whole task with a fresh MainActivity.
                userPreferences.resetFirstRun()
                val intent = Intent(requireContext(), MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                requireContext().startActivity(intent)
            }
            ProfileEntity.Tag.NONE -> {
                // Repeated header taps activate hidden log sharing or debug mode
                if (profileEntity.titleResId == R.string.personal) {
                    getLogsActivation.onNext(true)
                } else {
                    debugModeActivation.onNext(true)
                }
            }
            ProfileEntity.Tag.SKIN_TYPE -> {
                // The adapter tags the clicked view with its origin; a missing tag, or one of
                // another type, ends the click without navigating.
                val origin = v.getTag(R.id.tag_origin) as? ProfileEntity.Origin ?: return
                if (origin == ProfileEntity.Origin.SKIN_TYPE_INFO) {
                    navigate(R.id.screen_skin_type)
                } else {
                    navigate(R.id.screen_fill_skin_type)
                }
            }
            ProfileEntity.Tag.GET_FREE_RESULT -> {
                // Needs the hosting activity, not just a context, to show the video.
                advertisement.showRewardedVideo(requireActivity())
            }
            else -> {
            }
        }
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun shareLogs() {
        // Export errors are logged and shown as a toast in doOnError; the empty error handler in
        // subscribe keeps them away from RxJava's global error handler.
        ExportLogsHelper.shareLogs(requireContext())
                .compose(RxTransformers.io())
                .doOnError { error ->
                    LogUtils.error("Profile", "shareLogs", error)
                    CustomToast.show(error)
                }
                .doOnSuccess { uri ->
                    if (uri != null) {
                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "application/zip"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            putExtra(Intent.EXTRA_SUBJECT, "logs.zip")
                            // Gives the chosen app read access to the content URI it receives.
                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        }

                        // Any failure to launch the chooser is caught, logged and reported with a
                        // generic toast instead of propagating.
                        try {
                            startActivity(Intent.createChooser(shareIntent, "Share Logs"))
                        } catch (e : Exception) {
                            LogUtils.error(TAG, "share logs", e)
                            CustomToast.show(R.string.generic_error)
                        }
                    }
                }
                .subscribe({}, {})
                .addTo(compositeDisposable)
    }
}
