/*
 * Holds the steps that reach a state the tests start from and read the app's data. dashboard
 * combines the others: it uses up a first start, then answers the permission request and the
 * gender dialog on the second. The data steps get the DataViewModel from the activity, wait on its
 * LiveData with value, and block on its Rx writes on the io scheduler. Each write thus lands
 * before the test reads.
 */
package com.pritano.home

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.dialogs.ChooseGenderDialog
import com.pritano.entities.ScanEntity
import com.pritano.models.DataViewModel
import com.pritano.testing.AppHarness
import com.pritano.utils.FileUtils
import io.reactivex.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Steps the Home, History, reminder and push tests share. */
object HomeSteps {

    /**
     * The dashboard as a user reaches it on the second start: the notification permission asked and
     * granted, the gender dialog answered (female).
     */
    fun dashboard(): ActivityController<MainActivity> {
        // The launch that is created and destroyed at once is the first start; the controller
        // returned is a second launch.
        AppHarness.launch().pause().stop().destroy()
        val controller = AppHarness.launch()
        // answerPermission needs the second launch to have requested the permission already, or
        // its !! throws.
        answerPermission(controller.get(), granted = true)
        AppHarness.idleUntil { ShadowDialog.getLatestDialog() is ChooseGenderDialog }
        val gender = ShadowDialog.getLatestDialog()
        gender.findViewById<View>(R.id.iv_female).performClick()
        gender.findViewById<View>(R.id.btn_confirm).performClick()
        // The dialog is awaited until it has closed, so the dashboard is free of it when the
        // controller is returned.
        AppHarness.idleUntil { !gender.isShowing }
        return controller
    }

    /** Answers the platform's permission request as the user would. */
    fun answerPermission(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission!!
        val permissions = request.requestedPermissions
        // The permissions are granted in the shadow application only for a granted answer, so
        // later permission checks agree with the result delivered.
        if (granted) shadowOf(activity.application).grantPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The same result is repeated once for every permission in the request, and it is
        // delivered under the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    fun model(activity: Activity) = (activity as DataViewModel.Provider).provideDataViewModel()

    /** The latest value of the app's LiveData, once it has one. */
    fun <T> value(data: LiveData<T>): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        // observeForever needs no lifecycle, so a value is delivered even without a started
        // screen.
        data.observeForever(observer)
        AppHarness.idleUntil { value != null }
        data.removeObserver(observer)
        // The observer is removed before returning, so a call leaves nothing attached, and a null
        // value is never returned.
        return value!!
    }

    /** Body-area category ids as the app stores them. */
    fun categoryId(activity: Activity, type: Int, front: Boolean) =
        value(model(activity).getExtraCategories()).first { it.type == type && it.isFront == front }.id

    /**
     * Stores a checked photo and saves it as a new named result in a body area (or adds it to the earlier
     * result [addTo]), with the calls the upload and save screens make. Returns the scan's id.
     */
    fun storeScan(activity: Activity, categoryId: Int, name: String, riskLevel: Int, diagnosis: String = "Nevus", addTo: Long? = null): Long {
        // The photo is a real file of 16 zero bytes, so deletions can be checked with File.exists.
        val photo = FileUtils.generateScanPhotoFile(activity).apply { writeBytes(ByteArray(16)) }
        val response = """{"class": "$diagnosis"}"""
        val scan = ScanEntity(0, null, null, System.currentTimeMillis(), Uri.fromFile(photo).toString(), riskLevel,
            "Risk assessment: Low risk\nConclusion: $diagnosis\nAdvice: Check it again in a month", false, response)
        val model = model(activity)
        // The scan is inserted first because both saves take its new id; blockingGet waits for the
        // id.
        val scanId = model.insertScan(scan, response).subscribeOn(Schedulers.io()).blockingGet()
        // With addTo the scan joins that existing result and name is not used; otherwise a new
        // result is made in categoryId under name.
        val save = if (addTo == null) model.addNewScanObject(categoryId, name, scanId) else model.addToPreviousScanObject(scanId, addTo)
        save.subscribeOn(Schedulers.io()).blockingGet()
        return scanId
    }

    /**
     * ShadowDialog keeps the last created dialog even after it is dismissed; takeIf turns a closed
     * one into null.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Lays out the window of [view] again, as the next frame would, at least 1080x1920 px so a list shows its rows. */
    fun layout(view: View) {
        AppHarness.idleUntil { true }
        val root = view.rootView
        // coerceAtLeast keeps a larger window as it is but lifts a window that has no size yet to
        // 1080×1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width.coerceAtLeast(1080), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height.coerceAtLeast(1920), View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }
}
