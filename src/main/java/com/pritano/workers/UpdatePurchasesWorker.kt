/*
 * Asks the injected billing repository to start its data source connections and reports success at
 * once, without waiting for or checking the outcome. The repository is injected from the
 * application component in init.
 */
package com.pritano.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.pritano.AIDoctorApp
import com.pritano.repositories.billing.BillingRepository
import com.pritano.utils.LogUtils
import javax.inject.Inject

class UpdatePurchasesWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    init {
        (applicationContext as AIDoctorApp).appComponent.inject(this)
    }

    @Inject
    lateinit var billingRepository: BillingRepository

    override fun doWork(): Result {
        LogUtils.debug(TAG, "doWork")
        billingRepository.startDataSourceConnections()
        return Result.success()
    }

    companion object {
        const val TAG = "BillingTask"
    }
}
