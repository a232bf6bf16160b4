/*
 * Lets a RecyclerView item be swiped left only, moving just an inner view found by id and capping
 * how far it is drawn, and reports removals to a callback. onChildDraw records the position once
 * the drag passes a confirm distance. Releasing the item then reports it from onSelectedChanged,
 * while a completed swipe reports it from onSwiped. The two share notifiedPosition so that one
 * position is reported once, and clearView resets both tracked positions for the next gesture.
 */
package com.pritano.decorations

import android.graphics.Canvas
import android.view.View

import androidx.annotation.IdRes
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.pritano.utils.UIUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max

class RemoveItemTouchHelperCallback(
        @IdRes private val movableViewId: Int,
        private val listener: (Int) -> Unit
) : ItemTouchHelper.Callback() {

    /**
     * Serves both as the value returned for the swipe threshold and as the cap on how far left the
     * inner view is drawn.
     */
    private val maxSwipeThreshold = UIUtils.dpToPx(70f)
    private val confirmSwipeThreshold = UIUtils.dpToPx(50f)
    /**
     * Position of the item currently dragged past the confirm distance, or NO_POSITION.
     */
    private var confirmedPosition: Int = RecyclerView.NO_POSITION
    /**
     * Position last reported from the idle callback, checked by onSwiped.
     */
    private var notifiedPosition: Int = RecyclerView.NO_POSITION

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return maxSwipeThreshold
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    /**
     * The id must exist in every item layout; only this child is translated and cleared, not the
     * whole item view.
     */
    private fun getItemView(viewHolder: RecyclerView.ViewHolder): View = viewHolder.itemView.findViewById<View>(movableViewId)

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        viewHolder?.let { getDefaultUIUtil().onSelected(getItemView(it)) }
        // Releasing past the 50 dp confirm distance counts as a removal even when the item was not
        // swiped away. Resetting makes it fire once; onSwiped, which comes after, skips the
        // position notified here.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (confirmedPosition != RecyclerView.NO_POSITION) {
                notifyAboutSwipe(confirmedPosition)
                notifiedPosition = confirmedPosition
                confirmedPosition = RecyclerView.NO_POSITION
            }
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        getDefaultUIUtil().clearView(getItemView(viewHolder))
        confirmedPosition = RecyclerView.NO_POSITION
        notifiedPosition = RecyclerView.NO_POSITION
    }

    override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val absDx = abs(dX)
            // Dragging back under the confirm distance clears the confirmation. A position is
            // recorded only while the holder still has an adapter position.
            if (absDx >= confirmSwipeThreshold && viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                confirmedPosition = viewHolder.adapterPosition
            } else if (absDx < confirmSwipeThreshold) {
                confirmedPosition = RecyclerView.NO_POSITION
            }
        }
        // Leftward offsets beyond the cap are clamped, so a dX of -120 dp is drawn at -70 dp.
        getDefaultUIUtil().onDraw(c, recyclerView, getItemView(viewHolder), max(dX, -maxSwipeThreshold), dY, actionState, isCurrentlyActive)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val deletedItemPosition = viewHolder.adapterPosition
        // The idle callback before this one has already notified a release past the confirm
        // distance.
        if (deletedItemPosition != notifiedPosition) notifyAboutSwipe(deletedItemPosition)
        // The swipe animation confirmed the position again; resetting keeps a later idle
        // callback quiet.
        confirmedPosition = RecyclerView.NO_POSITION
    }

    private fun notifyAboutSwipe(position: Int) {
        // The listener runs 200 ms later on the Android main thread, and the scheduled call is not
        // cancelled if the list changes meanwhile.
        AndroidSchedulers.mainThread().scheduleDirect({ listener(position) }, 200, TimeUnit.MILLISECONDS)
    }

    /**
     * Five times the default escape velocity, so a fling must be much faster to count as a swipe.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        return defaultValue * 5
    }

    /**
     * A tenth of the default cap on the fling velocity used for swipe decisions.
     */
    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        return defaultValue * 0.1f
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }
}
