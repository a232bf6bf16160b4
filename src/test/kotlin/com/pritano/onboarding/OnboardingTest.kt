/*
 * Walks the onboarding flow as a user would. It runs on Robolectric and uses the shared AppHarness
 * to launch MainActivity, poll until a condition holds and read visible texts. The first test goes
 * through pages 1 to 5, then tries both buttons of page 5: one leads to the photo guide and then
 * the camera-or-gallery dialog, the other to the questionnaire. The second test fills the
 * questionnaire, checks the stored answers and the skin-type result, and then follows the photo
 * flow.
 */
package com.pritano.onboarding

import com.pritano.activities.MainActivity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import com.pritano.R
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.fragments.faq.HowToTakePhotoFragment
import com.pritano.fragments.onboarding.OnBoarding1Fragment
import com.pritano.fragments.onboarding.OnBoarding2Fragment
import com.pritano.fragments.onboarding.OnBoarding3Fragment
import com.pritano.fragments.onboarding.OnBoarding4Fragment
import com.pritano.fragments.onboarding.OnBoarding5Fragment
import com.pritano.fragments.onboarding.OnBoardingFillSkinTypeFragment
import com.pritano.fragments.onboarding.OnBoardingSkinTypeFragment
import com.pritano.navigation.NavigationController
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * Reads the fragment on top of activity anew at each use, so after a navigation it names the
     * new screen. The !! fails the test if no fragment is shown. It needs activity set first,
     * which each test does on its first line.
     */
    private val top get() = AppHarness.topFragment(activity)!!
    private lateinit var activity: MainActivity

    @Test
    fun pagesOneToFiveInOrderThenThePhotoGuideAndTheQuestionnaire() {
        activity = AppHarness.launch().get()
        // title and button of each page, from the remote-config defaults
        val pages = listOf(
            OnBoarding1Fragment::class.java to listOf("Check your skin", "Next"),
            OnBoarding2Fragment::class.java to listOf("Know your skin type", "Next"),
            OnBoarding3Fragment::class.java to listOf("Follow the changes", "Next"),
            OnBoarding4Fragment::class.java to listOf("Check regularly", "Next"),
            OnBoarding5Fragment::class.java to listOf("Let us start", "Find my skin type", "Take a photo"))
        // Each pair is a page class and the texts that must all be visible on it; page 5 lists its
        // two buttons in place of Next.
        for ((page, texts) in pages) {
            // Waits for the page before reading its view, since the previous page's button
            // navigates asynchronously.
            AppHarness.idleUntil { page.isInstance(top) }
            val view = top.requireView()
            assertTrue(AppHarness.visibleTexts(view).containsAll(texts))
            // Page 5 lays out its picture under iv_onboarding4, the others under iv_onboarding1;
            // waiting for the drawable holds the test until the picture has loaded.
            val logo = view.findViewById<ImageView>(if (page == OnBoarding5Fragment::class.java) R.id.iv_onboarding4 else R.id.iv_onboarding1)
            AppHarness.idleUntil { logo.drawable != null }
            // Pages 1 to 4 advance with bt_onboarding1; page 5 is left on top so both of its
            // buttons can be tried next.
            if (page != OnBoarding5Fragment::class.java) view.findViewById<View>(R.id.bt_onboarding1).performClick()
        }

        // button 2: the photo guide, then the camera-or-gallery dialog over page 5
        top.requireView().findViewById<View>(R.id.bt_onboarding4_2).performClick()
        AppHarness.idleUntil { top is HowToTakePhotoFragment }
        top.requireView().findViewById<View>(R.id.btn_continue).performClick()
        // Both conditions are awaited together: the guide must have closed back to page 5, and the
        // camera-or-gallery dialog must be the latest dialog.
        AppHarness.idleUntil { top is OnBoarding5Fragment && ShadowDialog.getLatestDialog() is ChoosePhotoDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // button 1: the questionnaire, in its onboarding form
        top.requireView().findViewById<View>(R.id.bt_onboarding4_1).performClick()
        AppHarness.idleUntil { top is OnBoardingFillSkinTypeFragment }
        val form = top.requireView()
        assertEquals("Next step", form.findViewById<TextView>(R.id.btn_next).text.toString())
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tv_text).visibility)
        // In its onboarding form the questionnaire keeps the intro text and hides the toolbar,
        // whose space stays reserved because it is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun aFullQuestionnaireShowsItsSkinTypeAndGoesOnToThePhotoFlow() {
        activity = AppHarness.launch().get()
        (activity as NavigationController.Provider).provideNavigationController().navigate(R.id.screen_onboarding_fill_skin_type)
        AppHarness.idleUntil { top is OnBoardingFillSkinTypeFragment }
        val questionnaire = top as OnBoardingFillSkinTypeFragment
        // answers summing to 20: type III (17..24)
        val answers = listOf(4, 3, 2, 1, 0, 2, 3, 1, 2, 2)
        QUESTIONS.zip(answers).forEach { (id, index) -> pick(questionnaire.requireView(), id, index) }
        questionnaire.requireView().findViewById<View>(R.id.btn_next).performClick()

        AppHarness.idleUntil { top is OnBoardingSkinTypeFragment }
        // The questionnaire is no longer on top, but its preferences still hold the stored
        // indexes, read here in QUESTIONS order.
        val prefs = questionnaire.userPreferences
        assertEquals(answers, listOf(prefs.getEyeColor(), prefs.getHairColor(), prefs.getSkinColor(), prefs.getFreckles(),
            prefs.getStayInSun(), prefs.getBrownDegree(), prefs.getBrownSun(), prefs.getFaceReact(), prefs.getLastExpose(),
            prefs.getAreaExpose()))
        val result = top.requireView()
        val res = activity.resources
        assertEquals("Type III", result.findViewById<TextView>(R.id.tv_name).text.toString())
        // Type III is index 2 in both the result and the info arrays, matching the skin_type_3
        // drawable checked below.
        assertEquals(res.getStringArray(R.array.skin_type_result)[2], result.findViewById<TextView>(R.id.tv_result).text.toString())
        assertEquals(res.getStringArray(R.array.skin_type_info)[2], result.findViewById<TextView>(R.id.tv_info).text.toString())
        assertEquals(R.drawable.skin_type_3, shadowOf(result.findViewById<ImageView>(R.id.iv_photo).drawable).createdFromResId)

        // next: the photo guide, then the camera-or-gallery dialog
        result.findViewById<View>(R.id.btn_next).performClick()
        AppHarness.idleUntil { top is HowToTakePhotoFragment }
        top.requireView().findViewById<View>(R.id.btn_continue).performClick()
        // The photo flow returns to the skin-type result page, and the dialog must open over it.
        AppHarness.idleUntil { top is OnBoardingSkinTypeFragment && ShadowDialog.getLatestDialog() is ChoosePhotoDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    companion object {
        /**
         * The ten questionnaire fields, in the order answers are given and stored; SkinTypeTest
         * reuses this list with pick.
         */
        val QUESTIONS = listOf(R.id.eye_color, R.id.hair_color, R.id.skin_color, R.id.freckles, R.id.stay_in_sun,
            R.id.brown_degree, R.id.brown_sun, R.id.face_react, R.id.last_expose, R.id.area_expose)

        /** Opens the field's dropdown and picks the entry at [index], as a tap on it does. */
        fun pick(form: View, id: Int, index: Int) {
            val field = form.findViewById<AutoCompleteTextView>(id)
            // The click opens the dropdown, and listSelection acts on the popup's list, so the
            // popup is awaited first. performCompletion then writes the selected entry into the
            // field as a tap would, and the assertion checks that the text is exactly that adapter
            // item.
            field.performClick()
            AppHarness.idleUntil { field.isPopupShowing }
            field.listSelection = index
            field.performCompletion()
            assertEquals(field.adapter.getItem(index), field.text.toString())
        }
    }
}
