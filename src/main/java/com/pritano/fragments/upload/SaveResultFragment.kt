/*
 * Lets the user file a scan, passed in through the arguments, under a category: either as a new
 * named object or added to an object that already exists in that category. Categories come from a
 * data stream observed on attach and are split into front and back lists by a flag. The side
 * toggle chooses which list is used, and picking a category refills both the new-name field and
 * the existing-object dropdown. Side and save-mode changes go through setters that skip repeated
 * values unless forced. On confirm, the selection is checked, the matching view-model call runs,
 * and success ends in a dialog or navigation after reviewManager.launchFlow.
 */
package com.pritano.fragments.upload

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import com.pritano.R
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.CustomToast
import com.pritano.entities.CategoryEntity
import com.pritano.entities.ScanEntity
import com.pritano.entities.ScanObjectEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.GenderResourcesHelper
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.UserPreferences
import com.pritano.review.ReviewManager
import com.pritano.rx.addTo
import com.pritano.rx.RxTransformers
import com.pritano.utils.LogUtils
import com.pritano.utils.UIUtils
import com.google.android.material.textfield.TextInputLayout
import javax.inject.Inject

class SaveResultFragment : BaseFragment() {
    companion object {
        const val TAG = "SaveResultFragment"
    }

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    lateinit var reviewManager: ReviewManager

    @Inject
    lateinit var userPreferences: UserPreferences

    private var ivBack: ImageView? = null
    private var ivFront: ImageView? = null

    private var tlChooseCategory: TextInputLayout? = null
    private var tlSaveNewResult: TextInputLayout? = null
    private var tlChooseResult: TextInputLayout? = null

    private var tvChooseCategory: AutoCompleteTextView? = null
    private var tvChooseCategoryError: TextView? = null

    private var tvSaveNewResult: AutoCompleteTextView? = null
    private var tvChooseResult: AutoCompleteTextView? = null

    private var tvDataError: TextView? = null

    private var rbNewResult: RadioButton? = null
    private var rbAddToPrevious: RadioButton? = null

    private var tvNewResultDesc: TextView? = null
    private var tvAddToPreviousDesc: TextView? = null

    private var vNewResultGroup: View? = null
    private var vAddResultGroup: View? = null

    private var resultSavedDialog: CustomAlertDialog? = null

    /**
     * Chooses which category list is used for lookups; onViewCreated forces it to true.
     */
    private var isFront = false
    /**
     * True while saving as a new object, false while adding to an existing one; decides which
     * check and which view-model call onSaveResult uses.
     */
    private var isNewResult = false

    /**
     * Refilled wholesale by the observer on each emission, so dropdown positions map to indexes in
     * these lists.
     */
    private val frontCategories = mutableListOf<CategoryEntity>()
    private val backCategories = mutableListOf<CategoryEntity>()

    private var argScan: ScanEntity? = null

    /**
     * Stays null until an item in the existing-object dropdown is picked, and is reset on every
     * category change; add-to-previous saving needs it to be non-null.
     */
    private var selectedScanObjectId: Long? = null

    private var selectedCategory: CategoryEntity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)

        // Each emission clears both lists before filling them, so no entries from earlier
        // emissions remain; onViewCreated calls onCategoriesDataChanged again so the dropdown is
        // filled once the views exist.
        dataViewModel.getExtraCategories().observe(this, Observer { categories ->
            frontCategories.clear()
            frontCategories.addAll(categories.filter { it.isFront })

            backCategories.clear()
            backCategories.addAll(categories.filter { !it.isFront })

            onCategoriesDataChanged()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return layoutInflater.inflate(R.layout.fragment_save_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe cast turns both a missing argument and one of another type into null.
        argScan = arguments?.get("EXTRA_SCAN_ID") as? ScanEntity

        // Without a scan the method returns before views are bound or listeners are set, so
        // onSaveResult can never run for that view.
        if (argScan == null) {
            CustomToast.show(R.string.generic_error)
            return
        }

        initViews(view)
        setupViews(view)

        // Forcing applies the selection, visibility and checked states even when the flags already
        // hold the requested values.
        onChangedSide(true, force = true)
        onChangedSaveMode(true, force = true)
        onCategoriesDataChanged()
    }

    override fun onDestroy() {
        // Dismisses a dialog opened by onSaveCompleted so it does not outlive the fragment.
        resultSavedDialog?.dismiss()
        super.onDestroy()
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.iv_back)
        ivFront = view.findViewById(R.id.iv_front)

        tlChooseCategory = view.findViewById(R.id.tl_choose_category)
        tvChooseCategory = view.findViewById(R.id.tv_choose_category)
        tvChooseCategoryError = view.findViewById(R.id.tv_choose_category_error)

        rbNewResult = view.findViewById(R.id.rb_new_result)
        tvNewResultDesc = view.findViewById(R.id.tv_new_result_desc)

        rbAddToPrevious = view.findViewById(R.id.rb_add_to_previous)
        tvAddToPreviousDesc = view.findViewById(R.id.tv_add_to_previous_desc)

        vNewResultGroup = view.findViewById(R.id.new_result_group)
        tlSaveNewResult = view.findViewById(R.id.tl_save_new)
        tvSaveNewResult = view.findViewById(R.id.tv_save_new)

        vAddResultGroup = view.findViewById(R.id.add_result_group)
        tlChooseResult = view.findViewById(R.id.tl_add_result_to)
        tvChooseResult = view.findViewById(R.id.tv_add_result_to)

        tvDataError = view.findViewById(R.id.tv_data_error)
    }

    private fun setupViews(view: View) {
        val isGenderMale = userPreferences.isGenderMale()

        // getBoolean gives false for a missing key, so the toolbar shows only when the caller asks
        // for it.
        val showToolbar = arguments?.getBoolean("EXTRA_SHOW_TOOLBAR") ?: false
        UIUtils.visibility(showToolbar, view.findViewById<View>(R.id.toolbar))
        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener { popBackStack() }

        ivFront?.setImageResource(GenderResourcesHelper.getPreviewFigureImageResource(isGenderMale, true))
        ivFront?.setOnClickListener { onChangedSide(true) }
        view.findViewById<View>(R.id.tv_front).setOnClickListener { onChangedSide(true) }

        ivBack?.setImageResource(GenderResourcesHelper.getPreviewFigureImageResource(isGenderMale, false))
        ivBack?.setOnClickListener { onChangedSide(false) }
        view.findViewById<View>(R.id.tv_back).setOnClickListener { onChangedSide(false) }

        val tvHowToUse: TextView = view.findViewById(R.id.tv_how_to_use)
        tvHowToUse.setText(R.string.how_to_save_results)
        tvHowToUse.setOnClickListener { navigate(R.id.screen_how_to_save_result) }

        rbNewResult?.setOnClickListener { onChangedSaveMode(true) }
        tvNewResultDesc?.setOnClickListener { onChangedSaveMode(true) }
        rbAddToPrevious?.setOnClickListener { onChangedSaveMode(false) }
        tvAddToPreviousDesc?.setOnClickListener { onChangedSaveMode(false) }

        // The position indexes the list for the current side; getOrNull returns null for a
        // position outside that list, so nothing is selected.
        tvChooseCategory?.setOnItemClickListener { parent, view, position, id ->
            val category = (if (isFront) frontCategories else backCategories).getOrNull(position)
            category?.let { onCategorySelected(it) }
        }

        tvChooseResult?.setOnItemClickListener { parent, view, position, id ->
            val scanObject = selectedCategory?.scanObjects?.getOrNull(position)
            scanObject?.let { onScanObjectSelected(it) }
        }

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            // Navigation to the main screen happens inside the callback, after the review flow.
            reviewManager.launchFlow(requireActivity()) {
                navigationHelper.navigateToMainScreen(this)
            }
        }
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener { onSaveResult() }
    }

    private fun showError(show: Boolean, textInputLayout: TextInputLayout?, tvError: TextView?, @StringRes textResId: Int) {
        val errorText = getString(textResId)

        textInputLayout?.error = if (show) errorText else null
        tvError?.text = if (show) errorText else ""
        // INVISIBLE rather than GONE keeps the error line's space reserved while it is hidden.
        tvError?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun showSelectCategoryError(show: Boolean) {
        showError(show, tlChooseCategory, tvChooseCategoryError, R.string.choose_category_error)
    }

    private fun showSelectScanObjectError(show: Boolean) {
        // This and the name error share tvDataError; onChangedSaveMode clears the error of the
        // mode being left.
        showError(show, tlChooseResult, tvDataError, R.string.choose_from_list)
    }

    private fun showIncorrectScanObjectName(show: Boolean, @StringRes textResId: Int = R.string.new_result_empty_name_error) {
        showError(show, tlSaveNewResult, tvDataError, textResId)
    }

    private fun disableAddToPreviousRadioGroup(disable: Boolean) {
        UIUtils.enabledWithAlpha(!disable, rbAddToPrevious, tvAddToPreviousDesc)
    }

    /**
     * Titles are built in list order, which the category item-click listener depends on to map a
     * position back to an entity.
     */
    private fun onCategoriesDataChanged() {
        val categories = if (isFront) frontCategories else backCategories

        val titles = categories.map { category ->
            val titleId = CategoryEntity.getTitleResIdByType(category.type)
            getString(titleId)
        }

        UIUtils.setDropDownList(requireContext(), tvChooseCategory, titles.toTypedArray())
    }

    private fun onChangedSide(isFront: Boolean, force: Boolean = false) {
        if (!force && this.isFront == isFront) return
        this.isFront = isFront

        ivBack?.isSelected = !isFront
        ivFront?.isSelected = isFront

        // After a side switch, the category with the same type on the new side is selected. If
        // that side has no such type, selectedCategory keeps the previous side's category.
        selectedCategory?.let { previousCategory ->
            val categories = if (this.isFront) frontCategories else backCategories
            categories.firstOrNull { it.type == previousCategory.type }?.let { category ->
                onCategorySelected(category)
            }
        }
    }

    private fun onCategorySelected(category: CategoryEntity) {
        // Choosing the same category again does nothing, so a typed name and a picked object are
        // kept.
        if (selectedCategory?.id == category.id) return
        selectedCategory = category
        showSelectCategoryError(false)

        val scanObjects = selectedCategory?.scanObjects ?: emptyList()
        val scanObjectNames = scanObjects.map { it.name }

        val newScanObjectName = generateNewScanObjectName(scanObjectNames)
        tvSaveNewResult?.setText(newScanObjectName)

        // Clears the picked object so one from the previous category cannot be saved under the new
        // one.
        tvChooseResult?.setText("")
        selectedScanObjectId = null

        UIUtils.setDropDownList(requireContext(), tvChooseResult, scanObjectNames.toTypedArray())

        // With no objects, add-to-previous is greyed out, and a user in that mode is moved to
        // new-result mode.
        disableAddToPreviousRadioGroup(scanObjectNames.isEmpty())
        if (!isNewResult && scanObjectNames.isEmpty()) {
            onChangedSaveMode(true)
        }
    }

    // First numbered default name that is not yet taken in the category
    private fun generateNewScanObjectName(scanObjectNames: List<String>): String {
        // Tries indexes 1 to 199 in order. If the names formatted for 1 and 2 are already taken,
        // the one for 3 is returned. When all are taken the result is empty, which onSaveResult
        // rejects.
        for (index in 1 until 200) {
            val name = getString(R.string.new_object_name_format, index)
            if (!scanObjectNames.contains(name)) {
                return name
            }
        }
        return ""
    }

    private fun onChangedSaveMode(isNewResult: Boolean, force: Boolean = false) {
        if (!force && this.isNewResult == isNewResult) return
        this.isNewResult = isNewResult

        rbNewResult?.isChecked = isNewResult
        rbAddToPrevious?.isChecked = !isNewResult

        vNewResultGroup?.visibility = if (isNewResult) View.VISIBLE else View.GONE
        vAddResultGroup?.visibility = if (!isNewResult) View.VISIBLE else View.GONE

        // Only the active mode's error can show, since both modes write into tvDataError.
        if (isNewResult) showSelectScanObjectError(false) else showIncorrectScanObjectName(false)

        // With no category the count is 0, so add-to-previous stays disabled until a category with
        // objects is chosen.
        val scanObjectsCount = selectedCategory?.scanObjectsCount ?: 0
        disableAddToPreviousRadioGroup(scanObjectsCount == 0)
    }

    private fun onScanObjectSelected(scanObject: ScanObjectEntity) {
        selectedScanObjectId = scanObject.id
    }

    private fun onSaveResult() {
        // The checks run in order: category first, then the rules for the current mode; the first
        // failure shows its error and stops.
        val category = selectedCategory
        if (category == null) {
            showSelectCategoryError(true)
            return
        }

        val categoryId = category.id
        // Not null here, because onViewCreated returns before wiring the confirm button when the
        // scan is missing.
        val argScan = this.argScan ?: return

        if (isNewResult) {
            val newScanObjectName = tvSaveNewResult?.text?.toString()
            if (newScanObjectName.isNullOrEmpty()) {
                showIncorrectScanObjectName(true)
                return
            }

            val scanObjectNames = selectedCategory?.scanObjects?.map { it.name } ?: listOf()

            // contains compares strings exactly, so a name that differs only in case or spacing
            // passes as new.
            if (scanObjectNames.contains(newScanObjectName)) {
                showIncorrectScanObjectName(true, R.string.new_result_exist_name_error)
                return
            }

            // The subscription is added to compositeDisposable. doOnError logs failures, and the
            // empty error consumer in subscribe handles them, so RxJava does not treat them as
            // undelivered; onSaveCompleted runs only on success.
            dataViewModel.addNewScanObject(categoryId, newScanObjectName, argScan.id)
                .compose(RxTransformers.io())
                .compose(RxTransformers.progress(requireActivity()))
                .doOnError { e -> LogUtils.error(TAG, "addNewScanObject", e) }
                .doOnSuccess { onSaveCompleted() }
                .subscribe({}, {})
                .addTo(compositeDisposable)

        } else {
            val scanObjectId = selectedScanObjectId
            if (scanObjectId == null) {
                showSelectScanObjectError(true)
                return
            }

            // This mode checks only that an object was picked; no name is involved.
            dataViewModel.addToPreviousScanObject(argScan.id, scanObjectId)
                .compose(RxTransformers.io())
                .compose(RxTransformers.progress(requireActivity()))
                .doOnError { e -> LogUtils.error(TAG, "addToPreviousScanObject", e) }
                .doOnSuccess { onSaveCompleted() }
                .subscribe({}, {})
                .addTo(compositeDisposable)
        }
    }

    private fun onSaveCompleted() {
        // getBoolean defaults to false, so the dialog path is taken only when the caller sets the
        // flag.
        val fromOnboarding = arguments?.getBoolean("EXTRA_FROM_ONBOARDING") ?: false
        if (fromOnboarding) {
            // The dialog cannot be cancelled, so its OK button is the only way on; it is kept in a
            // field so onDestroy can dismiss it.
            resultSavedDialog = CustomAlertDialog.Builder(requireContext())
                .message(R.string.saved_result_dialog_text)
                .cancellable(false)
                .cancelButton(R.string.ok) { dialog ->
                    dialog.dismiss()
                    reviewManager.launchFlow(requireActivity()) {
                        navigationHelper.navigateToMainScreen(this)
                    }
                }
                .show()
        } else {
            // Outside onboarding there is no dialog: the review flow runs, then its callback opens
            // the dashboard.
            reviewManager.launchFlow(requireActivity()) {
                navigate(R.id.screen_dashboard)
            }
        }
    }
}
