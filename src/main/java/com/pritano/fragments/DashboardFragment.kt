/*
 * Hosts the dashboard as a container fragment that swaps child screens when the bottom navigation
 * bar reports a selection, and it also drives the first-run prompts. On view creation it wires the
 * bar, shows the selected tab (HOME when there is no bar), and then chains the notification
 * permission, gender choice, ad initialization and an optional popup. Offer popups appear after a
 * delay through one Rx helper, which keeps the visible popup in popupDialog. Photo capture starts
 * from a chooser dialog and ends in onActivityResult, which resolves the file Uri and opens the
 * upload screen. Notification setup stores an entity and then schedules it.
 */
package com.pritano.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.ad.Advertisement
import com.pritano.dialogs.ChooseGenderDialog
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.dialogs.CustomToast
import com.pritano.dialogs.GetFreeResultDialog
import com.pritano.dialogs.NotificationEventDialog
import com.pritano.dialogs.SetUpNotificationDialog
import com.pritano.dialogs.SpecialOfferDialog
import com.pritano.entities.NotificationEntity
import com.pritano.entities.Permission
import com.pritano.fragments.base.ContainerFragment
import com.pritano.helpers.ChoosePhotoHelper
import com.pritano.helpers.NavigationHelper
import com.pritano.helpers.NotificationHelper
import com.pritano.preferences.OfferPreferences
import com.pritano.preferences.SandboxPreferences
import com.pritano.preferences.SubscribePreferences
import com.pritano.preferences.UserPreferences
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.pritano.utils.NetworkUtils
import com.pritano.utils.UIUtils
import com.pritano.views.BottomNavigationBarView
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class DashboardFragment : ContainerFragment(), BottomNavigationBarView.OnSelectionListener {

    @Inject
    lateinit var notificationHelper: NotificationHelper

    @Inject
    lateinit var offerPreferences: OfferPreferences

    @Inject
    lateinit var userPreferences: UserPreferences

    @Inject
    lateinit var sandboxPreferences: SandboxPreferences

    @Inject
    lateinit var subscribePreferences: SubscribePreferences

    @Inject
    lateinit var advertisement: Advertisement

    @Inject
    lateinit var navigationHelper: NavigationHelper

    private val choosePhotoHelper by lazy { ChoosePhotoHelper(this) }

    /**
     * Read once in onCreate and cleared on first use, so the popup appears at most once per
     * fragment instance even when onViewCreated runs again for a recreated view.
     */
    private var argShowPopup: Boolean = false

    private var bottomNavigationBar: BottomNavigationBarView? = null

    private var choosePhotoDialog: ChoosePhotoDialog? = null

    /**
     * The delayed popup shown most recently; a new popup dismisses it before showing itself, and
     * onDestroyView dismisses it.
     */
    private var popupDialog: Dialog? = null

    override val containerResId: Int
        get() = R.id.dashboard_fragment_container

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs in onAttach so that every @Inject field is set before onCreate and
        // onViewCreated read them.
        applicationComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give false.
        argShowPopup = arguments?.getBoolean("EXTRA_SHOW_POPUP") ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Prepare bottom navigation bar
        bottomNavigationBar = view.findViewById(R.id.bottom_nav_bar)
        bottomNavigationBar?.setSelectionListener(this)
        // Clicks requested through navigationHelper are replayed with performClick on the bar, so
        // they take the same path as a tap by the user.
        navigationHelper.getBottomNavigationClickEvents()
            .subscribe { item -> bottomNavigationBar?.performClick(item) }
            .addTo(compositeDisposable)
        // Shows the tab matching the bar's current selection each time the view is created, and
        // falls back to HOME when the bar is null.
        onSelectedItem(bottomNavigationBar?.selectedItem ?: BottomNavigationBarView.Item.HOME)

        // The steps run strictly in order: permission, then the gender dialog, then ad
        // initialization, then the popup. Each step starts only from the previous step's callback.
        checkPostNotificationPermission {
            selectGender {
                advertisement.initialize(requireActivity())
                if (argShowPopup) {
                    argShowPopup = false
                    showPopup()
                }
            }
        }
    }

    private fun checkPostNotificationPermission(successCallback: () -> Unit) {
        // The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU), so
        // older versions and already granted cases continue at once. Otherwise the callback runs
        // on each success emission of askPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isGrantedPermission(Permission.POST_NOTIFICATIONS)) {
            askPermission(Permission.POST_NOTIFICATIONS, R.string.provide_post_notifications_permission)
                .compose(RxTransformers.io())
                .subscribe { successCallback.invoke() }
                .addTo(compositeDisposable)
        } else {
            successCallback.invoke()
        }
    }

    private fun selectGender(successCallback: () -> Unit) {
        // Once a gender is stored the dialog is skipped; the value is saved before the callback
        // runs, so later steps can rely on it.
        if (userPreferences.hasGender()) {
            successCallback.invoke()
        } else {
            ChooseGenderDialog(requireContext(), null) { dialog, isMale ->
                userPreferences.setGenderMale(isMale)
                dialog.dismiss()
                successCallback.invoke()
            }.show()
        }
    }

    override fun onDestroyView() {
        // Dialogs tied to this view are dismissed, and the bar's listener is cleared, so the bar
        // no longer calls into a fragment that has no view.
        popupDialog?.dismiss()
        choosePhotoDialog?.dismiss()
        bottomNavigationBar?.setSelectionListener(null)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one.
        billingViewModel.enableProcessingSubscriptions()
        billingViewModel.startDataSourceConnections()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards the hidden state to the tab shown, so it receives it too.
        childFragmentManager.fragments.filterNot { it.isHidden }.forEach { it.onHiddenChanged(hidden) }
    }

    override fun popBackStack(): Boolean {
        val selectedItem = bottomNavigationBar?.selectedItem
        // Back on any tab other than HOME switches to HOME and consumes the press. On HOME, or
        // with no bar, the base class handles it.
        if (selectedItem != null && selectedItem != BottomNavigationBarView.Item.HOME) {
            bottomNavigationBar?.performClick(BottomNavigationBarView.Item.HOME)
            return true
        } else {
            return super.popBackStack()
        }
    }

    override fun onSelectedItem(item: BottomNavigationBarView.Item) {
        when (item) {
            BottomNavigationBarView.Item.HOME -> navigate(R.id.screen_main)
            BottomNavigationBarView.Item.PROFILE -> navigate(R.id.screen_profile)
            BottomNavigationBarView.Item.HISTORY -> navigate(R.id.screen_history)
            BottomNavigationBarView.Item.FAQ -> navigate(R.id.screen_faq)
            BottomNavigationBarView.Item.BLOG -> navigate(R.id.screen_blogs)
            // This item does not navigate; it checks the permission again and then opens the
            // notification setup dialog.
            BottomNavigationBarView.Item.SET_UP_NOTIFICATION -> checkPostNotificationPermission { showSetUpNotification() }
            else -> Unit // do nothing
        }
    }

    fun showPopup() {
        // The special offer takes precedence; its Close button falls through to the free-result
        // popup.
        if (offerPreferences.isEnabledSpecialOfferPopup)  {
            showSpecialOfferPopup()
        } else {
            showGetFreeResultPopup()
        }
    }

    private fun showSpecialOfferPopup() {
        val dialog = SpecialOfferDialog(requireContext()) { dialog, buttonIndex, productId ->
            dialog.dismiss()
            // The product button opens subscriptions with the chosen productId as EXTRA_PRODUCT_ID.
            // View all plans opens them without it. Close falls back to the free-result popup,
            // which still checks its own enabled flag.
            when (buttonIndex) {
                SpecialOfferDialog.BUTTON_PRODUCT_ID -> {
                    navigationHelper.navigateToSubscriptionScreen(this, bundleOf("EXTRA_PRODUCT_ID" to productId))
                }
                SpecialOfferDialog.BUTTON_VIEW_ALL_PLANS -> {
                    navigationHelper.navigateToSubscriptionScreen(this)
                }
                SpecialOfferDialog.BUTTON_CLOSE -> {
                    showGetFreeResultPopup()
                }
                else -> Unit
            }
        }.apply {
            ownerActivity = requireActivity()
        }

        // Fixed 2-second delay with no confirm callback, so the dialog is always shown once the
        // delay ends.
        showPopupDialogDelayed(dialog, 2)
    }

    private fun showGetFreeResultPopup() {
        // Show "Get free result" popup only if it's enabled
        val isEnabled = offerPreferences.isEnabledGetFreeResultPopup
        LogUtils.debug(TAG, "showGetFreeResultPopup isEnabled: $isEnabled")
        if (!isEnabled) {
            return
        }

        // Show popup as dialog
        val dialog = GetFreeResultDialog(requireContext()) { dialog, buttonIndex ->
            dialog.dismiss()
            when (buttonIndex) {
                GetFreeResultDialog.BUTTON_WATCH_ADS -> {
                    advertisement.showRewardedVideo(requireActivity())
                }
                GetFreeResultDialog.BUTTON_VIEW_ALL_PLANS -> {
                    navigationHelper.navigateToSubscriptionScreen(this)
                }
            }
        }

        // Show dialog with delay
        val delay = offerPreferences.freeResultPopupAppearsTimeoutInSeconds
        // Availability is checked when the delay ends, not when it is scheduled. If no rewarded
        // video is ready at that moment, nothing is shown and nothing retries.
        showPopupDialogDelayed(dialog, delay) {
            val isAvailable = advertisement.isRewardedVideoAvailable()
            LogUtils.debug(TAG, "showGetFreeResultPopup userId: ${advertisement.getUserId()}, isAvailable: $isAvailable")
            isAvailable
        }
    }

    /**
     * Emits once after delayInSeconds; for example, 2 gives a show attempt two seconds later. A
     * null confirmCallback means show unconditionally. Any previous popup is dismissed before the
     * new one replaces it in popupDialog. The subscription goes into compositeDisposable together
     * with the fragment's other subscriptions.
     */
    private fun showPopupDialogDelayed(dialog: Dialog, delayInSeconds: Long, confirmCallback: (() -> Boolean)? = null) {
        Single.just(true)
            .delay(delayInSeconds, TimeUnit.SECONDS)
            .compose(RxTransformers.io())
            .doOnSuccess {
                if (confirmCallback == null || confirmCallback.invoke()) {
                    popupDialog?.dismiss()
                    dialog.show()
                    popupDialog = dialog
                }
            }
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onTakePhotoPressed() {
        // Check that is internet connection is working
        if (!NetworkUtils.isNetworkAvailable()) {
            UIUtils.showNoNetworkAlert(requireContext())
        } else {
            // Show dialog with choose photo options
            val dialog = ChoosePhotoDialog(requireContext()) { photoSource ->
                when (photoSource) {
                    ChoosePhotoDialog.ITEM_CAMERA -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_CAMERA)
                    ChoosePhotoDialog.ITEM_GALLERY -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_GALLERY)
                }
            }
            dialog.show()
            // Kept so onDestroyView can dismiss the chooser if it is still open.
            choosePhotoDialog = dialog
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check that request code is for photo and result is ok
        if (choosePhotoHelper.isPhotoRequestCode(requestCode) && resultCode == Activity.RESULT_OK) {
            // getFileUri may return null, which ends in the generic error toast below. doOnError
            // already logs and toasts, and the empty error consumer in subscribe keeps RxJava from
            // treating the error as unhandled. On success the upload screen opens on the back
            // stack with the Uri and the selected source.
            val disposable = choosePhotoHelper
                .getFileUri(requestCode, data)
                ?.compose(RxTransformers.io())
                ?.compose(RxTransformers.progress(requireActivity()))
                ?.doOnError {
                    LogUtils.error("ChoosePhotoHelper", "getFileUri", it)
                    CustomToast.show(it)
                }
                ?.subscribe({ uri ->
                    navigate(
                        screenId = R.id.screen_upload_photo,
                        arguments = bundleOf("EXTRA_FILE_URI" to uri, "EXTRA_SOURCE" to choosePhotoHelper.selectedSource),
                        options = getOptionsBuilder().addToBackStack(true).build()
                    )
                }, {})

            if (disposable != null) {
                disposable.addTo(compositeDisposable)
            } else {
                CustomToast.show(R.string.generic_error)
            }
        }
    }

    private fun showSetUpNotification() {
        SetUpNotificationDialog(requireContext()) { dialog, notification ->
            dialog.dismiss()

            // If the notification date sandbox is enabled,
            // then plan notification to now + 30 seconds
            val isEnabledInSandbox = sandboxPreferences.isEnabledNotificationDateSandbox
            // For example, with the sandbox on, a setup at time T is planned for T + 30000 ms,
            // whatever date the user picked.
            val plannedDate = if (isEnabledInSandbox) {
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30L)
            } else {
                notification.date
            }

            // Add notification in database and plan notification
            val entity = NotificationEntity(
                id = 0L,
                type = NotificationEntity.TYPE_APP,
                creationDate = System.currentTimeMillis(),
                plannedDate = plannedDate,
                title = notification.name,
                message = notification.description
            )
            // The value emitted by the insert is passed to scheduleNotification with the same
            // plannedDate. The confirmation dialog shows that plannedDate too, so with the sandbox
            // on it shows the 30-second time.
            dataViewModel.insertNotification(entity)
                .compose(RxTransformers.io())
                .doOnError {
                    LogUtils.error(TAG, "insertNotification", it)
                    CustomToast.show(R.string.generic_error)
                }
                .subscribe({
                    notificationHelper.scheduleNotification(it, plannedDate)

                    // Show a dialog describing the planned notification
                    NotificationEventDialog(
                        context = requireContext(),
                        name = notification.name,
                        description = notification.description,
                        date = plannedDate
                    ).show()

                }, {})
                .addTo(compositeDisposable)
        }.show()
    }

    companion object {
        /**
         * Log tag used by the debug and error logging in this class.
         */
        const val TAG = "DashboardFragment"
    }
}
