/*
 * Holds one screen's route: its id, either a fragment or an activity class, and the default
 * back-stack, container and child flags. The Builder starts with both classes null and every flag
 * false. NavigationController checks the fragment class first, so a route that has both classes
 * set is treated as a fragment.
 */
package com.pritano.navigation

import android.app.Activity

import com.pritano.fragments.base.BaseFragment

import java.io.Serializable

data class NavigationData(
    val screenId: Int,
    val fragmentClass: Class<BaseFragment>?,
    val activityClass: Class<Activity>?,
    val addToBackStack: Boolean,
    val isContainer: Boolean,
    val isChild: Boolean
) : Serializable {
    class Builder(private val screenId: Int) {
        private var fragmentClass: Class<BaseFragment>? = null
        private var activityClass: Class<Activity>? = null
        private var addToBackStack: Boolean = false
        private var isContainer: Boolean = false
        private var isChild: Boolean = false

        fun setFragmentClass(cl: Class<BaseFragment>) = apply { fragmentClass = cl }
        fun setActivityClass(cl: Class<Activity>) = apply { activityClass = cl }
        fun addToBackStack(value: Boolean) = apply { addToBackStack = value }
        fun setIsChild(value: Boolean) = apply { isChild = value }
        fun setIsContainer(value: Boolean) = apply { isContainer = value }
        fun build() = NavigationData(screenId, fragmentClass, activityClass, addToBackStack, isContainer, isChild)
    }

    fun isActivity() = activityClass != null
    fun isFragment() = fragmentClass != null
    /**
     * The tag is the id as a string, for example screen 42 gets tag "42", so each screen id maps
     * to at most one tagged fragment in a manager.
     */
    val fragmentTag
        get() = screenId.toString()
}
