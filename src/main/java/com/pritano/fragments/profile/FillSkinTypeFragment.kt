/*
 * Collects a set of profile answers through drop-down text fields, each backed by a string array
 * and stored in user preferences as the index of the chosen entry. Each field is described by a
 * TextInputItem that holds its view id, its array resource and callbacks that read and write
 * userPreferences. When the view is created, every item fills its drop-down and restores any
 * stored index. The next button validates and saves all items, and moves on only when every field
 * holds an exact array entry; otherwise it shows an error dialog.
 */
package com.pritano.fragments.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import com.pritano.R
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.UserPreferences
import com.pritano.utils.UIUtils
import com.google.android.material.textfield.TextInputLayout
import javax.inject.Inject

open class FillSkinTypeFragment : BaseFragment() {

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    lateinit var userPreferences: UserPreferences

    /**
     * The callbacks read userPreferences lazily, so the list can be built at construction even
     * though the field is injected later. They run only from init and save, which happen after
     * onAttach.
     */
    private val textInputs = listOf(
        //Цвет глаз
        TextInputItem(R.id.eye_color, R.array.eye_colors,
            getValueCallback = { userPreferences.getEyeColor() },
            saveValueCallback = { userPreferences.setEyeColor(it) }
        ),
        //Цвет волос
        TextInputItem(R.id.hair_color, R.array.hair_colors,
            getValueCallback = { userPreferences.getHairColor() },
            saveValueCallback = { userPreferences.setHairColor(it) }
        ),
        //Цвет кожи без загара
        TextInputItem(R.id.skin_color, R.array.skin_colors,
            getValueCallback = { userPreferences.getSkinColor() },
            saveValueCallback = { userPreferences.setSkinColor(it) }
        ),
        //Веснушки
        TextInputItem(R.id.freckles, R.array.freckles,
            getValueCallback = { userPreferences.getFreckles() },
            saveValueCallback = { userPreferences.setFreckles(it) }
        ),
        //Любите ли солнце
        TextInputItem(R.id.stay_in_sun, R.array.stay_in_sun,
            getValueCallback = { userPreferences.getStayInSun() },
            saveValueCallback = { userPreferences.setStayInSun(it) }
        ),
        //Есть ли корич. пятна
        TextInputItem(R.id.brown_degree, R.array.brown_degree,
            getValueCallback = { userPreferences.getBrownDegree() },
            saveValueCallback = { userPreferences.setBrownDegree(it) }
        ),
        //Бывает ли веснушки после загара
        TextInputItem(R.id.brown_sun, R.array.brown_sun,
            getValueCallback = { userPreferences.getBrownSun() },
            saveValueCallback = { userPreferences.setBrownSun(it) }
        ),
        //Покраснение кожи при активной жизнедеятельности
        TextInputItem(R.id.face_react, R.array.face_react,
            getValueCallback = { userPreferences.getFaceReact() },
            saveValueCallback = { userPreferences.setFaceReact(it) }
        ),
        //Когда было последнее пребывание в солнечных лучах
        TextInputItem(R.id.last_expose, R.array.last_expose,
            getValueCallback = { userPreferences.getLastExpose() },
            saveValueCallback = { userPreferences.setLastExpose(it) }
        ),
        //Районе солнечных лучей
        TextInputItem(R.id.area_expose, R.array.area_expose,
            getValueCallback = { userPreferences.getAreaExpose() },
            saveValueCallback = { userPreferences.setAreaExpose(it) }
        )
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fills the @Inject fields. userPreferences is lateinit, so any callback that ran before
        // this point would fail.
        applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_fill_skin_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener {
            popBackStack()
        }
        // Each item fills its drop-down with its array and shows its stored answer, if there is
        // one.
        textInputs.forEach { it.init(view) }
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            onClickNextStep()
        }
    }

    private fun onClickNextStep() {
        val view = requireView()
        // Every item is saved, not only those before the first failure, so each invalid field gets
        // its own error and valid fields are written even when others fail. Each failure adds one
        // false, so an empty list means all ten fields matched.
        val errors = textInputs.mapNotNull {
            if (!it.save(view)) { false } else { null }
        }
        if (errors.isEmpty()) {
            navigateToNextStep()
        } else {
            CustomAlertDialog.Builder(requireContext())
                .title(R.string.app_name)
                .message(R.string.fill_skin_type_error_dialog_text)
                .show()
        }
    }

    /**
     * Open so that a subclass can send the user somewhere else after a successful save.
     */
    protected open fun navigateToNextStep() {
        navigate(R.id.screen_skin_type)
    }

    /**
     * Binds one drop-down field to one preference. The preference stores the position of the
     * chosen string in the array, not the string itself.
     */
    private class TextInputItem(
        val textViewId: Int,
        val valuesArrayResId: Int,
        val getValueCallback: () -> Int?,
        val saveValueCallback: (value: Int) -> Unit
    ) {

        fun init(view: View) {
            val textView = view.findViewById<AutoCompleteTextView>(textViewId)
            val valuesArray = view.context.resources.getStringArray(valuesArrayResId)
            UIUtils.setDropDownList(view.context, textView, valuesArray)
            // Picking an entry clears any error left by an earlier failed save.
            textView.setOnItemClickListener { _, _, _, _ ->
                setError(textView, null)
            }
            // A stored index outside the array shows an empty field. Passing false to setText
            // keeps the filtered drop-down from opening.
            getValueCallback()?.also {
                textView.setText(valuesArray.getOrNull(it) ?: "", false)
            }
        }

        private fun setError(textView: AutoCompleteTextView, errorText: CharSequence?) {
            // The error shows only when the field's grandparent is a TextInputLayout; otherwise
            // the call does nothing.
            textView.parent?.parent.let {
                (it as? TextInputLayout)?.error = errorText
            }
        }

        fun save(view: View): Boolean {
            val textView = view.findViewById<AutoCompleteTextView>(textViewId)
            val text = textView.text.toString()
            val valuesArray = textView.context.resources.getStringArray(valuesArrayResId)
            // Needs an exact match with an array entry, so empty or hand-typed text gives -1. For
            // example, text equal to the third entry gives index 2, and that index is what gets
            // stored.
            val index = valuesArray.indexOf(text)
            if (index == -1) {
                setError(textView, textView.context.getString(R.string.fill_skin_type_error))
                return false
            } else {
                setError(textView, null)
                saveValueCallback(index)
                return true
            }
        }

    }

}
