/*
 * Shows the scans of the scan object passed under "EXTRA_SCAN_OBJECT" as a list, opens the article
 * screen from an entry, and deletes a scan after the user confirms. onAttach starts observing the
 * scans, and each emission rewrites the shared `scans` list. onViewCreated builds the adapter
 * around that same list, so later emissions reach the screen through updateItems. The fragment
 * pops itself once the list is empty.
 */
package com.pritano.fragments.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.ScanObjectRecyclerViewAdapter
import com.pritano.decorations.ExtraItemDecoration
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.CustomToast
import com.pritano.entities.ScanEntity
import com.pritano.entities.ScanObjectEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo

class ScanObjectFragment : BaseFragment() {

    /**
     * Mutated in place, never reassigned, so the adapter built from it keeps seeing current
     * contents.
     */
    private val scans: MutableList<ScanEntity> = mutableListOf()

    private var adapter: ScanObjectRecyclerViewAdapter? = null

    private var deleteAlertDialog: CustomAlertDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val scanObject = arguments?.get("EXTRA_SCAN_OBJECT") as? ScanObjectEntity
        // With no argument or a null id no observer is registered; onViewCreated then shows an
        // error toast.
        scanObject?.id?.let { scanObjectId ->
            dataViewModel.getScans(scanObjectId).observe(this) {
                scans.clear()
                scans.addAll(it)

                // An empty emission, such as after the last scan is deleted, leaves the screen.
                if(scans.isEmpty()) {
                    popBackStack()
                }
                else {
                    // The adapter is null before onViewCreated; the data already in `scans`
                    // reaches it through the constructor.
                    adapter?.updateItems(scans)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_scan_object,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scanObject = arguments?.get("EXTRA_SCAN_OBJECT") as? ScanObjectEntity
        if(scanObject == null) {
            CustomToast.show(R.string.generic_error)
            return
        }

        view.findViewById<TextView>(R.id.tv_toolbar_title).text = scanObject.name

        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener {
            popBackStack()
        }

        adapter = ScanObjectRecyclerViewAdapter(requireContext(), scans, {
            navigate(R.id.screen_article, bundleOf(
                "EXTRA_ARTICLE_NAME" to it
            ))
        }).apply {
            setListItemClickListener { scanEntity, _ ->
                deleteScan(scanEntity.id)
            }
        }

        view.findViewById<RecyclerView>(R.id.rv_scan_object).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Qualified because inside apply, `adapter` means the RecyclerView's own property.
            adapter = this@ScanObjectFragment.adapter
            addItemDecoration(ExtraItemDecoration.Builder(requireContext()).sizeInDp(20f).build(), 0)
        }
    }

    override fun onDestroyView() {
        // Closes any open confirmation so it does not outlive the view.
        deleteAlertDialog?.dismiss()
        super.onDestroyView()
    }

    private fun deleteScan(scanId: Long) {
        deleteAlertDialog = CustomAlertDialog.Builder(requireContext())
            .title(R.string.delete)
            .message(R.string.delete_question)
            .cancelButton(R.string.cancel)
            .confirmButton(R.string.confirm) {
                it.dismiss()
                // Success is a no-op here; the list changes only through the getScans observer,
                // while errors show a toast.
                dataViewModel.deleteScan(scanId)
                    .compose(RxTransformers.io())
                    .compose(RxTransformers.progress(requireActivity()))
                    .subscribe({}, { CustomToast.show(it) })
                    .addTo(compositeDisposable)
            }
            .show()
    }
}
