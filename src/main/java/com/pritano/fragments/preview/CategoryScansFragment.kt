/*
 * Lists the scan objects of one category, each with its last scan. The category arrives as a
 * CategoryEntity under EXTRA_CATEGORY. onAttach starts observing the view model and refills the
 * fragment-owned scanObjects list, and onViewCreated builds the adapter on that same list. Data
 * that arrives before the view exists is therefore shown once the adapter is created. Tapping an
 * item opens the scan-object screen. Swiping an item asks for confirmation and then deletes it
 * through the view model; the local list changes only when the observer delivers new data.
 */
package com.pritano.fragments.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.CategoryScansRecyclerViewAdapter
import com.pritano.decorations.ExtraItemDecoration
import com.pritano.decorations.RemoveItemTouchHelperCallback
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.CustomToast
import com.pritano.entities.CategoryEntity
import com.pritano.entities.ScanObjectEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo

class CategoryScansFragment: BaseFragment() {

    private val scanObjects = mutableListOf<ScanObjectEntity>()

    private var deleteAlertDialog: CustomAlertDialog? = null

    /**
     * This stays null until onViewCreated. The observer calls it with ?., so early emissions only
     * fill scanObjects.
     */
    private var adapter: CategoryScansRecyclerViewAdapter? = null

    /**
     * The observer uses the fragment itself as lifecycle owner, so it stays active from attach
     * until the fragment is destroyed, including while no view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (arguments?.get("EXTRA_CATEGORY") as? CategoryEntity)?.let { category ->
            dataViewModel.getScanObjectsWithLastScan(category.id)
                .observe(this) {
                    scanObjects.clear()
                    scanObjects.addAll(it)
                    adapter?.updateItems(scanObjects)
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_category_scans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val category = arguments?.get("EXTRA_CATEGORY") as? CategoryEntity
        // When the argument is missing or has the wrong type, a toast is shown and setup stops.
        // The adapter then stays null and no list is displayed.
        if (category == null) {
            CustomToast.show(R.string.generic_error)
            return
        }
        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener { popBackStack() }
        view.findViewById<TextView>(R.id.tv_title).text = String.format(
            "%s / %s",
            getString(CategoryEntity.getTitleResIdByType(category.type)),
            getString(if (category.isFront) R.string.front else R.string.back),
        )
        adapter = CategoryScansRecyclerViewAdapter(requireContext(), scanObjects).apply {
            this.setListItemClickListener { item, _ ->
                navigate(
                    R.id.screen_scan_object, bundleOf(
                        "EXTRA_SCAN_OBJECT" to item,
                    )
                )
            }
        }

        // swiping an item away asks to delete its scan object
        val removeCallback = RemoveItemTouchHelperCallback(R.id.v_foreground) {
            // The callback receives the swiped position. If the adapter has no item there, nothing
            // is deleted.
            adapter?.getItem(it)?.let { deleteScanObject(it.id) }
        }
        view.findViewById<RecyclerView>(R.id.rv_category_scans).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@CategoryScansFragment.adapter
            ItemTouchHelper(removeCallback).attachToRecyclerView(this)
            addItemDecoration(
                ExtraItemDecoration.Builder(requireContext()).sizeInDp(10f).build(), 0
            )
        }
    }

    override fun onDestroyView() {
        // The delete confirmation is dismissed here so that it does not outlive the fragment's
        // view.
        deleteAlertDialog?.dismiss()
        super.onDestroyView()
    }

    private fun deleteScanObject(scanObjectId: Long) {
        deleteAlertDialog = CustomAlertDialog.Builder(requireContext()).title(R.string.delete).message(R.string.delete_question)
            .cancelButton(R.string.cancel)
            .confirmButton(R.string.confirm) {
                // The dialog closes before the delete starts. The delete runs on IO behind a
                // progress indicator, and any error is shown as a toast.
                it.dismiss()
                dataViewModel.deleteScanObject(scanObjectId).compose(RxTransformers.io())
                    .compose(RxTransformers.progress(requireActivity())).subscribe({}, { CustomToast.show(it) }).addTo(compositeDisposable)
            }.show()
    }
}
