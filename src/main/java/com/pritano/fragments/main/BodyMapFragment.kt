/*
 * Draws a front or back body figure and puts a scan count on each body region, taken from the data
 * view model's extra categories. Categories arrive through an observer registered in onAttach and
 * are kept in a shared list. The region text views are bound in onViewCreated.
 * onCategoriesDataChanged joins the two by region type and side, so either one can be ready first.
 * Flipping sides, or a gender change noticed when the fragment is shown again, goes through
 * refreshUI, which reloads both images and rebinds the counts.
 */
package com.pritano.fragments.main

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.entities.CategoryEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.GenderResourcesHelper
import com.pritano.preferences.UserPreferences
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import javax.inject.Inject

class BodyMapFragment : BaseFragment() {

    /**
     * Both image fields stay null until onViewCreated. refreshUI uses safe calls on them, so a
     * call without a view only rebinds the counts.
     */
    private var ivFigure: ImageView? = null
    private var ivSwitchFigure: ImageView? = null

    @Inject
    lateinit var userPreferences: UserPreferences

    /**
     * Pairs each region text view with its category type. The list is cleared and rebuilt on every
     * onViewCreated.
     */
    private val categoryViews = mutableListOf<CategoryView>()

    /**
     * isMale is read from preferences in onAttach. isFront starts true and, being a field, keeps
     * the chosen side across view recreation.
     */
    private var isMale = true
    private var isFront = true

    /**
     * Holds the latest list from the observer, replaced as a whole on each emission.
     */
    private val categories: MutableList<CategoryEntity> = mutableListOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)

        // This read relies on the injection above having set userPreferences.
        isMale = userPreferences.isGenderMale()

        // If data arrives before the views are bound, categoryViews is empty and nothing is drawn.
        // The refreshUI call in onViewCreated binds it later.
        dataViewModel.getExtraCategories().observe(this) {
            categories.clear()
            categories.addAll(it)
            onCategoriesDataChanged(isFront = isFront)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_body_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivFigure = view.findViewById(R.id.iv_figure)
        // A tap flips the stored side and redraws both the figure and the counts for that side.
        ivSwitchFigure = view.findViewById<ImageView?>(R.id.iv_switch_figure)?.apply {
            setOnClickListener {
                isFront = !isFront
                refreshUI(
                    isMale = isMale,
                    isFront = isFront
                )
            }
        }

        setupCategoryViews(view)
        setupHowToUse(view)

        // The first draw runs only after the figure views and the category views exist.
        refreshUI(isMale = isMale, isFront = isFront)
    }

    private fun setupHowToUse(view: View) {
        val ivHowToUse = view.findViewById<ImageView>(R.id.iv_how_to_use)
        ivHowToUse.imageTintList = ColorStateList.valueOf(UIUtils.getColor(R.color.white))

        // The color comes from a color state list, so the text color can change with the view's
        // state.
        val colorStateList = ContextCompat.getColorStateList(requireContext(), R.drawable.white_text)

        val tvHowToUse = view.findViewById<TextView>(R.id.tv_how_to_use)
        tvHowToUse.setTextColor(colorStateList)
        tvHowToUse.setOnClickListener {
            navigate(R.id.screen_how_to_use)
        }
    }

    private fun setupCategoryViews(view: View) {
        val head: TextView = view.findViewById(R.id.tv_category_head)
        val body: TextView = view.findViewById(R.id.tv_category_body)
        val rightArm: TextView = view.findViewById(R.id.tv_category_right_arm)
        val leftArm: TextView = view.findViewById(R.id.tv_category_left_arm)
        val rightLeg: TextView = view.findViewById(R.id.tv_category_right_leg)
        val leftLeg: TextView = view.findViewById(R.id.tv_category_left_leg)

        // A new view replaces the text views of the one before. Category types as stored in
        // CategoryEntity.type
        categoryViews.clear()
        categoryViews.addAll(
            listOf(
                CategoryView(textView = head, categoryType = CategoryEntity.TYPE_HEAD),
                CategoryView(textView = body, categoryType = CategoryEntity.TYPE_BODY),
                CategoryView(
                    textView = rightArm,
                    categoryType = CategoryEntity.TYPE_RIGHT_ARM
                ),
                CategoryView(
                    textView = leftArm,
                    categoryType = CategoryEntity.TYPE_LEFT_ARM
                ),
                CategoryView(
                    textView = rightLeg,
                    categoryType = CategoryEntity.TYPE_RIGHT_LEG
                ),
                CategoryView(
                    textView = leftLeg,
                    categoryType = CategoryEntity.TYPE_LEFT_LEG
                ),
            )
        )

        // One listener is shared by every region. It reads the category from the tag set in
        // onCategoriesDataChanged, so it always sees the last binding. A null tag or zero scans
        // does nothing.
        val categoryClickListener = View.OnClickListener {
            val category: CategoryEntity? = (it.tag as? CategoryEntity)
            category?.let { category ->
                if (category.scanObjectsCount > 0) {
                    // The category goes into a Bundle, so bundleOf must accept its type or it
                    // throws IllegalArgumentException.
                    parentNavigate(
                        R.id.screen_category_scans,
                        bundleOf("EXTRA_CATEGORY" to category)
                    )
                }
            }
        }
        categoryViews.forEach { it.textView.setOnClickListener(categoryClickListener) }
    }

    /**
     * The small switch image previews the opposite side while the main figure shows the current
     * one. When viewing the front, the switch shows the back preview.
     */
    private fun refreshUI(isMale: Boolean, isFront: Boolean) {
        val switchFigureResId = GenderResourcesHelper.getPreviewFigureImageResource(
            male = isMale,
            front = !isFront
        )

        ivSwitchFigure?.setImageResource(switchFigureResId)

        val figureResId = GenderResourcesHelper.getFigureImageResource(
            male = isMale,
            front = isFront
        )

        ivFigure?.let {
            Glide
                .with(this)
                .load(figureResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(it)
        }

        // This passes the field, not the parameter. Every caller passes the field, so the two
        // match.
        onCategoriesDataChanged(
            isFront = this.isFront
        )
    }

    /**
     * Returns the first category matching both type and side. Later duplicates are ignored, and no
     * match gives null.
     */
    private fun findCategory(type: Int, isFront: Boolean): CategoryEntity? {
        return categories.find { it.type == type && it.isFront == isFront }
    }

    private fun onCategoriesDataChanged(isFront: Boolean) {
        categoryViews.forEach { categoryView ->
            val category = findCategory(
                type = categoryView.categoryType,
                isFront = isFront
            )

            categoryView.textView.tag = category

            // A missing category shows "0" and is not clickable. A category with 3 scans shows "3"
            // and becomes clickable.
            val scansCount = category?.scanObjectsCount ?: 0
            categoryView.textView.text = scansCount.toString()
            categoryView.textView.isClickable = scansCount > 0
        }

    }

    /**
     * Redraws only when the fragment becomes visible and the stored gender has changed, which
     * avoids needless image reloads.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden.not()) {
            val isMale = userPreferences.isGenderMale()
            if (isMale != this.isMale) {
                this.isMale = isMale
                refreshUI(isMale = isMale, isFront = isFront)
            }
        }
    }

    private data class CategoryView(
        val textView: TextView,
        val categoryType: Int
    )
}
