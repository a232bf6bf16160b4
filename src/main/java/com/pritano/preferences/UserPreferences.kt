/*
 * Stores the user's profile and app settings in AppPreferences, each under a fixed string key from
 * the companion object. The ten questionnaire answers use EMPTY_VALUE to mark an unset value, and
 * nullIfEmpty turns that marker into null. getSkinType reads those ten answers through their
 * getters and reduces their sum to a band from 0 to 5. Every getter reads AppPreferences again, so
 * a set is seen by the next get.
 */
package com.pritano.preferences

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserPreferences @Inject constructor(
    private val preferences: AppPreferences
) {
    /**
     * Reads true while the key is absent, so a fresh install counts as a first run until
     * commitFirstRun stores false.
     */
    val isFirstRun: Boolean
        get() = preferences.getBoolean(FIRST_RUN_KEY, true)

    fun commitFirstRun() {
        preferences.putBoolean(FIRST_RUN_KEY, false)
    }

    /**
     * Stores true rather than removing the key, which isFirstRun reads the same as never having
     * run.
     */
    fun resetFirstRun() {
        preferences.putBoolean(FIRST_RUN_KEY, true)
    }

    fun setGenderMale(male: Boolean) {
        preferences.putBoolean(GENDER_KEY, male)
    }

    /**
     * An absent key also reads as true, so this cannot tell an unset gender from male; hasGender
     * makes that distinction.
     */
    fun isGenderMale(): Boolean {
        return preferences.getBoolean(GENDER_KEY, true)
    }

    fun hasGender(): Boolean {
        return preferences.containsKey(GENDER_KEY)
    }

    /**
     * Only the EMPTY_VALUE marker becomes null; any other number, including zero, passes through
     * unchanged.
     */
    private fun Int.nullIfEmpty(): Int? {
        return if (this == EMPTY_VALUE) null else this
    }

    /**
     * Storing EMPTY_VALUE here makes getEyeColor return null, the same as never setting it; the
     * same holds for each of the ten answer setters below.
     */
    fun setEyeColor(value: Int) {
        preferences.putInt(EYE_COLOR_KEY, value)
    }

    fun getEyeColor(): Int? {
        return preferences.getInt(EYE_COLOR_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setHairColor(value: Int) {
        preferences.putInt(HAIR_COLOR_KEY, value)
    }

    fun getHairColor(): Int? {
        return preferences.getInt(HAIR_COLOR_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setSkinColor(value: Int) {
        preferences.putInt(SKIN_COLOR_KEY, value)
    }

    fun getSkinColor(): Int? {
        return preferences.getInt(SKIN_COLOR_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setFreckles(value: Int) {
        preferences.putInt(FRECKLES_KEY, value)
    }

    fun getFreckles(): Int? {
        return preferences.getInt(FRECKLES_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setStayInSun(value: Int) {
        preferences.putInt(STAY_IN_SUN_KEY, value)
    }

    fun getStayInSun(): Int? {
        return preferences.getInt(STAY_IN_SUN_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setBrownDegree(value: Int) {
        preferences.putInt(BROWN_DEGREE_KEY, value)
    }

    fun getBrownDegree(): Int? {
        return preferences.getInt(BROWN_DEGREE_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setBrownSun(value: Int) {
        preferences.putInt(BROWN_SUN_KEY, value)
    }

    fun getBrownSun(): Int? {
        return preferences.getInt(BROWN_SUN_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setFaceReact(value: Int) {
        preferences.putInt(FACE_REACT_KEY, value)
    }

    fun getFaceReact(): Int? {
        return preferences.getInt(FACE_REACT_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setLastExpose(value: Int) {
        preferences.putInt(LAST_EXPOSE_KEY, value)
    }

    fun getLastExpose(): Int? {
        return preferences.getInt(LAST_EXPOSE_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    fun setAreaExpose(value: Int) {
        preferences.putInt(AREA_EXPOSE_KEY, value)
    }

    fun getAreaExpose(): Int? {
        return preferences.getInt(AREA_EXPOSE_KEY, EMPTY_VALUE).nullIfEmpty()
    }

    /**
     * At the first unset answer, in the listed order, an elvis returns null from the whole method,
     * and the answers after it are not read.
     */
    fun getSkinType(): Int? {
        val list = listOf(
            getEyeColor() ?: return null,
            getHairColor() ?: return null,
            getSkinColor() ?: return null,
            getFreckles() ?: return null,
            getStayInSun() ?: return null,
            getBrownDegree() ?: return null,
            getBrownSun() ?: return null,
            getFaceReact() ?: return null,
            getLastExpose() ?: return null,
            getAreaExpose() ?: return null
        )
        val sum = list.sum()
        // Buckets the total into six bands. For example, answers summing to 20 fall in 17..24 and
        // give 2, and any sum above 35 gives 5.
        return when (sum) {
            in 0..7 -> 0
            in 8..16 -> 1
            in 17..24 -> 2
            in 25..29 -> 3
            in 30..35 -> 4
            else -> 5
        }
    }

    fun setNotificationsEnabled(value: Boolean) {
        preferences.putBoolean(NOTIFICATIONS_KEY, value)
    }

    /**
     * An absent key reads as true, so notifications count as enabled until they are turned off.
     */
    fun isNotificationsEnabled(): Boolean {
        return preferences.getBoolean(NOTIFICATIONS_KEY, true)
    }

    fun setFCMToken(token: String) {
        preferences.putString(FCM_TOKEN_KEY, token)
    }

    fun getFCMToken(): String? {
        return preferences.getString(FCM_TOKEN_KEY)
    }

    /**
     * No default is passed here, so a missing key gives whatever AppPreferences returns by default
     * for booleans.
     */
    fun isAppRated(): Boolean {
        return preferences.getBoolean(RATE_APP_KEY)
    }

    fun setAppRated(value: Boolean) {
        preferences.putBoolean(RATE_APP_KEY, value)
    }

    fun isGoogleIdApproved(): Boolean {
        return preferences.getBoolean(GOOGLE_ID_APPROVAL)
    }

    fun setGoogleIdApprove(value: Boolean) {
        preferences.putBoolean(GOOGLE_ID_APPROVAL, value)
    }

    // Fill-form onboarding fields (OnBoardingFillFormFragment)
    var name: String
        get() = preferences.getString(NAME_KEY) ?: ""
        set(value) = preferences.putString(NAME_KEY, value)

    /**
     * An absent value reads as an empty string rather than null, so callers cannot tell an unset
     * value from a blank one.
     */
    var age: String
        get() = preferences.getString(AGE_KEY) ?: ""
        set(value) = preferences.putString(AGE_KEY, value)

    /**
     * Unlike the questionnaire getters above, this uses no EMPTY_VALUE marker, so an absent answer
     * is not turned into null.
     */
    var answer1: Int
        get() = preferences.getInt(ANSWER1_KEY)
        set(value) = preferences.putInt(ANSWER1_KEY, value)

    var answer2: Int
        get() = preferences.getInt(ANSWER2_KEY)
        set(value) = preferences.putInt(ANSWER2_KEY, value)

    var answer3: Int
        get() = preferences.getInt(ANSWER3_KEY)
        set(value) = preferences.putInt(ANSWER3_KEY, value)

    var answer4: Int
        get() = preferences.getInt(ANSWER4_KEY)
        set(value) = preferences.putInt(ANSWER4_KEY, value)

    /**
     * These strings are the stored key names; changing one leaves values saved under the old name
     * unread.
     */
    companion object {
        private const val FIRST_RUN_KEY = "FIRST_RUN"
        private const val GENDER_KEY = "PROFILE_GENDER"
        private const val EYE_COLOR_KEY = "EYE_COLOR"
        private const val HAIR_COLOR_KEY = "HAIR_COLOR"
        private const val SKIN_COLOR_KEY = "SKIN_COLOR"
        private const val FRECKLES_KEY = "FRECKLES"
        private const val STAY_IN_SUN_KEY = "STAY_IN_SUN"
        private const val BROWN_DEGREE_KEY = "BROWN_DEGREE"
        private const val BROWN_SUN_KEY = "BROWN_SUN"
        private const val FACE_REACT_KEY = "FACE_REACT"
        private const val LAST_EXPOSE_KEY = "LAST_EXPOSE"
        private const val AREA_EXPOSE_KEY = "AREA_EXPOSE"
        private const val NOTIFICATIONS_KEY = "NOTIFICATIONS"
        private const val FCM_TOKEN_KEY = "FCM_TOKEN"
        private const val RATE_APP_KEY = "RATE_APP"
        private const val GOOGLE_ID_APPROVAL = "GOOGLE_ID_APPROVAL"
        private const val NAME_KEY = "PROFILE_NAME"
        private const val AGE_KEY = "PROFILE_AGE"
        private const val ANSWER1_KEY = "ANSWER_1"
        private const val ANSWER2_KEY = "ANSWER_2"
        private const val ANSWER3_KEY = "ANSWER_3"
        private const val ANSWER4_KEY = "ANSWER_4"

        // A stored answer equal to -1 reads back as unset.
        const val EMPTY_VALUE = -1
    }
}
