/*
 * Shows the most recent scans in a horizontal list with a title that appears only when there are
 * scans. A single mutable list is shared with the adapter. The LiveData observer fills it, and the
 * view setup later binds the adapter to it. Observation starts at attach, so data can arrive
 * before the view exists. Tapping a scan opens its result preview with a toolbar.
 */
package com.pritano.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.LastScanningRecyclerViewAdapter
import com.pritano.entities.ScanEntity
import com.pritano.fragments.base.BaseFragment

class LastScanningFragment : BaseFragment() {

    /**
     * The adapter is built on this same instance, so updates mutate it in place instead of
     * replacing it.
     */
    private val scans: MutableList<ScanEntity> = mutableListOf()

    private var adapter: LastScanningRecyclerViewAdapter? = null
    private var tvTitle: TextView? = null
    private var recyclerView: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses the fragment, not its view, as lifecycle owner. Updates that arrive before
        // onViewCreated only fill scans, because adapter, tvTitle and recyclerView are still null.
        dataViewModel.getLastScans().observe(this, Observer {
            // Computed before the list is replaced. For example, going from 3 to 4 scans scrolls
            // to the front, and 4 to 4 does not.
            val toScroll = it.size > scans.size
            scans.clear()
            scans.addAll(it)
            adapter?.updateItems(scans)
            tvTitle?.visibility = if (scans.isNotEmpty()) VISIBLE else GONE
            if (toScroll) recyclerView?.smoothScrollToPosition(0)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_last_scanning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle = view.findViewById(R.id.tv_title)
        // Repeats the observer's visibility rule in case scans were loaded before the view
        // existed.
        tvTitle?.visibility = if (scans.isNotEmpty()) VISIBLE else GONE
        // Built on the already-filled scans list, so data received earlier appears immediately.
        adapter = LastScanningRecyclerViewAdapter(requireContext(), scans).apply {
            setListItemClickListener { item, _ -> onScanClicked(item) }
        }
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_last_scanning)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = this@LastScanningFragment.adapter
        }
    }

    private fun onScanClicked(scan: ScanEntity) {
        // Opens the preview in the container, not as a child, and keeps the current screen on the
        // back stack.
        val options = getOptionsBuilder().isContainer(true).isChild(false).addToBackStack(true).build()
        navigate(
            R.id.screen_result_preview, bundleOf(
                "EXTRA_SCAN_ID" to scan,
                "EXTRA_SHOW_TOOLBAR" to true
            ), options
        )
    }
}
