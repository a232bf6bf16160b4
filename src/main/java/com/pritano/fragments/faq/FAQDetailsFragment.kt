/*
 * Shows one FAQ entry whose title and body are string resource ids read from the fragment
 * arguments, with a toolbar back button that pops the back stack.
 */
package com.pritano.fragments.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritano.R
import com.pritano.fragments.base.BaseFragment

class FAQDetailsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            layoutInflater.inflate(R.layout.fragment_faq_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.faq)

        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener {
            popBackStack()
        }

        // getInt's default covers a missing key and the elvis covers a null arguments bundle, so
        // either way the app name string is shown; FAQFragment sends both keys.
        val titleResId = getArguments()?.getInt("EXTRA_TITLE", R.string.app_name)
                ?: R.string.app_name
        val textResId = getArguments()?.getInt("EXTRA_TEXT", R.string.app_name)
                ?: R.string.app_name

        view.findViewById<TextView>(R.id.tv_title).setText(titleResId)
        view.findViewById<TextView>(R.id.tv_text).setText(textResId)
    }
}
