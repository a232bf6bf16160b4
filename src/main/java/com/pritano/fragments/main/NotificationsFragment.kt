/*
 * Lists received notifications horizontally and deletes one when it is tapped. Notifications from
 * the view model's LiveData are copied into a list that is shared with the adapter. Observation
 * begins at attach, and the adapter is created on that same list once the view exists. Deletions
 * run through Rx on the io transformer and are tied to compositeDisposable.
 */
package com.pritano.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.NotificationsRecyclerViewAdapter
import com.pritano.dialogs.CustomToast
import com.pritano.entities.NotificationEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.rx.addTo
import com.pritano.rx.RxTransformers

class NotificationsFragment : BaseFragment() {

    private val notifications: MutableList<NotificationEntity> = mutableListOf()

    private var adapter: NotificationsRecyclerViewAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Lifecycle owner is the fragment, so updates before the view exists just fill
        // notifications.
        dataViewModel.getFCMNotifications().observe(this, Observer {
            // Compares counts before replacing. For example, 2 to 3 items jumps to position 0
            // without animation.
            val toScroll = it.size > notifications.size
            notifications.clear()
            notifications.addAll(it)
            adapter?.updateItems(notifications)
            if (toScroll) recyclerView?.scrollToPosition(0)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = NotificationsRecyclerViewAdapter(requireContext(), notifications).apply {
            // Delete success does nothing here, and the list changes only when the observer emits
            // again. A failure is shown as a toast.
            setListItemClickListener { item, _ ->
                dataViewModel.deleteNotification(item.id)
                    .compose(RxTransformers.io())
                    .subscribe({}, { CustomToast.show(it) })
                    .addTo(compositeDisposable)
            }
        }
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_notifications).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = this@NotificationsFragment.adapter
        }
    }
}
