package com.pritano.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * One question's answers as radio buttons; the result is the checked answer's index.
 */
class AnswerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    /**
     * 0 when no answer is checked.
     */
    val result: Int
        get() = indexOfChild(findViewById(checkedRadioButtonId)).coerceAtLeast(0)
}
