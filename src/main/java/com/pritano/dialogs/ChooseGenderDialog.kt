/*
 * Non-cancellable dialog for choosing between two genders, optionally preselected. Confirming
 * hands the dialog and the choice (true for male) to the listener, which must dismiss it, since
 * the dialog never dismisses itself.
 */
package com.pritano.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.pritano.R
import com.pritano.utils.UIUtils

/**
 * A null isMale means nothing is chosen yet; it is updated on every tap.
 */
class ChooseGenderDialog(
    context: Context, private var isMale: Boolean?, private val listener: (Dialog, Boolean) -> Unit
) : Dialog(context) {
    private val ivMale: ImageView by lazy { findViewById(R.id.iv_male) }
    private val ivFemale: ImageView by lazy { findViewById(R.id.iv_female) }
    private val btnConfirm: Button by lazy { findViewById(R.id.btn_confirm) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_gender)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.v_container).layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPxInt(60f)

        ivMale.setOnClickListener { selectGender(true) }
        ivFemale.setOnClickListener { selectGender(false) }
        // While nothing has been chosen, a tap on confirm is ignored.
        btnConfirm.setOnClickListener {
            isMale?.let { listener(this, it) }
        }

        isMale?.let {
            selectGender(it)
        }
    }

    /**
     * Keeps exactly one image selected and enables confirm once any choice exists.
     */
    private fun selectGender(isMale: Boolean) {
        this.isMale = isMale
        ivMale.isSelected = isMale
        ivFemale.isSelected = !isMale
        btnConfirm.isEnabled = true
    }
}
