/*
 * Tests the skin-type questionnaire opened from the profile, and the sum-to-type thresholds behind
 * it. The first test scrolls to the card, submits with one answer missing, and checks the field
 * error, the error dialog, and that no type is stored. It then answers the last field and checks
 * the Type VI result page and the card after going back. The second test sets the ten answers
 * straight in UserPreferences for sums at every band edge and reads getSkinType.
 */
package com.pritano.profile

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.fragments.profile.FillSkinTypeFragment
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.fragments.profile.SkinTypeFragment
import com.pritano.onboarding.OnboardingTest.Companion.QUESTIONS
import com.pritano.onboarding.OnboardingTest.Companion.pick
import com.pritano.preferences.AppPreferences
import com.pritano.preferences.UserPreferences
import com.pritano.testing.AppHarness
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SkinTypeTest {

    @Test
    fun fromTheProfileCardAnUnansweredQuestionIsRefusedAndAFullOneShowsItsType() {
        // One launch and teardown first, as Steps.toDashboard does when needed, so the next launch
        // is not the app's first start.
        AppHarness.launch().pause().stop().destroy()
        val activity: MainActivity = AppHarness.launch().get()
        // Re-reads the top fragment on each call and fails if there is none.
        val top = { AppHarness.topFragment(activity)!! }
        activity.findViewById<View>(R.id.iv_profile).performClick()
        // the user scrolls down to the skin-type card
        AppHarness.idleUntil {
            val list = (top() as? ProfileFragment)?.view?.findViewById<RecyclerView>(R.id.rv_profile)
            // While the card is not in the list yet, the list scrolls 50 px and the lambda gives
            // false, so idleUntil tries again; once the card is found, its isShown decides.
            list?.findViewById<View>(R.id.v_profile_test_bg)?.isShown ?: false.also { list?.scrollBy(0, 50) }
        }
        top().requireView().findViewById<View>(R.id.v_profile_test_bg).performClick()
        AppHarness.idleUntil { top() is FillSkinTypeFragment }
        val questionnaire = top() as FillSkinTypeFragment
        val form = questionnaire.requireView()

        // the last question unanswered: its error, the error dialog, no skin type and no result page
        QUESTIONS.dropLast(1).forEach { pick(form, it, 4) }
        form.findViewById<View>(R.id.btn_next).performClick()
        AppHarness.idleUntil { ShadowDialog.getLatestDialog() is CustomAlertDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.fill_skin_type_error_dialog_text),
            dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals(activity.getString(R.string.fill_skin_type_error), errorOf(form, R.id.area_expose))
        assertNull(errorOf(form, R.id.eye_color))
        // No skin type is stored and the questionnaire is still on top: the refused form navigates
        // nowhere.
        assertNull(questionnaire.userPreferences.getSkinType())
        assertTrue(top() === questionnaire)
        dialog.dismiss()

        // answered: the error goes, the result page shows type VI (sum 40), back pops both pages
        pick(form, R.id.area_expose, 4)
        // Picking an entry clears that field's error at once, before Next is pressed.
        assertNull(errorOf(form, R.id.area_expose))
        form.findViewById<View>(R.id.btn_next).performClick()
        AppHarness.idleUntil { top() is SkinTypeFragment }
        val result = top().requireView()
        assertEquals("Type VI", result.findViewById<TextView>(R.id.tv_name).text.toString())
        // Reached from the profile, the result page offers no next step, unlike the onboarding
        // one.
        assertTrue(result.findViewById<View>(R.id.btn_next).visibility != View.VISIBLE)
        result.findViewById<View>(R.id.btn_toolbar_back).performClick()
        AppHarness.idleUntil { top() is ProfileFragment }
        // the card shows the type at once
        assertEquals("Type VI", top().requireView().findViewById<TextView>(R.id.tv_skin_type).text.toString())
    }

    private fun errorOf(form: View, id: Int) =
        (form.findViewById<AutoCompleteTextView>(id).parent.parent as TextInputLayout).error?.toString()

    @Test
    fun skinTypeThresholdsAtTheirEdges() {
        val prefs = UserPreferences(AppPreferences(AppHarness.context))
        val setters = listOf(prefs::setEyeColor, prefs::setHairColor, prefs::setSkinColor, prefs::setFreckles,
            prefs::setStayInSun, prefs::setBrownDegree, prefs::setBrownSun, prefs::setFaceReact, prefs::setLastExpose,
            prefs::setAreaExpose)
        // With one answer unset, no type is given.
        setters.dropLast(1).forEach { it(4) }
        assertNull(prefs.getSkinType())
        // the sum spread over the ten answers, each 0..4
        fun typeForSum(sum: Int): Int? {
            // Answer i gets sum minus 4i, clamped to 0..4, so answers fill from the first; for 17
            // that gives 4, 4, 4, 4, 1 and then zeros. All ten are set on every call, so no
            // earlier answer stays behind.
            setters.forEachIndexed { i, set -> set((sum - 4 * i).coerceIn(0, 4)) }
            return prefs.getSkinType()
        }
        // Each pair is a sum and the expected type index. Every band is tried at its lowest and
        // highest sum: 0-7, 8-16, 17-24, 25-29, 30-35 and 36-40, giving indexes 0 to 5.
        val edges = mapOf(0 to 0, 7 to 0, 8 to 1, 16 to 1, 17 to 2, 24 to 2, 25 to 3, 29 to 3, 30 to 4, 35 to 4, 36 to 5, 40 to 5)
        edges.forEach { (sum, type) -> assertEquals("sum $sum", type, typeForSum(sum)) }
    }
}
