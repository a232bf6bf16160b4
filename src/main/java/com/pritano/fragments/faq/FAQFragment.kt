/*
 * Lists the FAQ topics and routes a tap on each one to its screen. The fixed faqItems list sets
 * the row order, and the click listener picks the destination by comparing the tapped item's title
 * resource id. Four topics have their own screens. Every other item goes to the shared details
 * screen with its title and text ids in the arguments.
 */
package com.pritano.fragments.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.FAQRecyclerViewAdapter
import com.pritano.decorations.ExtraItemDecoration
import com.pritano.fragments.base.BaseFragment

class FAQFragment : BaseFragment() {

    /**
     * Each entry given only a title has its own branch in the click listener below, so only
     * entries 1 to 5, which carry a text id, reach the details screen.
     */
    private val faqItems = listOf(
            FAQRecyclerViewAdapter.Item(R.string.faq_item_early_detection),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_1, R.string.faq_text_1),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_2, R.string.faq_text_2),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_3, R.string.faq_text_3),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_4, R.string.faq_text_4),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_5, R.string.faq_text_5),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_how_to_use),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_how_to_take_photo),
            FAQRecyclerViewAdapter.Item(R.string.faq_item_how_to_save_results)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            layoutInflater.inflate(R.layout.fragment_faq, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = FAQRecyclerViewAdapter(requireContext(), faqItems).apply {
            setListItemClickListener { item, _ ->
                when (item.titleResId) {
                    R.string.faq_item_early_detection -> {
                        navigate(R.id.screen_faq_early_detection)
                    }
                    R.string.faq_item_how_to_save_results -> {
                        // Only this branch passes custom options, built with isChild(false) and
                        // addToBackStack(true).
                        val customOptions = getOptionsBuilder()
                                .isChild(false)
                                .addToBackStack(true)
                                .build()

                        navigate(R.id.screen_how_to_save_result, options = customOptions)
                    }
                    R.string.faq_item_how_to_take_photo -> navigate(R.id.screen_how_to_take_photo)
                    R.string.faq_item_how_to_use -> navigate(R.id.screen_how_to_use)
                    else -> {
                        // The keys match those FAQDetailsFragment reads; for example, a tap on
                        // faq_item_2 sends faq_item_2 and faq_text_2.
                        val bundle = bundleOf(
                                "EXTRA_TITLE" to item.titleResId,
                                "EXTRA_TEXT" to item.textResId
                        )

                        navigate(R.id.screen_faq_details, bundle)
                    }
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.rv_faq).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The list passes no nested-scroll events to its parent.
            isNestedScrollingEnabled = false
            // this.adapter is the RecyclerView's property, and the bare adapter is the local value
            // built above.
            this.adapter = adapter
            addItemDecoration(ExtraItemDecoration.Builder(requireContext()).sizeInDp(10f).build(), 0)
        }
    }
}
