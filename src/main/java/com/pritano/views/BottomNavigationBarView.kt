/*
 * Custom bottom navigation bar that inflates its own layout. It tags each icon with an Item and
 * keeps one selectable item highlighted. The menu icon opens a popup whose entries route through
 * the same selection logic. Selection changes and photo-button taps are reported to a single
 * optional listener.
 */
package com.pritano.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import com.pritano.R

class BottomNavigationBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var selectionListener: OnSelectionListener? = null
    var selectedItem: Item = Item.HOME
        private set

    private val vMenu: View
    private val views: List<View>
    /**
     * Built lazily on first use, anchored at the menu icon, so it is created only after init has
     * assigned vMenu.
     */
    private val popupMenu: PopupMenu by lazy { initPopupMenu() }

    private fun initPopupMenu(): PopupMenu {
        return PopupMenu(context, vMenu).apply {
            menuInflater.inflate(R.menu.bottom_more_menu, menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.blog -> selectItem(Item.BLOG)
                    R.id.set_up_notification -> selectItem(Item.SET_UP_NOTIFICATION)
                    else -> {
                        selectItem(Item.FAQ)
                    }
                }
                true
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_nav_bar, this, true)

        findViewById<View>(R.id.iv_take_photo).setOnClickListener {
            selectionListener?.onTakePhotoPressed()
        }

        val bottomIconListener = OnClickListener { onItemClick(it) }

        val vHome = findViewById<View>(R.id.iv_home).apply {
            tag = Item.HOME
            setOnClickListener(bottomIconListener)
        }
        val vProfile = findViewById<View>(R.id.iv_profile).apply {
            tag = Item.PROFILE
            setOnClickListener(bottomIconListener)
        }
        val vHistory = findViewById<View>(R.id.iv_history).apply {
            tag = Item.HISTORY
            setOnClickListener(bottomIconListener)
        }
        vMenu = findViewById<View>(R.id.iv_menu).apply {
            tag = Item.MENU
            setOnClickListener(bottomIconListener)
        }

        // Only these four icons carry tags, so when FAQ or BLOG is selected, no icon is
        // highlighted.
        views = listOf(vHome, vProfile, vHistory, vMenu)

        // Highlights HOME at startup without notifying the listener, since none can be set yet.
        applySelectedItem()
    }

    private fun applySelectedItem() {
        views.forEach {
            it.isSelected = it.tag == selectedItem
        }
    }

    private fun onItemClick(view: View) {
        performClick(view.tag as Item)
    }

    fun performClick(item: Item) {
        // MENU never reaches selectItem through this path; it only opens the popup.
        if (item == Item.MENU) {
            popupMenu.show()
        } else {
            selectItem(item)
        }
    }

    private fun selectItem(item: Item) {
        if (item.selectable) {
            // Reselecting the current item neither redraws nor calls the listener.
            if (selectedItem != item) {
                selectedItem = item
                applySelectedItem()

                selectionListener?.onSelectedItem(selectedItem)
            }
        } else {
            selectionListener?.onSelectedItem(item)
        }
    }

    fun setSelectionListener(listener: OnSelectionListener?) {
        selectionListener = listener
    }

    enum class Item(val selectable: Boolean) {
        HOME(true), PROFILE(true), HISTORY(true), MENU(true),
        FAQ(true), BLOG(true), SET_UP_NOTIFICATION(false)
    }

    interface OnSelectionListener {
        fun onSelectedItem(item: Item)
        fun onTakePhotoPressed()
    }

}
