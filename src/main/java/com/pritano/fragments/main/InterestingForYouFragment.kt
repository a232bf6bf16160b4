/*
 * Shows the user's favorite blogs as a swipeable carousel with page dots, an empty-state text and
 * a loading indicator. Dependencies are injected when the fragment attaches. The gallery and
 * adapter are wired up when the view is created, and the view model's favorite-blog stream is
 * subscribed to at the same point. Each emitted list goes through setBlogs, which refreshes the
 * adapter, the dots and the empty text together. Tapping a card opens the blog details screen for
 * that blog's id.
 */
package com.pritano.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.adapters.BlogRecyclerViewAdapter
import com.pritano.entities.BlogEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.interfaces.ProgressProvider
import com.pritano.rx.addTo
import com.pritano.rx.RxTransformers
import com.pritano.utils.UIUtils
import com.pritano.views.BottomNavigationBarView
import com.pritano.views.GalleryView
import javax.inject.Inject

class InterestingForYouFragment : BaseFragment(), GalleryView.OnItemClickListener, ProgressProvider {

    @Inject
    lateinit var navigationHelper: NavigationHelper

    /**
     * The same margin feeds both the adapter's item layout and the carousel spacing, so pages and
     * gaps stay consistent.
     */
    private val pageMargin by lazy { UIUtils.dpToPxInt(30f) }
    /**
     * Lazy because requireContext() fails before attach; its first use is in onViewCreated, when
     * the context exists.
     */
    private val adapter by lazy { BlogRecyclerViewAdapter(requireContext(), emptyList(), ViewGroup.LayoutParams.MATCH_PARENT, pageMargin) }

    private var tvEmpty: TextView? = null
    private var pbProgress: ProgressBar? = null
    private var galleryView: GalleryView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onViewCreated, whose button listener uses navigationHelper.
        applicationComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_interesting_for_you, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvEmpty = view.findViewById(R.id.tv_empty_interesting_for_you)
        pbProgress = view.findViewById(R.id.pb_interesting_for_you)
        galleryView = view.findViewById<GalleryView>(R.id.gv_interesting_for_you).apply {
            setDotResource(R.drawable.blue_dot_indicator)
            // Carousel margin is the shared pageMargin; the other arguments are passed as fixed
            // values.
            enableCarouselMode(pageMargin.toFloat(), UIUtils.dpToPx(10f), 3)
            setItemClickListener(this@InterestingForYouFragment)
            setAdapter(this@InterestingForYouFragment.adapter)
        }
        // Switches the bottom navigation to the blog tab rather than opening a new screen.
        view.findViewById<View>(R.id.btn_read_other_blogs).setOnClickListener {
            navigationHelper.performBottomNavigationClick(BottomNavigationBarView.Item.BLOG)
        }
        // The subscription is held in compositeDisposable, so emissions reach setBlogs only while
        // that container is live; the progress transformer receives this fragment as its
        // ProgressProvider.
        dataViewModel.getFavoriteBlogs()
            .compose(RxTransformers.io())
            .compose(RxTransformers.progress(this))
            .subscribe { setBlogs(it) }
            .addTo(compositeDisposable)
    }

    private fun setBlogs(blogs: List<BlogEntity>) {
        adapter.updateItems(blogs)
        // Dots are recomputed after the items change, so their count matches the new list;
        // galleryView is null-checked in case no view exists.
        galleryView?.refreshDots()
        // The empty flag drives the empty-state text, e.g. an empty list of 0 blogs shows it and
        // any non-empty list hides it.
        UIUtils.visibility(blogs.isEmpty(), tvEmpty)
    }

    /**
     * ProgressProvider callback; the active flag drives the progress bar's visibility.
     */
    override fun toggleProgress(active: Boolean) {
        UIUtils.visibility(active, pbProgress)
    }

    override fun onItemClick(position: Int) {
        // getItem is nullable, so a position with no item is ignored instead of navigating.
        adapter.getItem(position)?.let {
            navigate(R.id.screen_blog_details, bundleOf("EXTRA_BLOG_ID" to it.id))
        }
    }
}
