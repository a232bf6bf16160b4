/*
 * Drives a profile list of mixed row kinds, keeping the full list in originalItems and showing
 * only its visible entries. Callers change entries by tag through updateItemValueByTag or
 * setItemVisibility. Each change stores a copied entry, then refreshItems filters originalItems
 * and passes the result to updateItems. The same adapter answers ExtraItemDecoration's visibility
 * and draw callbacks, using the view types of neighbouring positions to find where groups of rows
 * begin and end.
 */
package com.pritano.adapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import com.pritano.decorations.ExtraItemDecoration
import com.pritano.entities.ProfileEntity
import com.pritano.fragments.profile.holders.BannerViewHolder
import com.pritano.fragments.profile.holders.FreeResultViewHolder
import com.pritano.fragments.profile.holders.HeaderViewHolder
import com.pritano.fragments.profile.holders.InputRowViewHolder
import com.pritano.fragments.profile.holders.RowViewHolder
import com.pritano.fragments.profile.holders.SkinTypeViewHolder
import com.pritano.fragments.profile.holders.SwitchRowViewHolder
import com.pritano.utils.UIUtils

class ProfileRecyclerViewAdapter(context: Context, items: List<ProfileEntity>) :
    BaseListRecyclerViewAdapter<ProfileRecyclerViewAdapter.ViewHolder, ProfileEntity>(
        context, items
    ), ExtraItemDecoration.VisibilityProvider, ExtraItemDecoration.DrawProvider {

    /**
     * Master list that keeps hidden entries too; toMutableList makes a separate list, and its
     * indexes stop matching adapter positions once any entry is hidden.
     */
    private val originalItems = items.toMutableList()

    private val dividerMargin = UIUtils.dpToPxInt(20f)
    private val dividerBgColor = UIUtils.getColor(R.color.white)
    private val dividerColor = UIUtils.getColor(R.color.secondary_bg)

    override fun getItemViewType(position: Int): Int {
        val profile = getItem(position)
        // A null item maps to TYPE_UNKNOWN, which isStartGroup treats as not a header and
        // isEndGroup treats as the end of a group.
        return profile?.type ?: ProfileEntity.TYPE_UNKNOWN
    }

    /**
     * Any view type outside the seven branches, TYPE_UNKNOWN included, throws, so every entry
     * shown needs a known type. Each holder's clickableView, the whole row unless a subclass
     * overrides it, is passed to addItemClickListener once.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View types: 1 header, 2 input row, 3 banner, 4 switch row, 5 row, 6 free result, 7 skin type
        val viewHolder = when (viewType) {
            ProfileEntity.TYPE_HEADER -> HeaderViewHolder(parent)
            ProfileEntity.TYPE_INPUT_ROW -> InputRowViewHolder(parent)
            ProfileEntity.TYPE_BANNER -> BannerViewHolder(parent)
            ProfileEntity.TYPE_SWITCH_ROW -> SwitchRowViewHolder(parent)
            ProfileEntity.TYPE_ROW -> RowViewHolder(parent)
            ProfileEntity.TYPE_FREE_RESULT -> FreeResultViewHolder(parent)
            ProfileEntity.TYPE_SKIN_TYPE -> SkinTypeViewHolder(parent)
            else -> throw IllegalStateException("unknown view type: $viewType")
        }
        addItemClickListener(viewHolder.clickableView, viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profile = getItem(position) ?: return
        // Set on every bind because a recycled holder may last have shown an entry with a
        // different clickable flag.
        holder.clickableView.isClickable = profile.clickable
        holder.bind(this, profile, position)
    }

    override fun addItems(itemsList: List<ProfileEntity>, useDiffUtils: Boolean) {
        // Appended to originalItems as well, so the next refreshItems keeps items added this way.
        originalItems.addAll(itemsList)
        super.addItems(itemsList, useDiffUtils)
    }

    private fun refreshItems() {
        val list = originalItems.filter { it.visible }
        updateItems(list)
    }

    private fun indexOfOriginalItemByTag(tag: ProfileEntity.Tag) =
        originalItems.indexOfFirst { it.tag == tag }

    fun updateItemValueByTag(tag: ProfileEntity.Tag, value: Any?) {
        val index = indexOfOriginalItemByTag(tag)
        if (index == -1) return
        val item = originalItems[index]
        // An unchanged value returns early with no refresh; only the first entry with the tag is
        // updated, and an unknown tag is ignored.
        if (item.value == value) return
        originalItems[index] = item.copy(value = value)
        refreshItems()
    }

    fun setItemVisibility(tag: ProfileEntity.Tag, visible: Boolean) {
        val index = indexOfOriginalItemByTag(tag)
        if (index == -1) return
        val item = originalItems[index]
        if (item.visible == visible) return
        originalItems[index] = item.copy(visible = visible)
        refreshItems()
    }

    fun hasItemWithTag(tag: ProfileEntity.Tag): Boolean {
        // Searches the base adapter's items, not originalItems.
        return items.any { it.tag == tag }
    }

    fun isStartGroup(position: Int): Boolean {
        // True only when the entry just before this position is a header.
        return getItemViewType(position - 1) == ProfileEntity.TYPE_HEADER
    }

    fun isEndGroup(position: Int): Boolean {
        // A group continues only while the next item is a row, input row or switch row
        val nextItemType = getItemViewType(position + 1)
        // For example, a row followed by a header or banner ends its group, while a row followed
        // by a switch row does not.
        return nextItemType != ProfileEntity.TYPE_ROW
                && nextItemType != ProfileEntity.TYPE_INPUT_ROW
                && nextItemType != ProfileEntity.TYPE_SWITCH_ROW
    }

    override fun shouldHideDivider(recyclerView: RecyclerView, position: Int): Boolean {
        val profileType = getItemViewType(position)
        // No divider under headers, banners, skin-type blocks or the last row of each group.
        return profileType == ProfileEntity.TYPE_HEADER
                || profileType == ProfileEntity.TYPE_BANNER
                || profileType == ProfileEntity.TYPE_SKIN_TYPE
                || isEndGroup(position)
    }

    override fun drawDecoration(
        recyclerView: RecyclerView,
        position: Int,
        canvas: Canvas,
        paint: Paint,
        rect: Rect
    ) {
        val dividerRect = Rect(
            rect.left + dividerMargin,
            rect.top,
            rect.right - dividerMargin,
            rect.bottom
        )
        paint.color = dividerBgColor
        // The full rect is filled with the background colour first and the inset divider is
        // painted over it, so the side margins show the background. With 20dp at 60px and a rect
        // from 0 to 1080, the divider spans 60 to 1020.
        canvas.drawRect(rect, paint)
        paint.color = dividerColor
        canvas.drawRect(dividerRect, paint)
    }

    abstract class ViewHolder(
        parent: ViewGroup,
        @LayoutRes layoutResId: Int,
        @Dimension(unit = Dimension.DP) height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
    ) {
        init {
            // WRAP_CONTENT marks "no fixed height" and keeps the inflated layout params. Any other
            // value is read as dp: 56 becomes dpToPxInt(56f) pixels, with the width set to
            // MATCH_PARENT.
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                val size = UIUtils.dpToPxInt(height.toFloat())
                val layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    size
                )
                itemView.layoutParams = layoutParams
            }
        }

        open val clickableView: View
            get() = itemView

        abstract fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int)
    }
}
