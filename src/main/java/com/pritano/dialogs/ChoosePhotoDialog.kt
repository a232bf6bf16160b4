/*
 * Bottom sheet offering camera, gallery or cancel. Every tap closes the sheet, and the listener
 * receives one of the ITEM_ constants.
 */
package com.pritano.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.pritano.R
import com.pritano.utils.NetworkUtils
import com.pritano.utils.UIUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

class ChoosePhotoDialog(
    context: Context, private val listener: (Int) -> Unit
) : BottomSheetDialog(context, R.style.ChoosePhotoDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_photo)
        findViewById<View>(R.id.btn_camera)?.setOnClickListener { select(ITEM_CAMERA) }
        findViewById<View>(R.id.btn_gallery)?.setOnClickListener { select(ITEM_GALLERY) }
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { select(ITEM_CANCEL) }
    }

    private fun select(item: Int) {
        dismiss()
        // Camera and gallery require a network: without one, an alert replaces the callback, so
        // the listener hears nothing. Cancel always reaches the listener.
        if (item != ITEM_CANCEL && !NetworkUtils.isNetworkAvailable()) {
            UIUtils.showNoNetworkAlert(context)
            return
        }
        listener(item)
    }

    /**
     * These are the values passed to the listener, and callers compare against them.
     */
    companion object {
        const val ITEM_CAMERA = 1
        const val ITEM_GALLERY = 2
        const val ITEM_CANCEL = 3
    }
}
