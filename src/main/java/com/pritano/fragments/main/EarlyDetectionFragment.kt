/*
 * A static information screen whose only behavior is a read-more button that opens the
 * early-detection FAQ screen.
 */
package com.pritano.fragments.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.fragments.base.BaseFragment

class EarlyDetectionFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_early_detection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The found view is dereferenced directly, so a layout without btn_read_more makes this
        // line throw.
        view.findViewById<View>(R.id.btn_read_more).setOnClickListener {
            navigate(R.id.screen_faq_early_detection)
        }
    }

}
