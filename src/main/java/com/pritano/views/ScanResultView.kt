/*
 * Shows one scan result as a paged photo strip above a styled description text. setScan parses the
 * scan's JSON response into a PredictPhotoResult, picks the photos and a risk colour, installs a
 * new pager adapter and then hands the text to generateText. generateText rewrites the description
 * lines, adds bold, colour, icon and blur spans, and routes taps on the text to the listener from
 * setResultClickListener. showPredictPhotos is read only inside setScan, so it must be set before
 * that call to take effect.
 */
package com.pritano.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pritano.R
import com.pritano.entities.ScanEntity
import com.pritano.helpers.ExtraSpannableStringBuilder
import com.pritano.repositories.net.PredictPhotoResult
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import kotlin.ranges.IntRange

class ScanResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	ConstraintLayout(context, attrs, defStyleAttr) {

	private val vpPhotos: ViewPager
	private val tlPhotos: TabLayout
	private val tvText: TextView
	var diagnosis: String? = null
		private set
	private var resultClickListener: ((String) -> Unit)? = null
	private val resultColor by lazy { ContextCompat.getColor(context, R.color.blue) }
	/**
	 * mutate() gives this view its own drawable state, so the tint does not spread to other users
	 * of the same resource.
	 */
	private val infoIcon by lazy {
		(ContextCompat.getDrawable(context, R.drawable.ic_info)!!.mutate()).apply {
			setBounds(0, 0, INFO_ICON_SIZE, INFO_ICON_SIZE)
			setTint(resultColor)
		}
	}
	var showPredictPhotos = true

	companion object {
		/**
		 * Appended after the result line by prepareDescription, then swapped for infoIcon by
		 * setImage in generateText.
		 */
		private const val INFO_ICON_MARKER = "+"
		private val INFO_ICON_SIZE = UIUtils.dpToPxInt(20f)
	}

	init {
		val view = LayoutInflater.from(context).inflate(R.layout.view_scan_result, this, true)
		vpPhotos = view.findViewById(R.id.vp_photos)
		tlPhotos = view.findViewById(R.id.tl_photos)
		tvText = view.findViewById(R.id.tv_text)

		tlPhotos.setupWithViewPager(vpPhotos, true)
	}

	fun setResultClickListener(listener: ((String) -> Unit)?) {
		resultClickListener = listener
	}

	fun setScan(scan: ScanEntity) {
		val riskColor = UIUtils.getColor(
			when (scan.riskLevel) {
				ScanEntity.RISK_LEVEL_MEDIUM -> R.color.medium_risk
				ScanEntity.RISK_LEVEL_HIGH -> R.color.high_risk
				else -> R.color.low_risk
			}
		)
		// An unparsable response becomes null, so only the scan photo is shown and diagnosis stays
		// null.
		val result = try {
			Gson().fromJson(scan.response, PredictPhotoResult::class.java)
		} catch (e: Exception) {
			null
		}

		val photos = if (showPredictPhotos) {
			// listOfNotNull drops missing URLs, so the pager holds one to three pages.
			listOfNotNull(scan.photoUri, result?.masked_s3_url, result?.colored_s3_url)
		} else {
			listOf(scan.photoUri)
		}

		// With several photos each page takes 80% of the pager width, and the left padding is 20%
		// of the screen, about 216 px on a 1080 px screen, so the neighbouring page peeks in.
		val pageWidth = if (photos.size > 1) 0.8f else 1f
		tlPhotos.visibility = if (photos.size > 1) View.VISIBLE else View.INVISIBLE
		vpPhotos.setPadding(((1f - pageWidth) * UIUtils.getScreenWidth()).toInt(), 0, 0, 0)
		vpPhotos.adapter = PhotosAdapter(photos, riskColor, pageWidth)
		// A new adapter may hold fewer pages than the last one, so the pager is reset to the first
		// page.
		vpPhotos.currentItem = 0

		diagnosis = result?.class_name

		generateText(
			scan = scan,
			diagnosis = diagnosis,
			riskColor = riskColor,
			blur = scan.temporary
		)
	}

	/**
	 * Joins a label and its value onto one line, drops blank lines and any line containing a skip
	 * phrase, and rewrites labels. For example, "Conclusion: \nBenign\n\nTreatment: x" becomes
	 * "Result*: Benign +" when hasResultUrl is true. The remaining lines are joined with blank
	 * lines between them.
	 */
	private fun prepareDescription(scan: ScanEntity, diagnosis: String?, hasResultUrl: Boolean): String {
		val skipLines = listOf("Treatment:", "Probable diagnosis:", "thanks - make a donation")

		return scan.description
			.replace(": \n", ": ")
			.replace("\n\n", "\n")
			.split("\n")
			.filter { line ->
				skipLines.none { line.contains(it) }
			}
			.filter { it.isNotEmpty() }
			.map { line ->
				when {
					line.contains("Diagnosis:") && !diagnosis.isNullOrEmpty() -> "Diagnosis: $diagnosis"
					line.contains("Conclusion:") -> {
						line
							.replace("Conclusion:", "Result*:")
							.let {
								if (hasResultUrl) "$it $INFO_ICON_MARKER" else it
							}
					}
					else -> line
				}
			}
			.joinToString("\n\n")
	}

	private fun generateText(scan: ScanEntity, diagnosis: String?, riskColor: Int, blur: Boolean) {
		// True only for a non-temporary scan that has a parsed diagnosis.
		val hasResult = !diagnosis.isNullOrEmpty() && !blur
		val description = prepareDescription(scan, diagnosis, hasResult)

		tvText.setOnClickListener {
			// The listener receives the diagnosis text, and only when the scan is unblurred and a
			// diagnosis exists.
			if (!blur && !diagnosis.isNullOrEmpty()) resultClickListener?.invoke(diagnosis)
		}

		val diagnosisRange = if (hasResult) {
			// Captures everything after "Result*: " up to the next newline, including the trailing
			// marker. If the result line is last, there is no newline and nothing matches, so an
			// empty range is passed on.
			Regex("Result\\*: (.+)?\\n").find(description)?.groups?.get(1)?.range
		} else {
			null
		}

		ExtraSpannableStringBuilder(description)
			.setBoldAndColor("Congratulations!", riskColor)
			.setBoldAndColor("This mole may be cancerous", riskColor)
			.setBoldAndColor("Attention!", riskColor)
			.setImage(INFO_ICON_MARKER, infoIcon)
			.setColor(diagnosisRange ?: IntRange.EMPTY, resultColor)
			.setBold("Result*:")
			.setBold("Diagnosis:")
			.setBold("Treatment:")
			.setBold("Advice:")
			.setBold("Precise diagnosis:")
			.setBold("Risk assessment:", true)
			.apply {
				if (blur) {
					// A leading "Risk assessment:" label stays readable, and everything after it
					// up to the end is blurred.
					val startBlur = if (description.startsWith("Risk assessment:", ignoreCase = true)) "Risk assessment:".length else 0
					setBlur(startBlur..description.length, 15f)
				}
			}
			.build()
			.also { tvText.text = it }
	}

	/**
	 * Each page is inflated fresh and returned as its own key, which is why isViewFromObject can
	 * compare by identity. destroyItem removes that same view. Borders get the risk colour, and
	 * images are loaded by Glide at a 200 dp override.
	 */
	private class PhotosAdapter(val urls: List<String>, val riskColor: Int, val pageWidth: Float) : PagerAdapter() {

		private val photoSize = UIUtils.dpToPxInt(200f)
		private val strokeWidth = UIUtils.dpToPxInt(5f)

		override fun isViewFromObject(view: View, obj: Any) = view == obj

		override fun getCount() = urls.size

		override fun getPageWidth(position: Int) = pageWidth

		override fun instantiateItem(container: ViewGroup, position: Int): Any {
			val view = LayoutInflater.from(container.context).inflate(R.layout.item_result_photo, container, false)
			val photo = view.findViewById<ImageView>(R.id.iv_photo)
			val border = view.findViewById<View>(R.id.v_border)
			urls.getOrNull(position)?.let {
				(border.background as? GradientDrawable)?.setStroke(strokeWidth, riskColor)
				border.visibility = View.VISIBLE
				Glide.with(container.context)
					.load(Uri.parse(it))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.override(photoSize)
					.into(photo)
			}
			container.addView(view)
			return view
		}

		override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
			container.removeView(obj as View)
		}
	}
}
