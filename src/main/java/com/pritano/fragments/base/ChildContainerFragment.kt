/*
 * Container fragment that hosts one initial child screen in its own child FragmentManager.
 * newInstance stores the NavigationData and the child's arguments in this fragment's arguments.
 * onViewCreated builds the child from the data's fragment class unless a fragment already fills
 * the container. Selection changes go to that initial child, while hide and show apply to whatever
 * fragment the child navigation controller reports as last.
 */
package com.pritano.fragments.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.pritano.R
import com.pritano.navigation.NavigationData

class ChildContainerFragment : ContainerFragment() {

    companion object {

        private const val EXTRA_DATA = "data"
        private const val EXTRA_ARGUMENTS = "arguments"

        /**
         * The caller's arguments become a nested Bundle; NavigationData must be a type that
         * bundleOf accepts, or bundleOf throws.
         */
        fun newInstance(data: NavigationData, arguments: Bundle? = null): ChildContainerFragment {
            return ChildContainerFragment().apply {
                this.arguments = bundleOf(
                    EXTRA_DATA to data,
                    EXTRA_ARGUMENTS to arguments
                )
            }
        }
    }

    /**
     * Set only when this instance creates the child; after a restore it stays null, so selection
     * changes are not forwarded.
     */
    private var singleChildFragment: BaseFragment? = null

    override val containerResId: Int
        get() = R.id.child_fragment_container

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_child_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing or wrongly typed data leaves the container empty. A restored child (and its
        // navigation) is kept.
        val data = arguments?.get(EXTRA_DATA) as? NavigationData
        val arguments = arguments?.get(EXTRA_ARGUMENTS) as? Bundle

        if (data != null && childFragmentManager.findFragmentById(containerResId) == null) {
            if (data.isFragment()) {
                // newInstance() needs a public no-argument constructor. commitAllowingStateLoss
                // lets the commit go through even after state has been saved.
                val fragment = data.fragmentClass!!.newInstance()
                fragment.arguments = arguments
                singleChildFragment = fragment
                childFragmentManager.beginTransaction()
                    .replace(containerResId, fragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun onSelectionChanged(selected: Boolean) {
        super.onSelectionChanged(selected)
        singleChildFragment?.onSelectionChanged(selected)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Passes the container's hidden state on to the top child by hiding or showing it in the
        // child manager; with no child, nothing happens.
        childNavController.getLastFragment()?.let { fragment ->
            childFragmentManager.beginTransaction()
                .run {
                    if (hidden) {
                        hide(fragment)
                    } else {
                        show(fragment)
                    }
                }
                .commitAllowingStateLoss()
        }
    }
}
