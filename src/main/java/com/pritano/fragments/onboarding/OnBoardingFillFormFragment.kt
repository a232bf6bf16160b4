/*
 * Runs a two-page onboarding form, saves the answers to UserPreferences, and then leads the user
 * into taking or picking a first photo. The Next button flips the ViewSwitcher to the second page,
 * and Finish stores the fields and launches the how-to-take-photo helper. When that helper
 * finishes, its callback opens ChoosePhotoDialog. A camera or gallery choice goes through
 * ChoosePhotoHelper, and the result returns in onActivityResult. There the file URI is resolved on
 * the IO scheduler before the upload screen is opened. Injection in onAttach must happen before
 * any of this runs, because the preferences and navigation fields are lateinit.
 */
package com.pritano.fragments.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.dialogs.CustomToast
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.ChoosePhotoHelper
import com.pritano.helpers.HowToTakePhotoHelper
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.UserPreferences
import com.pritano.rx.addTo
import com.pritano.rx.RxTransformers
import com.pritano.utils.LogUtils
import com.pritano.utils.UIUtils
import com.pritano.views.AnswerView
import javax.inject.Inject

class OnBoardingFillFormFragment : BaseFragment() {

    /**
     * Filled by `applicationComponent.inject` in onAttach; reading these fields earlier throws.
     */
    @Inject
    lateinit var userPreferences: UserPreferences
    @Inject
    lateinit var navigationHelper: NavigationHelper


    /**
     * Lazy, so each helper is created with this fragment on first use; the how-to helper's
     * callback is what opens the photo-source dialog.
     */
    private val choosePhotoHelper by lazy {
        ChoosePhotoHelper(this)
    }
    private val howToTakePhoto by lazy {
        HowToTakePhotoHelper(this) { onHowToTakePhotoHasSeen() }
    }
    /**
     * Set in onViewCreated and nullable, which is why the form is read through the null-tolerant
     * getText extension.
     */
    private var tvBadge: TextView? = null
    private var viewSwitcher: ViewSwitcher? = null
    private var rgGender: RadioGroup? = null
    private var etName: AutoCompleteTextView? = null
    private var etAge: AutoCompleteTextView? = null
    private var etSkinColor: AutoCompleteTextView? = null
    private var etEyeColor: AutoCompleteTextView? = null
    private var etHairColor: AutoCompleteTextView? = null
    private var answer1: AnswerView? = null
    private var answer2: AnswerView? = null
    private var answer3: AnswerView? = null
    private var answer4: AnswerView? = null
    private var choosePhotoDialog: ChoosePhotoDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_onboarding_fill_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvBadge = view.findViewById(R.id.tv_onboarding_fill_form_badge)
        viewSwitcher = view.findViewById(R.id.vs_onboarding_fill_form)
        rgGender = view.findViewById(R.id.rg_gender)

        etName = view.findViewById(R.id.name)
        etAge = view.findViewById(R.id.age)
        etSkinColor = view.findViewById(R.id.skin_color)
        etEyeColor = view.findViewById(R.id.eye_color)
        etHairColor = view.findViewById(R.id.hair_color)

        answer1 = view.findViewById(R.id.onboarding_answer1)
        answer2 = view.findViewById(R.id.onboarding_answer2)
        answer3 = view.findViewById(R.id.onboarding_answer3)
        answer4 = view.findViewById(R.id.onboarding_answer4)

        // The drop-downs show the string arrays; finishFillData later maps the chosen text back to
        // its position in the same arrays.
        val context = requireContext()
        UIUtils.setDropDownList(context, etAge, R.array.ages)
        UIUtils.setDropDownList(context, etSkinColor, R.array.skin_colors)
        UIUtils.setDropDownList(context, etEyeColor, R.array.eye_colors)
        UIUtils.setDropDownList(context, etHairColor, R.array.hair_colors)

        // No validation here: the button only switches to the second page and sets the badge to a
        // fixed "2 / 2".
        view.findViewById<View>(R.id.btn_onboarding_fill_form_next).setOnClickListener {
            tvBadge?.text = "2 / 2"
            viewSwitcher?.showNext()
        }

        view.findViewById<View>(R.id.btn_onboarding_fill_form_finish).setOnClickListener {
            finishFillData()
        }

        billingViewModel.disableProcessingSubscriptions()
        billingViewModel.startDataSourceConnections()
    }

    /**
     * Returns "" when either the view or its text is null, so absent fields look empty and are
     * skipped.
     */
    private fun AutoCompleteTextView?.getText(): String {
        return this?.text?.toString() ?: ""
    }

    private fun finishFillData() {
        // True only when the male button is checked; female or no selection both store false.
        val gender = rgGender?.checkedRadioButtonId == R.id.rb_onboarding_fill_form_male
        val name = etName.getText()
        val age = etAge.getText()
        val skinColor = etSkinColor.getText()
        val eyeColor = etEyeColor.getText()
        val hairColor = etHairColor.getText()

        userPreferences.setGenderMale(gender)
        // An empty field leaves any previously saved value in place rather than clearing it.
        if (name.isNotEmpty()) {
            userPreferences.name = name
        }
        if (age.isNotEmpty()) {
            userPreferences.age = age
        }
        // The colour keys hold the entry's index in its array, as FillSkinTypeFragment stores it.
        if (skinColor.isNotEmpty()) {
            // Typed text that matches no entry exactly gives indexOf -1, which is stored as is.
            // For example, the third entry gives 2.
            userPreferences.setSkinColor(resources.getStringArray(R.array.skin_colors).indexOf(skinColor))
        }
        if (eyeColor.isNotEmpty()) {
            userPreferences.setEyeColor(resources.getStringArray(R.array.eye_colors).indexOf(eyeColor))
        }
        if (hairColor.isNotEmpty()) {
            userPreferences.setHairColor(resources.getStringArray(R.array.hair_colors).indexOf(hairColor))
        }
        // Answers are always written, defaulting to 0 if a view is missing, so they overwrite
        // earlier values.
        userPreferences.answer1 = answer1?.result ?: 0
        userPreferences.answer2 = answer2?.result ?: 0
        userPreferences.answer3 = answer3?.result ?: 0
        userPreferences.answer4 = answer4?.result ?: 0

        howToTakePhoto.launch()
    }

    private fun onHowToTakePhotoHasSeen() {
        // Kept in a field so onDestroyView can dismiss it.
        choosePhotoDialog = ChoosePhotoDialog(requireContext()) { source: Int ->
            // Any choice other than a photo source skips straight to the main screen
            when (source) {
                ChoosePhotoDialog.ITEM_CAMERA -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_CAMERA)
                ChoosePhotoDialog.ITEM_GALLERY -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_GALLERY)
                else -> navigationHelper.navigateToMainScreenWithPopup(this)
            }
        }.also {
            it.show()
        }
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so the dialog does not outlive the fragment's view.
        choosePhotoDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and unrelated request codes are ignored without feedback.
        if (choosePhotoHelper.isPhotoRequestCode(requestCode) && resultCode == Activity.RESULT_OK) {
            val fileUri = choosePhotoHelper.getFileUri(requestCode, data)
            if (fileUri != null) {
                // Resolution runs on the IO scheduler with a progress indicator on the activity.
                // Errors are logged and toasted in doOnError, and the empty error consumer stops
                // them from reaching the default handler. The subscription is tied to
                // compositeDisposable.
                fileUri.compose(RxTransformers.io())
                        .compose(RxTransformers.progress(requireActivity()))
                        .doOnError { e ->
                            LogUtils.error("ChoosePhotoHelper", "getFileUri", e)
                            CustomToast.show(e)
                        }
                        .subscribe({ uri ->
                            val source = choosePhotoHelper.selectedSource
                            navigate(R.id.screen_upload_photo, bundleOf(
                                    "EXTRA_FILE_URI" to uri,
                                    "EXTRA_SOURCE" to source,
                                    "EXTRA_FROM_ONBOARDING" to true))
                        }, {})
                        .addTo(compositeDisposable)
            } else {
                CustomToast.show(R.string.generic_error)
            }
        }
    }
}
