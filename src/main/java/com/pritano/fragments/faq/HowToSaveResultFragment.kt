/*
 * Shows the static how-to-save-result page from its layout; its only behaviour is the toolbar back
 * button, which pops the back stack.
 */
package com.pritano.fragments.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.fragments.base.BaseFragment

class HowToSaveResultFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            layoutInflater.inflate(R.layout.fragment_how_to_save_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener {
            popBackStack()
        }
    }
}
