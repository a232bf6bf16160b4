/*
 * Feeds purchases into the billing code the way Play Billing would, either by calling the
 * PurchasesUpdatedListener the app registered or by driving PurchaseManager directly. It then
 * checks the resulting database rows, toasts, scheduled work and profile rows. The view model's,
 * repository's and manager's private members are reached by reflection, so renaming those fields
 * breaks these tests without a compile error. Database calls go through offMain, because the app
 * keeps that work off the main thread. Waits on toasts and log lines take the place of callbacks
 * the test cannot observe.
 */
package com.pritano.billing

import android.util.Base64
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.pritano.activities.MainActivity
import com.pritano.billing.entities.BillingProductDetails
import com.pritano.billing.entities.toBillingPurchase
import com.pritano.models.BillingViewModel
import com.pritano.profile.Steps
import com.pritano.profile.Steps.openProfile
import com.pritano.profile.Steps.pass
import com.pritano.profile.Steps.rowValue
import com.pritano.profile.Steps.toDashboard
import com.pritano.repositories.billing.PurchaseManager
import com.pritano.repositories.db.BillingDao
import com.pritano.testing.AppHarness
import com.pritano.utils.StringUtils
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    @Test
    fun aPurchaseWhoseSignatureDoesNotMatchIsRefusedAndNothingGranted() {
        val activity = toDashboard().get()
        // Only this purchase carries a signature, and it comes from foreignSignature. The other
        // tests leave it empty and hand the purchase to PurchaseManager themselves.
        val purchase = purchase("week", "GPA.0001", System.currentTimeMillis(), acknowledged = false, signature = foreignSignature())

        // As Play would hand a completed purchase to the listener the app registered
        billingListener(activity).onPurchasesUpdated(ok(), listOf(purchase))
        // A refusal leaves no toast or row to wait on, so the test waits for BillingRepository's
        // log line, then calls pass(500) before checking that nothing was granted.
        AppHarness.idleUntil { ShadowLog.getLogsForTag("BillingRepository").any { it.msg.startsWith("handle incorrect purchase") } }
        pass(500)

        // The info query runs on Schedulers.io while blockingGet waits on the test thread; "empty"
        // is the answer expected when no purchase was recorded.
        assertEquals("empty", viewModel(activity).getPurchasesInfo().subscribeOn(Schedulers.io()).blockingGet())
        assertNull(ShadowToast.getTextOfLatestToast())
        val profile = openProfile(activity)
        assertEquals("Free plan", rowValue(profile, "Plan"))
        // Plan and photo count stay at the free plan's values, the same "3" PaywallTest raises to
        // "4" with a rewarded ad.
        assertEquals("3", rowValue(profile, "Photos left"))
        assertNull(profile.subscribePreferences.lastSubscriptionProductId)
    }

    @Test
    fun anExpiredSubscriptionIsReset() {
        val activity = toDashboard().get()
        val manager = purchaseManager(activity)
        // A week subscription bought eight days ago, applied then (it renewed once: expiry in six days)
        val bought = purchase("week", "GPA.0002", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8), acknowledged = true)
            .toBillingPurchase()!!
        // Product details are saved before the purchase is applied, because the period (P1W, 7
        // days) sets the expiry, as the zero-period test shows.
        offMain {
            manager.saveProductDetails(listOf(product("week", "P1W")))
            manager.savePurchases(listOf(bought))
            manager.applySubscriptionPurchase(bought)
        }
        AppHarness.idleUntil { ShadowToast.getTextOfLatestToast() == "Purchase restored: Weekly plan, 10 photos available." }
        val expiry = offMain { billingDao(manager).getPurchaseByOrderId("GPA.0002")!!.expireDate }
        // Worked number: the week bought 8 days ago expired 1 day ago after one period of 7 days,
        // so a second period is counted, and the expiry is purchaseTime plus 14 days, 6 days from
        // now.
        assertEquals(bought.purchaseTime + TimeUnit.DAYS.toMillis(14), expiry)
        // The purchases update is planned for two seconds after the expiry
        val update = WorkManager.getInstance(AppHarness.context).getWorkInfosByTag("BillingTask").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, update.state)

        // Six days later Play no longer lists it: the next (empty) answer resets it
        offMain { billingDao(manager).setAppliedPurchaseByOrderId("GPA.0002", System.currentTimeMillis() - 1000) }
        billingListener(activity).onPurchasesUpdated(ok(), emptyList())
        AppHarness.idleUntil { ShadowToast.getTextOfLatestToast() == "Your subscription has expired: Weekly plan." }
        val profile = openProfile(activity)
        assertNull(profile.subscribePreferences.lastSubscriptionProductId)
        // After the reset the purchase row is marked finished and the week product's canPurchase
        // is true again.
        offMain {
            assertTrue(billingDao(manager).getPurchaseByOrderId("GPA.0002")!!.finished)
            assertTrue(billingDao(manager).getProductDetails("week")!!.canPurchase)
        }
    }

    @Test
    fun aZeroBillingPeriodLeavesTheExpiryAtThePurchaseTime() {
        val activity = toDashboard().get()
        val manager = purchaseManager(activity)
        val bought = purchase("week", "GPA.0003", System.currentTimeMillis() - 1000, acknowledged = true).toBillingPurchase()!!
        // A period that doesn't parse counts 0 days; applying must still end
        offMain {
            // An empty period parses to 0 days, so the expiry stays at purchaseTime even though
            // that is already 1 s in the past; offMain's time limit turns a hang in applying into
            // a failure.
            manager.saveProductDetails(listOf(product("week", "")))
            manager.savePurchases(listOf(bought))
            manager.applySubscriptionPurchase(bought)
        }
        offMain {
            val row = billingDao(manager).getPurchaseByOrderId("GPA.0003")!!
            assertTrue(row.applied)
            assertEquals(bought.purchaseTime, row.expireDate)
        }
    }

    @Test
    fun billingPeriodsWithSeveralDigits() {
        // The expected values count a year as 365, a month as 31 and a week as 7 days: P12M is 12
        // × 31 = 372, and P1Y2M3W4D is 365 + 62 + 21 + 4 = 452.
        assertEquals(372, StringUtils.parseBillingPeriod("P12M"))
        assertEquals(10, StringUtils.parseBillingPeriod("P10D"))
        assertEquals(14, StringUtils.parseBillingPeriod("P14D"))
        assertEquals(365 + 2 * 31 + 3 * 7 + 4, StringUtils.parseBillingPeriod("P1Y2M3W4D"))
        assertEquals(0, StringUtils.parseBillingPeriod(""))
    }

    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    /** A purchase as Play Billing hands it over: its JSON and a signature. */
    private fun purchase(product: String, orderId: String, time: Long, acknowledged: Boolean, signature: String = "") = Purchase(
        """{"orderId":"$orderId","packageName":"com.pritano","productId":"$product","purchaseTime":$time,""" +
            """"purchaseState":0,"purchaseToken":"token-$orderId","autoRenewing":true,"acknowledged":$acknowledged}""",
        signature
    )

    /** An RSA-2048-sized signature made with some other key than the app's. */
    private fun foreignSignature() = Base64.encodeToString(ByteArray(256).also { Random(1).nextBytes(it) }, Base64.NO_WRAP)

    /**
     * Only the id and billing period matter to these tests; the other arguments are fixed.
     */
    private fun product(id: String, period: String) = BillingProductDetails(id, "Week", "", 4_990_000, "USD", "", period)

    private fun viewModel(activity: MainActivity): BillingViewModel = activity.provideBillingViewModel()

    /** The app's billing client wrapper, the PurchasesUpdatedListener it registered with Play Billing. */
    private fun billingListener(activity: MainActivity) = field(field(viewModel(activity), "repository"), "billingClient") as PurchasesUpdatedListener

    private fun purchaseManager(activity: MainActivity) = field(field(viewModel(activity), "repository"), "purchaseManager") as PurchaseManager

    /**
     * billingDao is a Kotlin lazy property, so its backing field, named billingDao$delegate, holds
     * the Lazy; reading value creates the DAO if it was not created yet.
     */
    private fun billingDao(manager: PurchaseManager) = (field(manager, "billingDao\$delegate") as Lazy<*>).value as BillingDao

    /**
     * getDeclaredField sees only fields declared on the owner's own class, so a field declared in
     * a superclass throws NoSuchFieldException.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** Database work runs off the main thread, as the app runs it; a hang fails after 10 s. */
    private fun <T> offMain(work: () -> T): T {
        // Each call gets a fresh single thread, so database work never runs on the main thread the
        // harness keeps idling.
        val executor = Executors.newSingleThreadExecutor()
        try {
            val result = executor.submit(Callable { work() })
            // Polling through idleUntil keeps the main looper running while the work proceeds, so
            // anything the work posts back to the main thread can complete.
            AppHarness.idleUntil(10_000) { result.isDone }
            // get rethrows a failure inside work wrapped in ExecutionException, so an assertion
            // that fails inside offMain still fails the test.
            return result.get()
        } finally {
            // shutdownNow interrupts the thread when the wait gave up, so a hung task does not
            // keep the thread running.
            executor.shutdownNow()
        }
    }
}
