/*
 * Drives the photo check end to end from the dashboard. It picks a source, answers permission
 * requests, and hands back a gallery pick or a CameraActivity result. It then waits for the
 * photo-scan server's answer on the upload screen and goes on to the result preview and the save
 * screen. State is read directly: scans come from the scans table through storedScans, and the
 * plan's photo count through DashboardFragment. The helpers share answered and the activity's
 * queue of started activities. startedForResult drains that queue on each call, so the queues must
 * be read in the order the app fills them.
 */
package com.pritano.upload

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.MaskFilterSpan
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritano.R
import com.pritano.activities.ArticleActivity
import com.pritano.activities.CameraActivity
import com.pritano.activities.MainActivity
import com.pritano.di.ApplicationModule
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.entities.CategoryEntity
import com.pritano.entities.ScanEntity
import com.pritano.fragments.DashboardFragment
import com.pritano.fragments.faq.HowToTakePhotoFragment
import com.pritano.fragments.main.MainFragment
import com.pritano.fragments.onboarding.OnBoarding5Fragment
import com.pritano.fragments.preview.ResultPreviewFragment
import com.pritano.fragments.subscribe.SubscribeFiveCardsFragment
import com.pritano.fragments.upload.SaveResultFragment
import com.pritano.fragments.upload.UploadPhotoFragment
import com.pritano.models.DataViewModel
import com.pritano.navigation.NavigationController
import com.pritano.repositories.db.AppDatabase
import com.pritano.testing.AppHarness
import com.pritano.testing.ShadowPictureCamera
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.ServerSocket

/** Issue 7: take or choose a photo, check it with the stand-in photo-scan service, see the result, save it. */
@RunWith(RobolectricTestRunner::class)
class PhotoScanTest {

    private val context get() = AppHarness.context

    /**
     * One row of the scans table. objectId is 0 until the scan is saved under a result, as the
     * save tests check, and temporary marks a locked scan.
     */
    private class StoredScan(val id: Long, val objectId: Long, val photo: String, val temporary: Boolean)

    @Test
    fun aSuitableGalleryPhotoIsStoredAndShown() {
        val activity = dashboard()
        val dialog = pressPhotoButton(activity)!!
        dialog.findViewById<View>(R.id.btn_gallery).performClick()
        /**
         * answerPermission waits for the app's request, answers it, and returns the single
         * permission that was asked for.
         */
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, answerPermission(activity, grant = true))
        /**
         * The picked file lives in the cache dir; the stored scan must point at a different file.
         */
        val picked = skinImage()
        pickFromGallery(activity, picked)

        val upload = uploadResult(activity)
        val state = AppHarness.visibleTexts(upload.requireView())
        /**
         * The screen's texts are the failure message, so a failing check prints what was shown.
         */
        assertTrue(state.toString(), state.contains(string(R.string.photo_suitable)) && state.contains(string(R.string.view_result)))
        // Stored as a copy in the app's scan files, counted as a taken photo.
        val scan = storedScans().single()
        assertFalse(scan.temporary)
        val file = File(Uri.parse(scan.photo).path!!)
        assertTrue(file.exists() && file.parentFile!!.name == "scans" && file.path != picked.path)
        /**
         * A fresh install has 3 photos left, as the refused-photo tests see, so one suitable photo
         * leaves 2.
         */
        assertEquals(2, dashboardFragment(activity).subscribePreferences.planLeftPhotoCount)

        upload.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        val shown = AppHarness.topFragment(activity) as ResultPreviewFragment
        /**
         * Joined with newlines so that a failed check prints the whole screen.
         */
        val texts = AppHarness.visibleTexts(shown.requireView()).joinToString("\n")
        assertTrue(texts, texts.contains("Diagnosis: Keratosis") && texts.contains("Medium risk"))
        // The photo, and the service's masked and coloured pictures of it; the risk in its colour.
        assertEquals(3, shown.requireView().findViewById<ViewPager>(R.id.vp_photos).adapter!!.count)
        val description = shown.requireView().findViewById<TextView>(R.id.tv_text).text as Spanned
        /**
         * Any span in medium_risk's colour passes; where it sits in the text is not checked.
         */
        assertTrue(description.getSpans(0, description.length, ForegroundColorSpan::class.java)
            .any { it.foregroundColor == context.getColor(R.color.medium_risk) })
        /**
         * Photos were still left on the plan, so the result is unlocked: confirm shows and
         * subscribe does not. The locked-scan test checks the reverse.
         */
        assertTrue(shown.requireView().findViewById<View>(R.id.btn_confirm).isShown)
        assertFalse(shown.requireView().findViewById<View>(R.id.btn_subscribe).isShown)
        // The diagnosis link opens the short article.
        shown.requireView().findViewById<View>(R.id.tv_helpful_info).performClick()
        /**
         * Takes the next recorded start from the activity's queue, so the article must be the
         * first start not yet read.
         */
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, article.component!!.className)
        val arguments = article.getBundleExtra("EXTRA_ARGUMENTS")!!
        assertEquals("Keratosis", arguments.getString("EXTRA_ARTICLE_NAME"))
        assertTrue(arguments.getBoolean("EXTRA_SHORT_ARTICLE"))
        // Declined, a kept scan stays stored; the review prompt, then the dashboard.
        shown.requireView().findViewById<View>(R.id.btn_cancel).performClick()
        /**
         * Declining goes through the review prompt. No and then OK reach the dashboard without
         * opening the store.
         */
        answerDialog(string(R.string.enjoy_app_text), string(R.string.no))
        answerDialog(string(R.string.enjoy_sorry_text), string(R.string.ok))
        AppHarness.idleUntil { AppHarness.topFragment(activity) is MainFragment }
        /**
         * Cancel keeps an unlocked scan, whereas Cancel on a locked one deletes it.
         */
        assertEquals(1, storedScans().size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera activity turns the picture with a Matrix
    fun theCameraRefusesAFlatFrameAndAPhotoOfASpotIsCheckedLikeAPickedOne() {
        val activity = dashboard()
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_camera).performClick()
        assertEquals(Manifest.permission.CAMERA, answerPermission(activity, grant = true))
        // single() fails if the camera was started twice or if any other start, not counting
        // permission requests, is waiting.
        val request = startedForResult(activity).single()
        assertEquals(CameraActivity::class.java.name, request.intent.component!!.className)

        // The preview under the overlay; the shutter shows the picture, a flat frame, with no and yes.
        ShadowPictureCamera.picture = skinPicture(spot = false)
        // The captured intent is used to build CameraActivity separately, because Robolectric only
        // records the start.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()
        val overlay = camera.findViewById<View>(R.id.camera_overlay)
        val container = camera.findViewById<android.view.ViewGroup>(R.id.preview_container)
        // The preview surface is the container's first child, and the overlay shows on top of it.
        assertTrue(container.getChildAt(0) is android.view.SurfaceView && overlay.isShown)
        val preview = camera.findViewById<View>(R.id.photo_preview)
        val shutter = camera.findViewById<View>(R.id.btn_take_photo)
        shutter.performClick()
        AppHarness.idleUntil { preview.isShown }
        // The shutter stays disabled while a taken picture waits for no or yes, so no second
        // picture can be taken meanwhile.
        assertFalse(shutter.isEnabled)
        preview.findViewById<View>(R.id.iv_no).performClick()
        assertFalse(preview.isShown)
        // No hides the picture and enables the shutter again for another try.
        assertTrue(shutter.isEnabled)
        shutter.performClick()
        AppHarness.idleUntil { preview.isShown }
        preview.findViewById<View>(R.id.iv_yes).performClick()
        // After isFinishing the result code and intent are final and can be read from the shadow.
        AppHarness.idleUntil { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val photo = shadowOf(camera).resultIntent.data!!
        assertEquals("file", photo.scheme)
        assertTrue(File(photo.path!!).exists())

        // Back in the app: the flat frame is refused, nothing is stored, try again opens the camera.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        val upload = uploadResult(activity)
        val texts = AppHarness.visibleTexts(upload.requireView())
        assertTrue(texts.toString(), texts.contains(string(R.string.photo_not_suitable)) && texts.contains(string(R.string.try_again)))
        // A refused photo is neither stored nor counted, so the plan still shows 3.
        assertTrue(storedScans().isEmpty())
        assertEquals(3, dashboardFragment(activity).subscribePreferences.planLeftPhotoCount)
        // On a refused photo, btn_confirm is the try-again button, and it restarts the same
        // source, here the camera.
        upload.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // One looper flush, so the new start is recorded before it is read.
        AppHarness.idleUntil { true }
        val again = startedForResult(activity).single()
        assertEquals(CameraActivity::class.java.name, again.intent.component!!.className)

        // A photo of a spot is suitable, stored, and its result shows a risk level.
        ShadowPictureCamera.picture = skinPicture()
        val second = Robolectric.buildActivity(CameraActivity::class.java, again.intent).setup().get()
        second.findViewById<View>(R.id.btn_take_photo).performClick()
        AppHarness.idleUntil { second.findViewById<View>(R.id.photo_preview).isShown }
        second.findViewById<View>(R.id.iv_yes).performClick()
        AppHarness.idleUntil { second.isFinishing }
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(second).resultIntent)
        // The same upload fragment shows the new answer, so the wait reads its view again.
        AppHarness.idleUntil { AppHarness.visibleTexts(upload.requireView()).contains(string(R.string.view_result)) }
        assertTrue(AppHarness.visibleTexts(upload.requireView()).contains(string(R.string.photo_suitable)))
        // Only the suitable photo is stored; the refused one left no row behind.
        assertEquals(1, storedScans().size)
        upload.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        val result = AppHarness.visibleTexts(AppHarness.topFragment(activity)!!.requireView()).joinToString("\n")
        assertTrue(result, result.contains("Medium risk"))
    }

    @Test
    fun withNoPhotosLeftTheScanIsLockedAndDeclineDeletesIt() {
        val activity = dashboard()
        val plan = dashboardFragment(activity).subscribePreferences
        // Spends every photo left, so the next scan is locked. With 3 left, three increments bring
        // the count to 0.
        repeat(plan.planLeftPhotoCount) { plan.incrementTakenPhotoCount() }
        // Granted up front, so the gallery button goes straight to the picker without any request
        // to answer.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

        // A locked scan left on the upload screen is replaced by the next one.
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_gallery).performClick()
        pickFromGallery(activity, skinImage())
        // Cancel on the upload screen leaves a locked scan stored, as the next lines check.
        uploadResult(activity).requireView().findViewById<View>(R.id.btn_cancel).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is MainFragment }
        val first = storedScans().single()
        assertTrue(first.temporary)
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_gallery).performClick()
        pickFromGallery(activity, skinImage())
        val upload = uploadResult(activity)
        val scan = storedScans().single()
        // The second pick replaces the first locked scan: one row with a new id, and the first
        // photo's file is deleted.
        assertTrue(scan.temporary && scan.id != first.id)
        assertFalse(File(Uri.parse(first.photo).path!!).exists())

        // Subscribe instead of confirm; billing is unavailable here, so the result stays locked.
        upload.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // With nothing left on the plan, the preview offers subscribe instead of confirm.
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        val preview = AppHarness.topFragment(activity)!!.requireView()
        assertFalse(preview.findViewById<View>(R.id.btn_confirm).isShown)
        val description = preview.findViewById<TextView>(R.id.tv_text).text as Spanned
        // The locked description is blurred with a MaskFilterSpan instead of being readable.
        assertTrue(description.getSpans(0, description.length, MaskFilterSpan::class.java).isNotEmpty())
        // Empties the queue of recorded starts, so the next check sees only what the info tap
        // starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        preview.findViewById<View>(R.id.tv_helpful_info).performClick()
        // The diagnosis link of a locked result starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        preview.findViewById<View>(R.id.btn_subscribe).performClick()
        // Nothing on screen marks the end of the billing attempt, so the looper runs for a fixed
        // second.
        settle()
        // Billing fails here, so the scan stays temporary and subscribe is still offered.
        assertTrue(storedScans().single().temporary)
        assertTrue(preview.findViewById<View>(R.id.btn_subscribe).isShown)

        // Decline deletes the locked scan and its photo.
        preview.findViewById<View>(R.id.btn_cancel).performClick()
        // Declining a locked scan deletes its row and returns home; the photo file must be gone
        // too.
        AppHarness.idleUntil { storedScans().isEmpty() && AppHarness.topFragment(activity) is MainFragment }
        assertFalse(File(Uri.parse(scan.photo).path!!).exists())
    }

    @Test
    fun aResultSavedUnderANewNameIsFoundInItsCategory() {
        val activity = dashboard()
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_gallery).performClick()
        // pickAndSave confirms both the upload check and the preview, and ends on the save
        // screen's view.
        val save = pickAndSave(activity)

        // Back, left arm, a new result under its own name.
        save.findViewById<View>(R.id.tv_back).performClick()
        chooseFromList(save.findViewById(R.id.tv_choose_category), string(R.string.left_arm))
        val name = save.findViewById<TextView>(R.id.tv_save_new)
        // The suggested name is new_object_name_format with 1 for the first result. The test then
        // replaces it with a name of its own.
        assertEquals(string(R.string.new_object_name_format, 1), name.text.toString())
        name.text = "Mole above the elbow"
        save.findViewById<View>(R.id.btn_confirm).performClick()
        answerDialog(string(R.string.enjoy_app_text), string(R.string.no))
        answerDialog(string(R.string.enjoy_sorry_text), string(R.string.ok))
        AppHarness.idleUntil { AppHarness.topFragment(activity) is MainFragment }

        // History, back, left arm: the result is there.
        dashboardFragment(activity).requireView().findViewById<View>(R.id.iv_history).performClick()
        // The history screen counts as ready once rv_history is in the top fragment's view.
        AppHarness.idleUntil { AppHarness.topFragment(activity)?.view?.findViewById<View>(R.id.rv_history) != null }
        val history = AppHarness.topFragment(activity)!!.requireView()
        history.findViewById<View>(R.id.iv_switch_figure).performClick()
        // Switching the figure brings the left_arm label on screen, which the wait then sees.
        AppHarness.idleUntil { AppHarness.visibleTexts(history).contains(string(R.string.left_arm)) }
        // The label is found as a TextView, but the tap goes to its nearest clickable ancestor;
        // first throws if there is none.
        val leftArm = findText(history, string(R.string.left_arm))
        (generateSequence(leftArm as View) { it.parent as? View }.first { it.isClickable }).performClick()
        // Seeing the saved name on the next screen proves the result was filed under the left arm.
        AppHarness.idleUntil { AppHarness.visibleTexts(AppHarness.topFragment(activity)!!.requireView()).contains("Mole above the elbow") }
    }

    @Test
    fun fromOnboardingTheGuideComesOnceAndTheSavedResultLeadsOn() {
        // launch alone, not dashboard, so this is the first run, and the onboarding page is
        // navigated to directly.
        val activity = AppHarness.launch().get()
        (activity as NavigationController.Provider).provideNavigationController().navigate(R.id.screen_onboarding5)
        AppHarness.idleUntil { AppHarness.topFragment(activity) is OnBoarding5Fragment }
        val page = AppHarness.topFragment(activity)!!.requireView()

        // The photo guide first, then the photo source dialog; the guide is not shown again.
        page.findViewById<View>(R.id.bt_onboarding4_2).performClick()
        // On the first press from onboarding, the photo guide comes before any source dialog.
        AppHarness.idleUntil { AppHarness.topFragment(activity) is HowToTakePhotoFragment }
        AppHarness.topFragment(activity)!!.requireView().findViewById<View>(R.id.btn_continue).performClick()
        // Continue returns to the onboarding page with the source dialog shown over it.
        AppHarness.idleUntil { AppHarness.topFragment(activity) is OnBoarding5Fragment && ShadowDialog.getLatestDialog() is ChoosePhotoDialog }
        ShadowDialog.getLatestDialog().cancel()
        // Kept to tell the dialog of the second press apart from this cancelled one.
        val cancelled = ShadowDialog.getLatestDialog()
        page.findViewById<View>(R.id.bt_onboarding4_2).performClick()
        AppHarness.idleUntil { true }
        // After one flush the page is still the onboarding one, so the guide did not come a second
        // time.
        assertTrue(AppHarness.topFragment(activity) is OnBoarding5Fragment)
        val dialog = ShadowDialog.getLatestDialog()
        // A new ChoosePhotoDialog, not the cancelled one, and it is showing.
        assertTrue(dialog !== cancelled && dialog is ChoosePhotoDialog && dialog.isShowing)

        dialog.findViewById<View>(R.id.btn_gallery).performClick()
        // READ_MEDIA_IMAGES was not granted in this test, so the request is answered here; the
        // permission's name is not checked.
        answerPermission(activity, grant = true)
        val save = pickAndSave(activity)
        chooseFromList(save.findViewById(R.id.tv_choose_category), string(R.string.head))
        save.findViewById<View>(R.id.btn_confirm).performClick()

        // The saved dialog, the review prompt, then on as onboarding goes: the plan screen here.
        answerDialog(string(R.string.saved_result_dialog_text), string(R.string.ok))
        // From onboarding the saved dialog comes first, then the review prompt.
        answerDialog(string(R.string.enjoy_app_text), string(R.string.no))
        answerDialog(string(R.string.enjoy_sorry_text), string(R.string.ok))
        // After the prompts, onboarding goes on to the plan screen instead of the dashboard.
        AppHarness.idleUntil { AppHarness.topFragment(activity) is SubscribeFiveCardsFragment }
        // A positive object id shows the scan was saved under a result.
        assertTrue(storedScans().single().objectId > 0)
    }

    @Test
    fun noConnectionOrARefusedPermissionStopsTheChoice() {
        val activity = dashboard()
        // The ConnectivityManager's shadow decides whether the app sees an active default network.
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))

        // Offline: the photo button and the dialog's sources show the no-connection alert.
        connectivity.setDefaultNetworkActive(false)
        // Offline, the photo button opens no source dialog, so pressPhotoButton returns null and
        // the alert is answered instead.
        assertNull(pressPhotoButton(activity))
        answerDialog(string(R.string.no_connection_message), string(R.string.ok))
        connectivity.setDefaultNetworkActive(true)
        val dialog = pressPhotoButton(activity)!!
        // Going offline after the dialog opened shows that the check also runs when a source is
        // chosen.
        connectivity.setDefaultNetworkActive(false)
        // Kept to prove that choosing the camera while offline asks for no permission: the same
        // request object stays the last one.
        val asked = shadowOf(activity).lastRequestedPermission
        dialog.findViewById<View>(R.id.btn_camera).performClick()
        assertFalse(dialog.isShowing)
        answerDialog(string(R.string.no_connection_message), string(R.string.ok))
        assertTrue(shadowOf(activity).lastRequestedPermission === asked)
        connectivity.setDefaultNetworkActive(true)

        // A refused permission opens neither the camera nor the picker.
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_camera).performClick()
        // Both denials return the name of the permission that was asked.
        assertEquals(Manifest.permission.CAMERA, answerPermission(activity, grant = false))
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_gallery).performClick()
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, answerPermission(activity, grant = false))
        // settle gives any start a second to appear before the test asserts that none did.
        settle()
        assertTrue(startedForResult(activity).isEmpty())
        assertTrue(AppHarness.topFragment(activity) is MainFragment)

        // Asked again after a refusal, the app's reason comes first, then the system's question.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // The rationale flag is set for CAMERA, so the app's own reason dialog comes before the
        // system's question.
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_camera).performClick()
        // The reason dialog's button is the platform's android.R.string.ok, not an app string.
        answerDialog(string(R.string.provide_camera_permission), context.getString(android.R.string.ok))
        assertEquals(Manifest.permission.CAMERA, answerPermission(activity, grant = true))
        // Granting now opens the camera: exactly one start for a result.
        assertEquals(CameraActivity::class.java.name, startedForResult(activity).single().intent.component!!.className)
    }

    @Test
    fun aServiceFailureLeavesTheUploadScreenUsable() {
        val activity = dashboard()
        // The service is built when the upload screen first needs it: point it at a closed port.
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        // Replaces the URL prepare wrote. commit makes it readable before the pick below needs the
        // service.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString(ApplicationModule.SCAN_PHOTO_SERVICE_URL_KEY, "http://127.0.0.1:$closedPort").commit()
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        pressPhotoButton(activity)!!.findViewById<View>(R.id.btn_gallery).performClick()
        pickFromGallery(activity, skinImage())

        val upload = uploadResult(activity).requireView()
        // A failed request shows the same not-suitable text as a refused photo.
        assertTrue(AppHarness.visibleTexts(upload).contains(string(R.string.photo_not_suitable)))
        assertTrue(storedScans().isEmpty())
        // A failure costs no photo, so 3 are still left, as on a fresh install.
        assertEquals(3, dashboardFragment(activity).subscribePreferences.planLeftPhotoCount)
        val tryAgain = upload.findViewById<TextView>(R.id.btn_confirm)
        // Both buttons stay enabled after the failure, so the screen can be left or retried.
        assertTrue(tryAgain.isEnabled && upload.findViewById<View>(R.id.btn_cancel).isEnabled)
        assertEquals(string(R.string.try_again), tryAgain.text.toString())
        tryAgain.performClick()
        // After a gallery pick, try again reopens the picker as an ACTION_CHOOSER intent.
        assertEquals(Intent.ACTION_CHOOSER, startedForResult(activity).single().intent.action)
    }

    @Test
    fun savingRefusesAMissingCategoryAnEmptyOrExistingNameAndAddsToAnEarlierResult() {
        val activity = dashboard()
        // Rows are set up through the data view model; io runs each Single off the main thread.
        val data = (activity as DataViewModel.Provider).provideDataViewModel()
        // The id of the front head category, read from the categories table by type.
        val head = categoryId(CategoryEntity.TYPE_HEAD, front = true)
        val earlier = io { data.insertScan(scanEntity(), "{}") }
        // Saves the earlier scan as a result named Left cheek under head, so that name is taken in
        // that category.
        io { data.addNewScanObject(head, "Left cheek", earlier) }
        // A second scan carrying the id insertScan returned; this is the scan the save screen
        // gets.
        val scan = scanEntity().let { it.copy(id = io { data.insertScan(it, "{}") }) }
        (activity as NavigationController.Provider).provideNavigationController()
            .navigate(R.id.screen_save_result, bundleOf("EXTRA_SCAN_ID" to scan))
        AppHarness.idleUntil { AppHarness.topFragment(activity) is SaveResultFragment }
        val save = AppHarness.topFragment(activity)!!.requireView()
        val confirm = save.findViewById<View>(R.id.btn_confirm)
        val dataError = save.findViewById<TextView>(R.id.tv_data_error)

        // Confirming with no category chosen shows choose_category_error.
        confirm.performClick()
        assertTrue(findText(save, string(R.string.choose_category_error)).isShown)
        chooseFromList(save.findViewById(R.id.tv_choose_category), string(R.string.head))
        val name = save.findViewById<TextView>(R.id.tv_save_new)
        // The field is cleared to check the empty-name error.
        name.text = ""
        confirm.performClick()
        assertEquals(string(R.string.new_result_empty_name_error), dataError.text.toString())
        name.text = "Left cheek"
        // A name already used in the chosen category is refused.
        confirm.performClick()
        assertEquals(string(R.string.new_result_exist_name_error), dataError.text.toString())
        // Gives any save that a refused confirm might have started time to finish before the row
        // is checked.
        settle(300)
        // objectId is still 0, so none of the refused confirms saved the scan.
        assertEquals(0L, storedScans().single { it.id == scan.id }.objectId)

        // Added to the earlier result once one is chosen from the list.
        save.findViewById<View>(R.id.rb_add_to_previous).performClick()
        // With add-to-previous selected, confirm needs a choice from tv_add_result_to first.
        confirm.performClick()
        assertEquals(string(R.string.choose_from_list), dataError.text.toString())
        chooseFromList(save.findViewById(R.id.tv_add_result_to), "Left cheek")
        confirm.performClick()
        answerDialog(string(R.string.enjoy_app_text), string(R.string.no))
        answerDialog(string(R.string.enjoy_sorry_text), string(R.string.ok))
        AppHarness.idleUntil { AppHarness.topFragment(activity) is MainFragment }
        val stored = storedScans()
        // Both scans end up with one and the same positive object id, the earlier result's.
        assertTrue(stored.all { it.objectId > 0 } && stored.map { it.objectId }.distinct().size == 1)
    }

    @Test
    fun aLockedScanOpenedFromHomeIsDeletedAfterAsking() {
        val activity = dashboard()
        val data = (activity as DataViewModel.Provider).provideDataViewModel()
        // A temporary row is a locked scan; the home list shows it.
        io { data.insertScan(scanEntity().copy(temporary = true), "{}") }
        val home = AppHarness.topFragment(activity)!!.requireView()
        val list = home.findViewById<RecyclerView>(R.id.rv_last_scanning)
        // Waits until the RecyclerView has laid out the one inserted scan.
        AppHarness.idleUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        val preview = AppHarness.topFragment(activity)!!.requireView()
        // The scan is locked, so subscribe is shown.
        assertTrue(preview.findViewById<View>(R.id.btn_subscribe).isShown)

        preview.findViewById<View>(R.id.iv_delete).performClick()
        // Cancel on the delete question keeps the row.
        answerDialog(string(R.string.delete_question), string(R.string.cancel))
        assertEquals(1, storedScans().size)
        preview.findViewById<View>(R.id.iv_delete).performClick()
        answerDialog(string(R.string.delete_question), string(R.string.confirm))
        // Confirm deletes the row and returns home.
        AppHarness.idleUntil { storedScans().isEmpty() && AppHarness.topFragment(activity) is MainFragment }
    }

    // ---- helpers ----

    private fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

    /** The dashboard at the second start (the first commits the first run); notifications allowed. */
    private fun dashboard(): MainActivity {
        // The first launch commits the first run. Both launches share one application, so prepare
        // resets state only once.
        AppHarness.launch().pause().stop().destroy()
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return AppHarness.launch().get()
    }

    /** Picks a suitable photo from the gallery, confirms its check and its result: the save screen's view. */
    private fun pickAndSave(activity: MainActivity): View {
        pickFromGallery(activity, skinImage())
        uploadResult(activity).requireView().findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        AppHarness.topFragment(activity)!!.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is SaveResultFragment }
        return AppHarness.topFragment(activity)!!.requireView()
    }

    private fun dashboardFragment(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()

    /** Presses the bottom bar's photo button; the photo source dialog it opens, if any. */
    private fun pressPhotoButton(activity: MainActivity): Dialog? {
        // The dialog that was latest before the press, so an older dialog is never taken for the
        // new one.
        val before = ShadowDialog.getLatestDialog()
        dashboardFragment(activity).requireView().findViewById<View>(R.id.iv_take_photo).performClick()
        // One flush runs the click's posted work before the dialog is looked up.
        AppHarness.idleUntil { true }
        // Null when the press opened no new ChoosePhotoDialog that is showing, as when the offline
        // alert comes instead.
        return ShadowDialog.getLatestDialog()?.takeIf { it !== before && it is ChoosePhotoDialog && it.isShowing }
    }

    /** The permission request answered last: a new ask is another request. */
    private var answered: ShadowActivity.PermissionsRequest? = null

    /** Answers the permission the app asks for, as the platform's dialog does; returns its name. */
    private fun answerPermission(activity: Activity, grant: Boolean): String {
        // Compared by identity with answered, so only a request made after the last one answered
        // is taken.
        AppHarness.idleUntil { shadowOf(activity).lastRequestedPermission.let { it != null && it !== answered } }
        val request = shadowOf(activity).lastRequestedPermission!!.also { answered = it }
        val permissions = request.requestedPermissions
        // Granted on the application too, so later permission checks agree with the answer.
        if (grant) shadowOf(activity.application).grantPermissions(*permissions)
        val results = IntArray(permissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Delivers the answer through the activity-result path Activity uses for permission
        // requests, with the platform's extra names, so the app's permission callback runs.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        AppHarness.idleUntil { true }
        // single() fails when the app asks for several permissions at once.
        return permissions.single()
    }

    /** Picks [text] from the drop-down list of [view], as a tap on it does. */
    private fun chooseFromList(view: AutoCompleteTextView, text: String) {
        // The position of the first adapter item whose text equals text; first throws if there is
        // none.
        val position = (0 until view.adapter.count).first { view.adapter.getItem(it).toString() == text }
        view.showDropDown()
        // The popup must be showing before listSelection applies. performCompletion then picks
        // that item as a tap would.
        AppHarness.idleUntil { view.isPopupShowing }
        view.listSelection = position
        view.performCompletion()
        AppHarness.idleUntil { true }
    }

    /** The TextView under [root] that shows [text]. */
    private fun findText(root: View, text: String): TextView {
        // Depth-first: root itself first, then each child in order.
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) {
            // A child without the text throws, and runCatching swallows that so the loop moves on.
            // Because runCatching is inline, a match returns from findText itself.
            runCatching { return findText(root.getChildAt(i), text) }
        }
        // Also what callers catch to tell that a view does not show the text.
        throw AssertionError("no \"$text\" shown")
    }

    /** Taps [button] in the shown dialog with [message]. */
    private fun answerDialog(message: String, button: String) {
        // A dialog is matched by any text in its window, whatever its class.
        AppHarness.idleUntil {
            ShadowDialog.getShownDialogs().any { it.isShowing && runCatching { findText(it.window!!.decorView, message) }.isSuccess }
        }
        // last takes the most recent matching dialog when an older one with the same text is still
        // showing.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && runCatching { findText(it.window!!.decorView, message) }.isSuccess }
        findText(dialog.window!!.decorView, button).performClick()
        AppHarness.idleUntil { true }
    }

    /** Runs [work] of the app's data layer off the main thread (Room refuses the main thread). */
    private fun <T : Any> io(work: () -> Single<T>): T = work().subscribeOn(Schedulers.io()).blockingGet()

    /** A scan as the upload screen makes it, with a photo file of its own. */
    private fun scanEntity(): ScanEntity {
        // A one-byte file named by nanoTime, so every scan has a file of its own.
        val photo = File(context.filesDir, "scan_${System.nanoTime()}.png").apply { writeBytes(ByteArray(1)) }
        // Id 0, as for a row not yet inserted; the tests use the id that insertScan returns.
        return ScanEntity(0, null, null, System.currentTimeMillis(), Uri.fromFile(photo).toString(),
            ScanEntity.RISK_LEVEL_LOW, "Risk assessment: Low risk", false, "{}")
    }

    /**
     * Raw SQL through Room's open helper. getInt fails if no category matches, because moveToFirst
     * then finds no row.
     */
    private fun categoryId(type: Int, front: Boolean): Int =
        AppDatabase.getInstance(context).openHelper.readableDatabase
            .query("SELECT _id FROM categories WHERE type = ? AND is_front = ?", arrayOf<Any>(type, if (front) 1 else 0))
            .use { it.moveToFirst(); it.getInt(0) }

    /** Runs the looper for a while where nothing visible tells that the app's work is done. */
    private fun settle(ms: Long = 1000) {
        // A condition that never holds makes idleUntil run until the timeout and throw, and the
        // error is caught. For example, settle(300) idles the looper for about 300 ms in rounds of
        // 20 ms.
        runCatching { AppHarness.idleUntil(ms) { false } }
    }

    /** Activities started for a result since the last call, leaving out the permission asks. */
    private fun startedForResult(activity: Activity): List<ShadowActivity.IntentForResult> =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .filter { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }.toList()

    /** The user picks [image] in the system picker the app opened. */
    private fun pickFromGallery(activity: MainActivity, image: Uri) {
        // Exactly one picker start must be waiting, and it must be a chooser.
        val chooser = startedForResult(activity).single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The picked image goes back as the result's data URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    /** The upload screen once the service has answered. */
    private fun uploadResult(activity: MainActivity): UploadPhotoFragment {
        AppHarness.idleUntil {
            (AppHarness.topFragment(activity) as? UploadPhotoFragment)?.view?.findViewById<View>(R.id.upload_result_group)?.isShown == true
        }
        // Reached only after upload_result_group shows, which means the service answered.
        return AppHarness.topFragment(activity) as UploadPhotoFragment
    }

    /** A skin-coloured picture, with a dark spot in the centre or flat. */
    private fun skinPicture(spot: Boolean = true): Bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
        // The skin tone fills the whole 200 by 200 bitmap; a flat frame has nothing else on it.
        eraseColor(Color.rgb(224, 172, 140))
        // Pixels 60 to 139 on each axis, an 80 by 80 square in the centre.
        if (spot) for (y in 60 until 140) for (x in 60 until 140) setPixel(x, y, Color.rgb(60, 40, 30))
    }

    /** The picture of a spot as a PNG file. */
    private fun skinImage(): Uri {
        val file = File(context.cacheDir, "picked_${System.nanoTime()}.png")
        // PNG is lossless, so the quality of 100 does not change the pixels.
        FileOutputStream(file).use { skinPicture().compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Ordered by _id, so rows come in insert order; temporary is stored as an integer, with 1
     * meaning true.
     */
    private fun storedScans(): List<StoredScan> =
        AppDatabase.getInstance(context).openHelper.readableDatabase
            .query("SELECT _id, object_id, photo, temporary FROM scans ORDER BY _id").use { c ->
                generateSequence { if (c.moveToNext()) StoredScan(c.getLong(0), c.getLong(1), c.getString(2), c.getInt(3) == 1) else null }.toList()
            }
}
