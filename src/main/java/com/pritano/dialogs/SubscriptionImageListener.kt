/*
 * Glide request listener that hides the offer image view when its load fails.
 */
package com.pritano.dialogs

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.pritano.utils.UIUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SubscriptionImageListener(private val view: ImageView) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        UIUtils.visibility(false, view)
        // Returning false lets Glide go on with its usual failure handling on the target;
        // onResourceReady likewise returns false, so the loaded drawable is set normally.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false
}
