/*
 * Keeps an adapter's items in a mutable list and pushes changes to RecyclerView, either through a
 * DiffUtil diff or a full refresh. Replacing and appending share one path: it computes the diff
 * against the current list before changing it, then dispatches the updates. A list-level click
 * listener is built on top of the base view click listener by looking up the item at the clicked
 * position.
 */
package com.pritano.adapters.base

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListRecyclerViewAdapter<T : RecyclerView.ViewHolder, I>(
    context: Context,
    itemsList: List<I>
) : BaseRecyclerViewAdapter<T>(context) {

    private var listItemClickListener: ((I, pos: Int) -> Unit)? = null
    protected val items: MutableList<I> = itemsList.toMutableList()

    fun setListItemClickListener(listener: ((I, Int) -> Unit)?) {
        listItemClickListener = listener

        if (listener != null) {
            // The base listener is replaced with one that resolves the item first; a click at a
            // position with no item, such as a stale or negative position, is dropped.
            setItemClickListener { _, pos ->
                val item = getItem(pos) ?: return@setItemClickListener
                listItemClickListener?.invoke(item, pos)
            }
        } else {
            setItemClickListener(null)
        }
    }

    override fun getItemCount(): Int = items.size

    @Suppress("MemberVisibilityCanBePrivate")
    fun getItem(position: Int): I? = items.getOrNull(position)

    open fun updateItems(itemsList: List<I>, useDiffUtils: Boolean = true) {
        setItems(itemsList, true, useDiffUtils)
    }

    open fun addItems(itemsList: List<I>, useDiffUtils: Boolean = true) {
        setItems(itemsList, false, useDiffUtils)
    }

    private fun setItems(itemsList: List<I>, update: Boolean, useDiffUtils: Boolean) {
        val diffResult = if (useDiffUtils) {
            // The diff has to describe the list as it will be after the change
            val newItems = if (update) itemsList else items + itemsList
            // The callback holds the live items list and calculateDiff runs right away, so the
            // diff must be finished before items is cleared or extended. Moves are not detected.
            // Example: items [a, b] and addItems([c]) give one insertion at index 2.
            DiffUtil.calculateDiff(DiffCallback(items, newItems), false)
        } else {
            null
        }

        if (update) {
            items.clear()
        }

        items.addAll(itemsList)

        if (useDiffUtils) {
            diffResult?.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    fun updateItem(position: Int, item: I) {
        // A position outside the list is ignored with no error, here and in removeItem.
        if (position in 0 until itemCount) {
            items[position] = item
            notifyItemChanged(position)
        }
    }

    fun removeItem(position: Int) {
        if (position in 0 until itemCount) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    private class DiffCallback<I>(
        val oldItems: List<I>,
        val newItems: List<I>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        /**
         * Identity is plain equality and contents reuse it, so an edited item counts as a removal
         * plus an insertion, not as a change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(oldItemPosition, newItemPosition)
        }
    }
}
