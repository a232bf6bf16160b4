/*
 * Runs the app's main screen. On a fresh start it lays a splash view over the fragment container,
 * then moves to onboarding or the dashboard once the splash reports completion. Fragments get the
 * lazily built navigation controller and view models through the provider interfaces. It also
 * turns subscription changes into long toasts, stores the messaging token, passes the installation
 * id to the ad layer, and switches analytics on or off from the ad-tracking setting. A
 * notification dialog opens when an intent carries a nonzero notification id, and Rx subscriptions
 * are tied to compositeDisposable.
 */
package com.pritano.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.pritano.R
import com.pritano.ad.Advertisement
import com.pritano.dialogs.CustomToast
import com.pritano.dialogs.NotificationEventDialog
import com.pritano.entities.ProductId
import com.pritano.models.BillingViewModel
import com.pritano.models.DataViewModel
import com.pritano.navigation.NavigationController
import com.pritano.preferences.SubscribePreferences
import com.pritano.preferences.UserPreferences
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.Analytics
import com.pritano.utils.LogUtils
import com.pritano.views.SplashView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import io.reactivex.Single
import javax.inject.Inject

class MainActivity : BaseActivity(),
		SplashView.CompleteListener,
		DataViewModel.Provider,
		BillingViewModel.Provider,
		NavigationController.Provider,
		NavigationController.LaunchActivityProvider {

	@Inject
	lateinit var advertisement: Advertisement
	@Inject
	lateinit var analytics: Analytics
	@Inject
	lateinit var userPreferences: UserPreferences
	@Inject
	lateinit var subscribePreferences: SubscribePreferences
	@Inject
	lateinit var modelFactory: ViewModelProvider.Factory

	private val navController by lazy {
		NavigationController(supportFragmentManager, R.id.fragment_container, this)
	}
	private val dataViewModel by lazy {
		ViewModelProvider(this, modelFactory).get(DataViewModel::class.java)
	}
	private val billingViewModel by lazy {
		ViewModelProvider(this, modelFactory).get(BillingViewModel::class.java)
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		showAppNotificationEventIfNeeded(intent, "onNewIntent")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection comes before super.onCreate because fragments restored there may ask the
		// providers for view models, and those need modelFactory.
		applicationComponent.inject(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		// On recreation the fragment manager restores the screens, so the splash and the
		// subscription listener are not set up again.
		if (savedInstanceState != null) {
			return
		}
		val splashView = SplashView(this)
		splashView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		findViewById<ViewGroup>(R.id.fragment_container).addView(splashView)
		splashView.setCompleteListener(this)
		splashView.start()

		// Each emission pairs a product id with a number. An unknown id is dropped. A positive
		// number gives "completed" for a non-subscription product or after a subscribe launch, and
		// "restored" otherwise. Zero or below gives "expired".
		subscribePreferences.changeSubscriptionListener
				.compose(RxTransformers.io())
				.doOnNext { (first, second) ->
					val productId = ProductId.fromId(first) ?: return@doOnNext
					val title = getString(ProductId.getTitleResId(productId.id))
					val message = if (second > 0) {
						if (subscribePreferences.wasSubscribeLaunched() || !productId.isSubscription) {
							getString(R.string.purchase_completed, title, second)
						} else {
							getString(R.string.purchase_restored, title, second)
						}
					} else {
						getString(R.string.subscription_expired, title)
					}
					CustomToast.show(message, Toast.LENGTH_LONG)
				}
				.subscribe()
				.addTo(compositeDisposable)
	}

	override fun onStart() {
		super.onStart()
		// This runs on every start, including after recreation, unlike the setup in onCreate.
		dataViewModel.initialize(this)
		initFirebaseCloudMessaging()
		printFirebaseAppId()
	}

	private fun initFirebaseCloudMessaging() {
		Firebase.messaging.token.addOnCompleteListener { task ->
			if (!task.isSuccessful) {
				LogUtils.error(TAG, "Fetching FCM registration token failed", task.exception)
			} else {
				userPreferences.setFCMToken(task.result as String)
				LogUtils.debug(TAG, "Fetching FCM registration token success")
			}
		}
	}

	private fun printFirebaseAppId() {
		FirebaseInstallations.getInstance().id
				.addOnCompleteListener { task ->
					if (task.isSuccessful) {
						LogUtils.debug(TAG, "InAppMessaging Id: " + task.result as String)
						advertisement.setDynamicUserId(task.result as String)
					} else {
						LogUtils.error(TAG, "InAppMessaging get id failed", task.exception)
					}
				}
		// getAdvertisingIdInfo must not run on the main thread, so it is wrapped in a Single. The
		// empty error consumer keeps a failure, already logged, from going unhandled.
		Single.fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(this) }
				.compose(RxTransformers.io())
				.doOnError { e -> LogUtils.error(TAG, "getAdvertisingIdInfo", e) }
				.subscribe({ adInfo ->
					LogUtils.debug(TAG, "Ad Client Id: " + adInfo.id + ", isLimitAdTrackingEnabled: " + adInfo.isLimitAdTrackingEnabled)
					// When the user limits ad tracking, analytics collection is turned off.
					analytics.setAnalyticsCollectionEnabled(!adInfo.isLimitAdTrackingEnabled)
				}, {})
				.addTo(compositeDisposable)
	}

	override fun onSplashComplete() {
		// The first-run flag is committed only if navigation to onboarding succeeds. Otherwise the
		// dashboard opens, and only that path checks the launch intent for a notification.
		if (userPreferences.isFirstRun && navController.navigate(R.id.screen_onboarding1)) {
			userPreferences.commitFirstRun()
		} else {
			navController.navigate(R.id.screen_dashboard)
			showAppNotificationEventIfNeeded(intent, "onSplashComplete")
		}
	}

	override fun provideDataViewModel(): DataViewModel {
		return dataViewModel
	}

	override fun provideBillingViewModel(): BillingViewModel {
		return billingViewModel
	}

	override fun provideNavigationController(): NavigationController {
		return navController
	}

	override fun launchActivity(activityClass: Class<Activity>, arguments: Bundle?): Boolean {
		val intent = Intent(this, activityClass)
		intent.putExtra("EXTRA_ARGUMENTS", arguments)
		// Missing arguments or a code of zero or below start the activity plainly. A code of 5,
		// for example, starts it for a result with request code 5.
		val requestCode = arguments?.getInt("EXTRA_REQUEST_CODE", 0) ?: 0
		if (requestCode > 0) {
			startActivityForResult(intent, requestCode)
		} else {
			startActivity(intent)
		}
		return true
	}

	override fun onBackPressed() {
		val topFragment = navController.getTopFragment()
		// The system back handling runs only when a top fragment exists and cannot pop its own
		// back stack. With no top fragment, the press does nothing.
		if (topFragment != null && !topFragment.popBackStack()) {
			super.onBackPressed()
		}
	}

	private fun showAppNotificationEventIfNeeded(intent: Intent?, origin: String) {
		// An id of 0, whether from a missing extra or a null intent, means there is no
		// notification to show.
		val id = intent?.getLongExtra("EXTRA_NOTIFICATION_ID", 0L) ?: 0L
		LogUtils.debug(TAG, "showAppNotificationEventIfNeeded id=$id, origin: $origin")
		if (id == 0L) {
			return
		}
		dataViewModel.getNotification(id)
				.compose(RxTransformers.io())
				.doOnError { e -> LogUtils.error(TAG, "getNotification[$id]", e) }
				.subscribe({ it?.orNull()?.apply {
					NotificationEventDialog(this@MainActivity, title, message, plannedDate).show()
				}}, {})
				.addTo(compositeDisposable)
	}

	companion object {
		const val TAG = "MainActivity"
	}
}
