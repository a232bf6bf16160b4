/*
 * Shows a three-page carousel of drawable slides and turns a tap on a slide into a bottom
 * navigation click through the injected NavigationHelper. Injection in onAttach comes before any
 * click can happen, because the gallery's listener is set only in onViewCreated. The position
 * mapping in onItemClick must follow the order of the items passed to setItems, so reordering the
 * slides means updating that mapping too.
 */
package com.pritano.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.utils.UIUtils
import com.pritano.views.BottomNavigationBarView
import com.pritano.views.GalleryView
import javax.inject.Inject

class CarouselFragment : BaseFragment(), GalleryView.OnItemClickListener {

    @Inject
    lateinit var navigationHelper : NavigationHelper

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_carousel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gvMain: GalleryView = view.findViewById(R.id.gv_main)
        gvMain.setDotResource(R.drawable.white_dot)
        // Offset and margin are converted from dp to pixels. pageLimit equals the number of items
        // set below.
        gvMain.enableCarouselMode(
            pageOffset = UIUtils.dpToPx(20f),
            pageMargin = UIUtils.dpToPx(35f),
            pageLimit = 3
        )
        gvMain.setItemClickListener(this)
        gvMain.setItems(
            listOf(
                GalleryView.Item(R.drawable.carousel_item1),
                GalleryView.Item(R.drawable.carousel_item2),
                GalleryView.Item(R.drawable.carousel_item3)
            )
        )
    }

    /**
     * Position 0 opens history and 1 the blog. Any other position, including 2 or an unexpected
     * value, goes to notification setup.
     */
    override fun onItemClick(position: Int) {
        val navigationItem = when(position) {
            0 -> BottomNavigationBarView.Item.HISTORY
            1 -> BottomNavigationBarView.Item.BLOG
            else -> BottomNavigationBarView.Item.SET_UP_NOTIFICATION
        }

        navigationHelper.performBottomNavigationClick(navigationItem)
    }

}
