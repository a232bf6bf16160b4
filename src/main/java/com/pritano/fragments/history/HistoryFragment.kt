/*
 * Shows the user's scan history as a two-column grid of categories, for the front or back side of
 * a body figure. Categories come from a LiveData that is observed from onAttach; the full list is
 * kept, and the adapter is given only the entries whose isFront matches the current side. Tapping
 * the switch icon flips the side. The gender is re-read from preferences whenever the fragment
 * becomes visible again, and refreshUI then redraws the title, the icons and the list for the
 * current gender and side.
 */
package com.pritano.fragments.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.HistoryRecyclerViewAdapter
import com.pritano.decorations.NoAnimationItemAnimator
import com.pritano.entities.CategoryEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.GenderResourcesHelper
import com.pritano.preferences.UserPreferences
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import javax.inject.Inject

class HistoryFragment : BaseFragment() {
    /**
     * Filled by applicationComponent.inject in onAttach, so it must not be read before that call.
     */
    @Inject
    lateinit var userPreferences: UserPreferences

    private var isMale = true
    private var isFront = true
    /**
     * Holds the unfiltered categories; the adapter only ever receives filtered copies of it.
     */
    private val categories = ArrayList<CategoryEntity>()
    /**
     * This stays null until onViewCreated, so data that arrives earlier is only stored here and
     * filtered by the first refreshUI.
     */
    private var adapter: HistoryRecyclerViewAdapter? = null
    private var tvTitle: TextView? = null
    private var ivFigure: ImageView? = null
    private var ivSwitchFigure: ImageView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)

        isMale = userPreferences.isGenderMale()

        // It is observed with the fragment as lifecycle owner, so the observer lasts across
        // recreations of the view. Each emission replaces the whole list, not merging with it.
        dataViewModel.getExtraCategories().observe(this) { data ->
            categories.clear()
            categories.addAll(data)
            onCategoriesDataChanged(isFront)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvTitle = view.findViewById(R.id.tv_title)
        ivFigure = view.findViewById(R.id.iv_figure)
        ivSwitchFigure = view.findViewById(R.id.iv_switch_figure)

        ivSwitchFigure?.setOnClickListener {
            isFront = !isFront
            refreshUI(isMale, isFront)
        }

        adapter = HistoryRecyclerViewAdapter(requireContext(), categories).apply {
            setListItemClickListener { category, _ ->
                if (category.scanObjectsCount > 0) {
                    navigate(R.id.screen_category_scans, bundleOf("EXTRA_CATEGORY" to category))
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.rv_history).apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@HistoryFragment.adapter
            itemAnimator = NoAnimationItemAnimator()
        }

        // The first render applies the side filter; until then the adapter holds the full list it
        // was built with.
        refreshUI(isMale, isFront)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a change of gender causes a redraw; showing the fragment again with the same gender
        // leaves the UI untouched.
        if (!hidden) {
            val newIsMale = userPreferences.isGenderMale()
            if (newIsMale != isMale) {
                isMale = newIsMale
                refreshUI(isMale, isFront)
            }
        }
    }

    private fun refreshUI(isMale: Boolean, isFront: Boolean) {
        val frontStr = getString(if (isFront) R.string.front else R.string.back)
        // The title joins the history string and the side name with " / ".
        tvTitle?.text = String.format("%s / %s", getString(R.string.history), frontStr)

        // The switch icon is given the opposite side (!isFront), so with the front showing it
        // previews the back figure that a tap switches to.
        val figureImageResource = GenderResourcesHelper.getPreviewFigureImageResource(isMale, !isFront)
        ivSwitchFigure?.setImageResource(figureImageResource)
        onCategoriesDataChanged(isFront)

        ivFigure?.apply {
            // The figure drawn is for the current side and gender, and Glide keeps the decoded
            // resource in its disk cache.
            Glide.with(this@HistoryFragment)
                .load(GenderResourcesHelper.getHalfFigureImageResource(isMale, isFront))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(this)
        }
    }

    private fun onCategoriesDataChanged(isFront: Boolean) {
        // For example, with isFront true, only categories flagged as front reach the adapter, as a
        // fresh mutable list.
        adapter?.updateItems(categories.filter { it.isFront == isFront }.toMutableList())
    }
}
