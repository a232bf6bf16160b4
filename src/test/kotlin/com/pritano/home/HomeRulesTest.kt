/*
 * Checks the home rules below the screens: statistics counts and the deletion of a result,
 * straight through the view model with scans stored by HomeSteps. Writes are run on the io
 * scheduler and blocked on, so each one has finished before the next read.
 */
package com.pritano.home

import android.net.Uri
import com.pritano.entities.CategoryEntity
import com.pritano.entities.ScanEntity
import com.pritano.entities.StatisticEntity
import com.pritano.testing.AppHarness
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {

    @Test
    fun statisticsCountEveryScanAndOnlyLowRiskOnesAsWithoutProblems() {
        val activity = AppHarness.launch().get()
        val model = HomeSteps.model(activity)
        // A new install has no scans, so every counter starts at 0.
        assertEquals(StatisticEntity(0, 0, 0), HomeSteps.value(model.getStatistic()))

        val arm = HomeSteps.categoryId(activity, CategoryEntity.TYPE_LEFT_ARM, true)
        HomeSteps.storeScan(activity, arm, "Wrist", ScanEntity.RISK_LEVEL_LOW)
        HomeSteps.storeScan(activity, arm, "Elbow", ScanEntity.RISK_LEVEL_MEDIUM)
        HomeSteps.storeScan(activity, arm, "Shoulder", ScanEntity.RISK_LEVEL_HIGH)
        // Low, medium and high risk give (3, 1, 2): every scan is counted, only the low one is
        // without problems, and the medium one joins the high one in the third count.
        assertEquals(StatisticEntity(3, 1, 2), HomeSteps.value(model.getStatistic()))
    }

    @Test
    fun deletingAResultRemovesAllItsScansAndPhotosAndNothingElse() {
        val activity = AppHarness.launch().get()
        val model = HomeSteps.model(activity)
        val leg = HomeSteps.categoryId(activity, CategoryEntity.TYPE_RIGHT_LEG, false)
        HomeSteps.storeScan(activity, leg, "Calf", ScanEntity.RISK_LEVEL_LOW)
        HomeSteps.storeScan(activity, leg, "Knee", ScanEntity.RISK_LEVEL_LOW)
        // The calf's result id is read back by name, because storeScan returns the scan id, not
        // the result's.
        val calf = HomeSteps.value(model.getScanObjectsWithLastScan(leg)).first { it.name == "Calf" }.id
        // A second photo of the calf, added to the earlier result
        HomeSteps.storeScan(activity, leg, "Calf", ScanEntity.RISK_LEVEL_HIGH, addTo = calf)
        val calfPhotos = HomeSteps.value(model.getScans(calf)).map { File(Uri.parse(it.photoUri).path!!) }
        // The second storeScan added to the calf's result, so it now holds two scans, each with
        // its own photo file.
        assertEquals(2, calfPhotos.size)

        // The delete reports true when it removed a result.
        assertTrue(model.deleteScanObject(calf).subscribeOn(Schedulers.io()).blockingGet())
        assertTrue(HomeSteps.value(model.getScans(calf)).isEmpty())
        assertTrue(calfPhotos.none { it.exists() })
        val left = HomeSteps.value(model.getScanObjectsWithLastScan(leg))
        assertEquals(listOf("Knee"), left.map { it.name })
        // The knee's photo survives, so deletion touches only the chosen result's files.
        assertTrue(File(Uri.parse(left[0].lastScan!!.photoUri).path!!).exists())
        // Only the low-risk knee scan is left, giving (1, 1, 0).
        assertEquals(StatisticEntity(1, 1, 0), HomeSteps.value(model.getStatistic()))
        // Already gone: nothing more is deleted
        assertFalse(model.deleteScanObject(calf).subscribeOn(Schedulers.io()).blockingGet())
    }
}
