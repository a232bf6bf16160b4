/*
 * Base for fragments that own a nested navigation stack inside containerResId. Routes that the
 * child controller knows and that are child or activity screens stay inside. Every other route
 * goes to BaseFragment, which looks further up the fragment tree, and so does a back press once
 * the child stack can't pop.
 */
package com.pritano.fragments.base

import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.annotation.IdRes

import com.pritano.navigation.NavigationController

abstract class ContainerFragment : BaseFragment() {

    @get:IdRes
    abstract val containerResId: Int

    /**
     * Lazy, so containerResId is read only on first use, after the subclass is fully constructed.
     */
    protected val childNavController: NavigationController by lazy {
        NavigationController(childFragmentManager, containerResId, this)
    }

    @CallSuper
    override fun navigate(
        @IdRes screenId: Int,
        arguments: Bundle?,
        options: NavigationController.CustomOptions?
    ): Boolean {
        val screenRoute = childNavController.getScreenRoute(screenId)
        if (screenRoute != null) {
            val child = options?.isChild ?: screenRoute.isChild
            // An options.isChild of false still keeps activity routes here, but sends other routes
            // up.
            if (child || screenRoute.isActivity()) {
                return childNavController.navigate(screenId, arguments, options)
            }
        }
        return super.navigate(screenId, arguments, options)
    }

    override fun popBackStack(): Boolean {
        if (!childNavController.popBackStack()) {
            return super.popBackStack()
        }
        return true
    }
}
