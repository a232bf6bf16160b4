/*
 * Base adapter that holds a Context and a single view click listener. When a wired view is
 * clicked, it reports that view's holder's adapter position.
 */
package com.pritano.adapters.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T : RecyclerView.ViewHolder>(
    protected val context: Context
) : RecyclerView.Adapter<T>() {

    private var itemClickListener: ((View, pos: Int) -> Unit)? = null

    fun setItemClickListener(listener: ((View, pos: Int) -> Unit)?) {
        itemClickListener = listener
    }

    protected fun addItemClickListener(view: View, viewHolder: RecyclerView.ViewHolder) {
        view.tag = viewHolder
        view.setOnClickListener {
            if (it.tag is RecyclerView.ViewHolder) {
                // The position is read at click time, so it follows inserts and removals; it can
                // be NO_POSITION while the holder is being removed.
                itemClickListener?.invoke(it, (view.tag as RecyclerView.ViewHolder).adapterPosition)
            }
        }
    }

}
