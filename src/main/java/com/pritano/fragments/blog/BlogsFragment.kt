/*
 * Shows the list of blogs in a RecyclerView and opens a blog's details screen when one is tapped.
 * onViewCreated builds the adapter with an empty list, sets up the list view, then subscribes to
 * dataViewModel.getAllBlogs(). Each emission reaches setBlogs, which replaces the adapter's items
 * and toggles the empty-state label.
 */
package com.pritano.fragments.blog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.BlogRecyclerViewAdapter
import com.pritano.decorations.ExtraItemDecoration
import com.pritano.entities.BlogEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.UIUtils

class BlogsFragment : BaseFragment() {

    /**
     * Row height in pixels, converted from 220 dp on first use and passed to the adapter.
     */
    private val itemHeight by lazy { UIUtils.dpToPxInt(220f) }

    private var adapter: BlogRecyclerViewAdapter? = null

    private var tvEmpty: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            layoutInflater.inflate(R.layout.fragment_blogs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts empty, so no rows appear until setBlogs runs; a tap sends the item's id under
        // EXTRA_BLOG_ID to the details screen.
        adapter = BlogRecyclerViewAdapter(requireContext(), emptyList(), itemHeight).apply {
            setListItemClickListener { item, _ ->
                navigate(R.id.screen_blog_details, bundleOf("EXTRA_BLOG_ID" to item.id))
            }
        }

        tvEmpty = view.findViewById(R.id.tv_empty_blogs)

        view.findViewById<RecyclerView>(R.id.rv_blogs).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Qualified because inside apply the bare name would mean the RecyclerView's own
            // adapter.
            adapter = this@BlogsFragment.adapter
            addItemDecoration(ExtraItemDecoration.Builder(requireContext()).sizeInDp(10f).build(), 0)
        }

        dataViewModel.getAllBlogs()
                .compose(RxTransformers.io())
                .compose(RxTransformers.progress(requireActivity()))
                .subscribe(this::setBlogs)
                .addTo(compositeDisposable)
    }

    fun setBlogs(blogs: List<BlogEntity>) {
        // The adapter is null until onViewCreated runs, so earlier calls do nothing; an empty list
        // passes true, so the label's visibility follows the list.
        adapter?.updateItems(blogs)
        UIUtils.visibility(blogs.isEmpty(), tvEmpty)
    }
}
