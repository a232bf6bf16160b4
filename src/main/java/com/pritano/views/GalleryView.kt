/*
 * Shows a horizontal pager of items with a row of dots, one per page, drawn in a TabLayout beneath
 * it. The view inflates a layout holding a ViewPager2 and a TabLayout. setItems builds a
 * GalleryRecyclerViewAdapter with the current text color and hands it to setAdapter. setAdapter
 * routes item clicks to the listener, links the tabs to the pager, draws the dots and returns to
 * the first page. Text color and dot resource are read only when setItems or refreshDots runs, so
 * they must be set before those calls.
 */
package com.pritano.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.pritano.R
import com.pritano.adapters.GalleryRecyclerViewAdapter
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import com.pritano.utils.UIUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class GalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val viewPager: ViewPager2
    private val tabLayout: TabLayout

    /**
     * Holds a color resource id; it is resolved to an actual color only inside setItems.
     */
    private var textColorId: Int = R.color.black
    private var dotResourceId: Int = R.drawable.gray_dot
    private var itemClickListener: OnItemClickListener? = null

    init {
        orientation = VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.view_gallery, this, true)
        viewPager = view.findViewById(R.id.vp_gallery)
        tabLayout = view.findViewById(R.id.tl_gallery)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    data class Item(val iconResId: Int, val titleResId: Int? = null)

    fun setItemTextColor(colorId: Int) { textColorId = colorId }
    fun setDotResource(resourceId: Int) { dotResourceId = resourceId }

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Each page is shifted by its position times -(2 * pageOffset + pageMargin) pixels. For
     * example, pageOffset 20 and pageMargin 10 move the next page (position 1) by -50, so
     * neighbours peek in at the sides. Turning off clipToPadding lets them draw inside the
     * padding.
     */
    fun enableCarouselMode(pageMargin: Float, pageOffset: Float, pageLimit: Int) {
        viewPager.clipToPadding = false
        viewPager.offscreenPageLimit = pageLimit
        viewPager.setPageTransformer { page, position ->
            val offset = position * -(2 * pageOffset + pageMargin)
            page.translationX = offset
        }
    }

    fun setItems(items: List<Item>) {
        val textColor = UIUtils.getColor(context, textColorId)
        setAdapter(GalleryRecyclerViewAdapter(context, items, textColor))
    }

    fun setAdapter(adapter: BaseListRecyclerViewAdapter<*, *>) {
        // Any click listener the adapter already has is replaced, so clicks from any adapter reach
        // the single itemClickListener.
        adapter.setItemClickListener { _, position -> itemClickListener?.onItemClick(position) }
        viewPager.adapter = adapter
        // Tabs exist only after attach, and with autoRefresh set to true the mediator rebuilds
        // them when the adapter's data changes. That can drop the custom dot views until
        // refreshDots is called again.
        TabLayoutMediator(tabLayout, viewPager, true) { _, _ -> }.attach() // Attach tabs to viewpager silently
        refreshDots()
        viewPager.setCurrentItem(0) // Show the first item, when refreshed
    }

    fun refreshDots() {
        val size = UIUtils.dpToPxInt(14f)
        val adapter = viewPager.adapter
        val count = adapter?.itemCount ?: 0

        for (i in 0 until count) {
            val tab = tabLayout.getTabAt(i)
            val currentResourceId = tab?.customView?.tag
            // A tab whose custom view is already tagged with the current dot resource is left as
            // is. Repeated calls therefore only create views for tabs that are new or carry an
            // older dot.
            if (currentResourceId == dotResourceId) continue

            val view = View(context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                setBackgroundResource(dotResourceId)
                tag = dotResourceId // Keep resource in tag
            }
            tabLayout.getTabAt(i)?.customView = view
        }
    }
}
