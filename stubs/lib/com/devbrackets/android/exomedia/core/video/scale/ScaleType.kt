// Stand-in for ExoMedia (not served by this registry): how VideoView fits the video into the view.
package com.devbrackets.android.exomedia.core.video.scale

enum class ScaleType {
    /** The video's own size, centred. */
    CENTER,

    /** Scaled, keeping its ratio, to cover the whole view; the overflow is cropped. */
    CENTER_CROP,

    /** Like FIT_CENTER, but never scaled up. */
    CENTER_INSIDE,

    /** Scaled, keeping its ratio, to fit inside the view. */
    FIT_CENTER,

    /** Stretched to the view. */
    FIT_XY
}
