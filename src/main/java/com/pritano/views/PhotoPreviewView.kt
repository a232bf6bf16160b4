/*
 * Shows a photo full screen over a black background with a no button and a yes button. Tapping a
 * button passes the loaded Uri and BUTTON_NO or BUTTON_YES to the listener. Until loadPhoto has
 * been called, button taps are ignored.
 */
package com.pritano.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pritano.R
import com.bumptech.glide.Glide

class PhotoPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val ivPhoto: ImageView

    private var photoUri: Uri? = null
    /**
     * There is a single listener slot; each setListener call replaces the previous listener.
     */
    private var listener: ((uri: Uri, btn: Int) -> Unit)? = null

    companion object {
        const val BUTTON_NO = 0
        const val BUTTON_YES = 1
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_photo_preview, this, true)
        setBackgroundResource(R.color.black)
        this.isClickable = true // Prevent touch passthrough (active elements behind this view)
        ivPhoto = view.findViewById(R.id.iv_photo)
        view.findViewById<View>(R.id.iv_no).setOnClickListener { setResult(BUTTON_NO) }
        view.findViewById<View>(R.id.iv_yes).setOnClickListener { setResult(BUTTON_YES) }
    }

    fun setListener(listener: (uri: Uri, btn: Int) -> Unit) {
        this.listener = listener
    }

    private fun setResult(btn: Int) {
        val uri = photoUri ?: return
        listener?.invoke(uri, btn)
    }

    fun loadPhoto(uri: Uri) {
        // The Uri is stored before Glide starts loading, so a button tapped while the image is
        // still loading reports this Uri.
        photoUri = uri
        Glide.with(context)
            .load(photoUri)
            .into(ivPhoto)
    }
}
