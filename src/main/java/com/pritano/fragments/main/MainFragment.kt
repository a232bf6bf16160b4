/*
 * Hosts a layout of child fragments and passes its own show and hide changes on to them.
 */
package com.pritano.fragments.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.fragments.base.BaseFragment

class MainFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment's onHiddenChanged is not delivered to its children by the framework, so each
        // child fragment is told manually.
        childFragmentManager.fragments.forEach { it.onHiddenChanged(hidden) }
    }
}
