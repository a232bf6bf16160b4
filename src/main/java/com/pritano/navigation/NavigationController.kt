/*
 * Resolves a screen id to a route and either launches an activity through the host or shows a
 * fragment in one container view of the given FragmentManager. navigate looks up the route, and
 * per-call CustomOptions values override the route's back-stack, container and child flags.
 * Container-child screens are shown or hidden side by side in the container, other container
 * screens are wrapped in ChildContainerFragment, and plain screens are added or replaced directly.
 * Fragments are found by the route's tag, so a screen that is already in the manager is reused
 * rather than rebuilt. Back-stack pops are skipped once the manager's state is saved.
 */
package com.pritano.navigation

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.pritano.fragments.base.BaseFragment
import com.pritano.fragments.base.ChildContainerFragment

class NavigationController(
    private val fm: FragmentManager,
    private val containerViewId: Int,
    private val host: LaunchActivityProvider
) {

    interface Provider {
        fun provideNavigationController(): NavigationController
    }

    /**
     * Returns whether the activity was launched; navigate passes that result straight back to its
     * caller.
     */
    interface LaunchActivityProvider {
        fun launchActivity(activityClass: Class<Activity>, arguments: Bundle?): Boolean
    }

    /**
     * Each flag left null means "use the route's own value" for that flag, so a builder that sets
     * only isChild(true) keeps the route's addToBackStack and isContainer.
     */
    class CustomOptions private constructor(
        val addToBackStack: Boolean?,
        val isContainer: Boolean?,
        val isChild: Boolean?
    ) {
        class Builder {
            private var addToBackStack: Boolean? = null
            private var isContainer: Boolean? = null
            private var isChild: Boolean? = null

            fun addToBackStack(value: Boolean) = apply { addToBackStack = value }
            fun isContainer(value: Boolean) = apply { isContainer = value }
            fun isChild(value: Boolean) = apply { isChild = value }

            fun build() = CustomOptions(addToBackStack, isContainer, isChild)
        }
    }

    fun getScreenRoute(screenId: Int): NavigationData? {
        return NavigationRoutes.instance.findRoute(screenId)
    }

    /**
     * Returns false when no route is registered for the id, or when getFragment yields no
     * BaseFragment; otherwise it returns the launcher's or the transaction's result.
     */
    fun navigate(screenId: Int, arguments: Bundle? = null, options: CustomOptions? = null): Boolean {
        val route = getScreenRoute(screenId) ?: return false
        return if (route.isFragment()) {
            navigateToFragment(route, arguments, options)
        } else {
            navigateToActivity(route, arguments)
        }
    }

    private fun navigateToActivity(route: NavigationData, arguments: Bundle?): Boolean {
        return if (route.isActivity()) {
            // The non-null assertion cannot fail here because isActivity has just checked
            // activityClass.
            host.launchActivity(route.activityClass!!, arguments)
        } else {
            false
        }
    }

    private fun navigateToFragment(route: NavigationData, arguments: Bundle?, config: CustomOptions?): Boolean {
        val targetFragment = getFragment(route, arguments) ?: return false
        val targetTag = route.fragmentTag
        // The elvis order gives the caller's option priority over the route default, for example
        // route addToBackStack=true with options addToBackStack=false gives false.
        val shouldAddToBackStack = config?.addToBackStack ?: route.addToBackStack
        val isContainerScreen = config?.isContainer ?: route.isContainer
        val isChildScreen = config?.isChild ?: route.isChild

        // Child screens switch with a fade; every other screen uses the open transition.
        fun FragmentTransaction.showAnimationTransaction(): FragmentTransaction {
            return if (isChildScreen) {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            } else {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            }
        }

        fun popBackStackUntilFirstEntry() {
            // FragmentManager.popBackStack throws once state is saved, so the clear is skipped in
            // that case and the replace below still runs.
            if (!fm.isStateSaved) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        // One transaction collects all steps of the chosen branch and is committed once at the
        // end.
        val transaction = fm.beginTransaction().showAnimationTransaction()

        when {
            isContainerScreen -> {
                when {
                    isChildScreen -> {
                        val existingFragment = fm.findFragmentByTag(targetTag)
                        // A fragment already added under this tag is only re-shown and told it is
                        // selected again, keeping its state; otherwise a fresh wrapper is added
                        // beside the hidden siblings without a back-stack entry.
                        if (existingFragment != null && existingFragment.isAdded) {
                            hideFragmentsExceptCurrent(targetFragment, transaction)
                            transaction.show(targetFragment)
                            targetFragment.onSelectionChanged(true)
                        } else {
                            hideFragmentsExceptCurrent(targetFragment, transaction)
                            transaction.add(
                                containerViewId,
                                ChildContainerFragment.newInstance(route, arguments),
                                targetTag
                            )
                        }
                    }

                    shouldAddToBackStack -> {
                        // The current top fragment is hidden rather than removed, so popping this
                        // entry shows it again.
                        getTopFragment(false)?.also { transaction.hide(it) }
                        transaction
                            .add(containerViewId, ChildContainerFragment.newInstance(route, arguments), targetTag)
                            .addToBackStack(targetTag)
                    }

                    else -> {
                        // The back stack is emptied before replacing, so this screen becomes the
                        // new root of the container.
                        popBackStackUntilFirstEntry()
                        transaction
                            .replace(containerViewId, targetFragment, targetTag)
                            .show(targetFragment)
                    }
                }
            }

            shouldAddToBackStack -> {
                getTopFragment(false)?.also { transaction.hide(it) }
                // A fragment reused by tag is already added; it is only shown again, but still
                // gets a back-stack entry of its own.
                if (!targetFragment.isAdded) {
                    transaction.add(containerViewId, targetFragment, targetTag)
                    transaction.addToBackStack(targetTag)
                } else {
                    transaction.show(targetFragment)
                    transaction.addToBackStack(targetTag)
                }
            }

            else -> {
                popBackStackUntilFirstEntry()
                transaction
                    .replace(containerViewId, targetFragment, targetTag)
                    .show(targetFragment)
            }
        }

        // The commit goes through even after state is saved, in which case the change may be lost
        // if the activity is restored.
        transaction.commitAllowingStateLoss()
        return true
    }

    private fun hideFragmentsExceptCurrent(
        targetFragment: Fragment,
        transaction: FragmentTransaction
    ) {
        // Every fragment in the manager except the target is hidden, and each BaseFragment among
        // them is first told it is no longer selected.
        fm.fragments
            .filterNot { it == targetFragment }
            .map { fragment ->
                if (fragment is BaseFragment) {
                    fragment.onSelectionChanged(false)
                }
                transaction.hide(fragment)
            }
    }

    private fun getFragment(route: NavigationData, arguments: Bundle?): BaseFragment? {
        // An existing fragment under the same tag is returned as it is, so new arguments are
        // ignored; if it is not a BaseFragment the result is null and navigation fails.
        val existingFragment = fm.findFragmentByTag(route.fragmentTag)
        if (existingFragment != null) {
            return existingFragment as? BaseFragment
        }
        return if (route.isFragment()) {
            route.fragmentClass!!.newInstance().apply { setArguments(arguments) }
        } else {
            null
        }
    }

    fun popBackStack(): Boolean {
        // Returns false without popping when the stack is empty or state is saved.
        return if (fm.backStackEntryCount > 0 && !fm.isStateSaved) {
            fm.popBackStack()
            true
        } else {
            false
        }
    }

    fun popBackStack(count: Int): Boolean {
        if (fm.backStackEntryCount >= count && !fm.isStateSaved) {
            // With 5 entries and count 2, the entry at index 3 is found by name and popped
            // inclusively, removing entries 3 and 4.
            fm.popBackStack(
                fm.getBackStackEntryAt(
                    (fm.backStackEntryCount) - count
                )?.name, FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            return true
        } else {
            return false
        }
    }

    /**
     * Takes the first visible fragment in the manager and, by default, descends through visible
     * child fragments to the deepest one; it returns null if that first visible fragment is not a
     * BaseFragment.
     */
    fun getTopFragment(searchInChild: Boolean = true): BaseFragment? {
        var topFragment = fm.fragments.firstOrNull {
            it.isVisible
        } as? BaseFragment ?: return null

        if (searchInChild) {
            topFragment = recursiveGetTopChildFragment(topFragment)
        }
        return topFragment
    }

    fun getLastFragment(): BaseFragment? {
        // This is the last fragment in the manager's list, whether visible or not, and it is null
        // when that fragment is not a BaseFragment.
        return fm.fragments.lastOrNull() as? BaseFragment
    }

    /**
     * Recursion stops at the first level whose first visible child is missing or is not a
     * BaseFragment.
     */
    private fun recursiveGetTopChildFragment(baseFragment: BaseFragment): BaseFragment {
        val childFragment = baseFragment.childFragmentManager.fragments.firstOrNull {
            it.isVisible
        } as? BaseFragment
        return if (childFragment != null) {
            recursiveGetTopChildFragment(childFragment)
        } else {
            baseFragment
        }
    }

    fun getBackStackEntryCount(): Int {
        return fm.backStackEntryCount
    }
}
