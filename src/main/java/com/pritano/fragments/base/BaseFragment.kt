/*
 * Base fragment that reaches navigation, view models and permissions through its host. On attach
 * it casts the context to optional provider interfaces. The view-model getters throw if the host
 * lacks a provider, while navigation calls just return false. Navigation sends child routes to the
 * nearest enclosing ContainerFragment and starts activity routes itself. Anything else falls back
 * to the host's NavigationController, which shows a toast on failure. Rx subscriptions added to
 * compositeDisposable are cleared in onDestroy.
 */
package com.pritano.fragments.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import com.pritano.AIDoctorApp
import com.pritano.di.ApplicationComponent
import com.pritano.dialogs.CustomToast
import com.pritano.entities.Permission
import com.pritano.helpers.RxPermission
import com.pritano.helpers.RxPermission.PermissionResult
import com.pritano.models.BillingViewModel
import com.pritano.models.DataViewModel
import com.pritano.navigation.NavigationController
import com.pritano.navigation.NavigationController.LaunchActivityProvider

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment(), LaunchActivityProvider {

    private var navControllerProvider: NavigationController.Provider? = null
    private var dataViewModelProvider: DataViewModel.Provider? = null
    private var billingViewModelProvider: BillingViewModel.Provider? = null
    /**
     * Created on first use; clear() in onDestroy disposes the added subscriptions but leaves the
     * container usable for new ones.
     */
    val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Lazy, so requireContext() runs only on the first permission call, which must come while the
     * fragment is attached.
     */
    private val permission: RxPermission by lazy { RxPermission(requireContext()) }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each safe cast yields null when the host doesn't implement that provider, so a host may
        // offer any subset of them.
        navControllerProvider = context as? NavigationController.Provider
        dataViewModelProvider = context as? DataViewModel.Provider
        billingViewModelProvider = context as? BillingViewModel.Provider
    }

    @CallSuper
    override fun onDetach() {
        navControllerProvider = null
        super.onDetach()
    }

    @CallSuper
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Throws if the fragment is detached (requireContext) or if the application object isn't
     * AIDoctorApp.
     */
    protected val applicationComponent: ApplicationComponent
        get() = (requireContext().applicationContext as AIDoctorApp).appComponent

    protected val dataViewModel: DataViewModel
        get() {
            return dataViewModelProvider?.provideDataViewModel()
                ?: throw IllegalStateException("dataViewModel is null")
        }

    protected val billingViewModel: BillingViewModel
        get() {
            return billingViewModelProvider?.provideBillingViewModel()
                ?: throw IllegalStateException("billingViewModel is null")
        }

    private val navController: NavigationController?
        get() {
            return navControllerProvider?.provideNavigationController()
        }

    /**
     * Walks up parentFragment links and returns the first ContainerFragment, or null once the top
     * of the fragment tree is passed.
     */
    private fun recursiveFindParentContainer(fragment: Fragment?): ContainerFragment? {
        fragment ?: return null
        return if (fragment is ContainerFragment) {
            fragment
        } else {
            recursiveFindParentContainer(fragment.parentFragment)
        }
    }

    /**
     * Starts from the parent, so a ContainerFragment calling this skips itself and finds the next
     * container up rather than recursing into its own navigate or popBackStack.
     */
    private fun findParentContainerFragment(): ContainerFragment? {
        return recursiveFindParentContainer(parentFragment)
    }

    open fun onSelectionChanged(selected: Boolean) {

    }

    @CallSuper
    protected fun getOptionsBuilder(): NavigationController.CustomOptions.Builder {
        return NavigationController.CustomOptions.Builder()
    }

    @CallSuper
    open fun navigate(
        @IdRes screenId: Int,
        arguments: Bundle? = null,
        options: NavigationController.CustomOptions? = null
    ): Boolean {
        // An unknown screen or a missing host controller returns false here, without the failure
        // toast.
        val screenRoute = navController?.getScreenRoute(screenId) ?: return false
        // An explicit options.isChild overrides the route's own flag: for example, a child route
        // with isChild=false in options is not sent to the enclosing container.
        val child = options?.isChild ?: screenRoute.isChild
        if (child) {
            // With no enclosing container, a child route falls through to the host controller
            // below.
            findParentContainerFragment()?.let {
                return it.navigate(screenId, arguments, options)
            }
        } else if (screenRoute.isActivity()) {
            // Activity routes are expected to carry an activityClass; if launchActivity returns
            // false, the host controller is tried next.
            if (launchActivity(screenRoute.activityClass!!, arguments)) {
                return true
            }
        }
        val success = navController?.navigate(screenId, arguments, options) ?: false
        if (!success) {
            // getResourceName throws if screenId is not a valid resource id.
            CustomToast.show("navigation to: ${requireContext().resources.getResourceName(screenId)} failed")
        }
        return success
    }

    @CallSuper
    protected fun parentNavigate(
        @IdRes screenId: Int,
        arguments: Bundle? = null,
        options: NavigationController.CustomOptions? = null
    ): Boolean {
        // Runs the parent's navigate, so a parent that overrides it (such as ContainerFragment)
        // decides the routing; returns false when the parent isn't a BaseFragment.
        return (parentFragment as? BaseFragment)?.navigate(
            screenId, arguments, options
        ) ?: false
    }

    @CallSuper
    open fun popBackStack(): Boolean {
        // Inside a container, the container's back stack is popped instead of the host's.
        findParentContainerFragment()?.let {
            return it.popBackStack()
        }
        return navController?.popBackStack() ?: false
    }

    @CallSuper
    open fun popBackStack(count: Int): Boolean {
        // Unlike popBackStack(), this goes straight to the host controller and skips any enclosing
        // container.
        return navController?.popBackStack(count) ?: false
    }

    @CallSuper
    open fun getBackStackEntryCount(): Int {
        return navController?.getBackStackEntryCount() ?: 0
    }

    @JvmSuppressWildcards
    override fun launchActivity(activityClass: Class<Activity>, arguments: Bundle?): Boolean {
        // Arguments travel as one nested Bundle under EXTRA_ARGUMENTS. A positive
        // EXTRA_REQUEST_CODE inside them selects startActivityForResult: 5 expects a result, while
        // 0 or a missing value does a plain start.
        val intent = Intent(requireContext(), activityClass)
        intent.putExtra("EXTRA_ARGUMENTS", arguments)
        val requestCode = arguments?.getInt("EXTRA_REQUEST_CODE", 0) ?: 0
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }
        return true
    }

    @CallSuper
    fun askPermission(
        perm: Permission,
        rationaleTextId: Int
    ): Single<PermissionResult> {
        return permission.check(perm, rationaleTextId)
    }

    @CallSuper
    fun isGrantedPermission(perm: Permission): Boolean {
        return permission.isGranted(perm)
    }

    private fun getReadExternalStoragePermission(): Permission {
        // Android 13 (API 33) and later use READ_MEDIA_IMAGES; earlier versions use the general
        // storage permission.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Permission.READ_MEDIA_IMAGES
        } else {
            Permission.READ_EXTERNAL_STORAGE
        }
    }

    @CallSuper
    fun isGrantedReadExternalStoragePermission(): Boolean {
        return isGrantedPermission(getReadExternalStoragePermission())
    }

    @CallSuper
    fun askReadExternalStoragePermission(
        rationaleTextId: Int
    ): Single<PermissionResult> {
        return askPermission(getReadExternalStoragePermission(), rationaleTextId)
    }
}
