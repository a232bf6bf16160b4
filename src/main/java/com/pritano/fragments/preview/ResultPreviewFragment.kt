/*
 * Shows one scan result passed in the arguments and lets the user open articles, save, decline or
 * delete it, or pay to unlock a temporary result. setScan binds the buttons from the scan's
 * temporary flag and scanObjectId. buyResult starts a purchase. On success, startWaitingPayment
 * watches the scan until it stops being temporary and starts a 60-second timer that, if not
 * cancelled first, shows a payment error and deletes the scan. While that timer is live, progress
 * is shown and popBackStack is blocked. cancelPaymentTimer and onDestroyView stop it.
 */
package com.pritano.fragments.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.CustomToast
import com.pritano.entities.ProductId
import com.pritano.entities.ScanEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.interfaces.ProgressProvider
import com.pritano.preferences.SubscribePreferences
import com.pritano.review.ReviewManager
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.pritano.utils.NetworkUtils
import com.pritano.utils.UIUtils
import com.pritano.views.ScanResultView
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ResultPreviewFragment : BaseFragment() {

    @Inject
    lateinit var subscribePreferences: SubscribePreferences

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    lateinit var reviewManager: ReviewManager

    /**
     * Kept so onDestroyView can dismiss an open delete dialog along with the view.
     */
    private var deleteAlertDialog: CustomAlertDialog? = null
    /**
     * While this is set and not disposed, a payment wait is in progress and popBackStack refuses
     * to navigate.
     */
    private var paymentTimerDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must happen here, before onViewCreated reads these fields.
        applicationComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = layoutInflater.inflate(R.layout.fragment_result_preview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scan entity itself is stored under this key; if it is missing or of another type,
        // only a toast is shown and no listeners are bound.
        val scan = arguments?.get("EXTRA_SCAN_ID") as? ScanEntity

        if (scan == null) {
            CustomToast.show(R.string.generic_error)
            return
        }
        setScan(view, scan)
    }

    private fun setScan(view: View, scan: ScanEntity) {
        // Defaults to false when absent, which hides both the toolbar and the delete icon at the
        // end of setScan.
        val showDeleteBtn = arguments?.getBoolean("EXTRA_SHOW_TOOLBAR") ?: false

        val vScanResult = view.findViewById<ScanResultView>(R.id.v_scan_result)
        val toolbar = view.findViewById<View>(R.id.toolbar)
        val ivToolbarBackButton = view.findViewById<View>(R.id.btn_toolbar_back)
        val btnDecline = view.findViewById<View>(R.id.btn_cancel)
        val btnConfirm = view.findViewById<View>(R.id.btn_confirm)
        val btnSubscribe = view.findViewById<View>(R.id.btn_subscribe)
        val ivDelete = view.findViewById<View>(R.id.iv_delete)
        val tvHelpfulInfo = view.findViewById<View>(R.id.tv_helpful_info)

        vScanResult.setResultClickListener { diagnosis ->
            navigate(
                R.id.screen_article,
                bundleOf(
                    "EXTRA_ARTICLE_NAME" to diagnosis
                )
            )
        }

        vScanResult.setScan(scan)

        // Temporary scans offer subscribe instead of confirm; for example, temporary=true shows
        // subscribe, hides confirm and leaves the helpful-info text without a listener.
        UIUtils.visibility(scan.temporary, btnSubscribe)
        UIUtils.visibility(!scan.temporary, btnConfirm)
        if (scan.temporary) {
            btnSubscribe.setOnClickListener { buyResult(it, scan.id) }
        } else {
            tvHelpfulInfo.setOnClickListener {
                // The diagnosis is read at click time, so clicks before the result view has one do
                // nothing.
                val diagnosis = vScanResult.diagnosis
                if (diagnosis != null) {
                    navigate(
                        R.id.screen_article,
                        bundleOf(
                            "EXTRA_ARTICLE_NAME" to diagnosis,
                            "EXTRA_SHORT_ARTICLE" to true
                        )
                    )
                }
            }
        }

        ivToolbarBackButton.setOnClickListener { popBackStack() }
        ivDelete.setOnClickListener { showDeleteScanDialog(scan.id) }
        // Declining a temporary scan deletes it; declining a saved one runs the review flow and
        // then opens the main screen.
        btnDecline.setOnClickListener {
            if (scan.temporary) {
                deleteScan(scan.id)
            } else {
                reviewManager.launchFlow(requireActivity()) {
                    navigationHelper.navigateToMainScreen(this)
                }
            }
        }
        btnConfirm.setOnClickListener {
            navigate(
                R.id.screen_save_result,
                navigationHelper.getBundle(arguments, "EXTRA_SCAN_ID" to scan)
            )
        }
        // A null scanObjectId counts as 0, so only scans with a positive id hide decline and
        // confirm.
        if ((scan.scanObjectId ?: 0L) > 0L) {
            UIUtils.visibility(false, btnDecline, btnConfirm)
        }

        // Runs last, so it also applies when setScan is called again after payment.
        UIUtils.visibility(showDeleteBtn, toolbar, ivDelete)
    }

    private fun showDeleteScanDialog(id: Long) {
        deleteAlertDialog =
            CustomAlertDialog.Builder(requireContext())
                .title(R.string.delete)
                .message(R.string.delete_question)
                .cancelButton(R.string.cancel)
                .confirmButton(R.string.confirm) {
                    // The dialog is dismissed before the delete starts, so it does not stay over
                    // the screen while the scan is removed.
                    it.dismiss()
                    deleteScan(id)
                }
                .show()
    }

    fun deleteScan(id: Long) {
        LogUtils.debug(TAG, "deleteScan id: $id")
        // The screen is popped only after the delete succeeds; on failure it stays and the error
        // is only logged.
        dataViewModel
            .deleteScan(id)
            .compose(RxTransformers.io())
            .doOnSuccess { popBackStack() }
            .subscribe({}, { e -> LogUtils.error(TAG, "deleteScan", e) })
            .addTo(compositeDisposable)
    }

    private fun buyResult(btnSubscribe: View, scanId: Long) {
        // Without a network, the purchase is never started and only an alert is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            UIUtils.showNoNetworkAlert(requireContext())
            return
        }

        billingViewModel
            .makePurchase(requireActivity(), ProductId.ONE_PHOTO)
            .subscribe(
                { success ->
                    if (success) {
                        // A successful purchase does not unlock the scan by itself; the unlock is
                        // detected by watching the scan for changes.
                        startWaitingPayment(btnSubscribe, scanId)
                    }
                },
                { e -> LogUtils.error(TAG, "makePurchase", e) })
            .addTo(compositeDisposable)
    }

    private fun startWaitingPayment(btnSubscribe: View, scanId: Long) {
        LogUtils.debug(TAG, "startWaitingPayment for scan id: $scanId")

        //observe scan changes
        dataViewModel
            .getScanObservable(scanId)
            .compose(RxTransformers.io())
            .subscribe({ scan ->
                val scanEntity = scan.orNull()
                LogUtils.debug(TAG, "observe scan changes: $scanEntity")
                // Once the stored scan is no longer temporary, the timer is stopped and the view
                // is rebound, which swaps subscribe for confirm.
                if (scanEntity != null && !scanEntity.temporary) {
                    cancelPaymentTimer()
                    val view = requireView()
                    setScan(view, scanEntity)
                }
            }, { e -> LogUtils.error(TAG, "getScanObservable", e) }).addTo(compositeDisposable)

        //start timer
        cancelPaymentTimer()
        // Progress is shown on subscribe and hidden on completion. If the timer is disposed before
        // the 60 seconds pass, the error dialog never appears.
        paymentTimerDisposable =
            Completable.complete()
                .delay(60, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { toggleProgress(true) }
                .doOnTerminate { toggleProgress(false) }
                .subscribe {
                    LogUtils.debug(TAG, "payment timer finished")
                    CustomAlertDialog.Builder(requireContext())
                        .title(R.string.payment_error)
                        .message(R.string.transaction_declined)
                        .cancellable(false)
                        .cancelButton(R.string.ok) {
                            it.dismiss()
                            deleteScan(scanId)
                        }
                        .show()
                }
    }

    private fun toggleProgress(visible: Boolean) {
        (activity as? ProgressProvider)?.toggleProgress(visible)
    }

    private fun cancelPaymentTimer() {
        // Progress is hidden here because disposing the timer does not trigger its doOnTerminate.
        toggleProgress(false)
        paymentTimerDisposable?.dispose()
    }

    override fun popBackStack(): Boolean {
        // Returning true reports the back press as handled, so it is swallowed while payment is
        // pending.
        if (paymentTimerDisposable?.isDisposed == false) {
            return true
        }
        return super.popBackStack()
    }

    override fun onDestroyView() {
        // The dialog and timer are tied to this view, so both are stopped before it is destroyed.
        deleteAlertDialog?.dismiss()
        cancelPaymentTimer()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "ResultPreviewFragment"
    }
}
