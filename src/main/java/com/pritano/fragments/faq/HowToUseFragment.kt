/*
 * Builds a help screen with a four-item gallery, a looping background video and a close button
 * that pops the back stack. The video is started in onViewCreated and is given the fragment's
 * lifecycle. Full-screen mode is switched on one second after each resume through a delayed Rx
 * Single, and switched off again in onDetach.
 */
package com.pritano.fragments.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.fragments.base.BaseFragment
import com.pritano.rx.addTo
import com.pritano.utils.UIUtils
import com.pritano.views.GalleryView
import com.pritano.views.VideoView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class HowToUseFragment: BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_how_to_use, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closing only pops this fragment from the back stack; the fullscreen flag is reset later
        // in onDetach.
        view.findViewById<View>(R.id.btn_how_to_use_close).setOnClickListener { popBackStack() }
        view.findViewById<GalleryView>(R.id.gv_how_to_use).setItems(listOf(
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use1,
                        titleResId = R.string.how_to_use_text1
                ),
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use2,
                        titleResId = R.string.how_to_use_text2
                ),
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use3,
                        titleResId = R.string.how_to_use_text3
                ),
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use4,
                        titleResId = R.string.how_to_use_text4
                )
        ))

        // The fragment's lifecycle, repeat mode, scale type and raw resource are all set before
        // start(), so playback begins with these settings in place.
        view.findViewById<VideoView>(R.id.vv_how_to_use).apply {
            setLifecycle(this@HowToUseFragment.lifecycle)
            // repeat the whole video
            setRepeatMode(VideoView.REPEAT_MODE_ALL)
            // Center-crop fills the view and trims the video's overflowing edges instead of
            // letterboxing it.
            setScaleType(VideoView.CENTER_CROP)
            setVideoResource(R.raw.how_to_use)
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        // The Single is only a one-second timer: its value is ignored, and doOnSuccess enables
        // fullscreen on the main thread. It runs on every resume, and its disposable is added to
        // compositeDisposable.
        Single.just(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .delaySubscription(1, TimeUnit.SECONDS)
                .doOnSuccess {
                    UIUtils.enableFullScreenMode(requireActivity(), true)
                }
                .subscribe()
                .addTo(compositeDisposable)
    }

    /** Disable fullscreen mode on detach. */
    override fun onDetach() {
        UIUtils.enableFullScreenMode(requireActivity(), false)
        super.onDetach()
    }
}
