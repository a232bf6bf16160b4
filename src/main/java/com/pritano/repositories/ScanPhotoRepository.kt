/*
 * Turns a local photo file into a risk prediction through a two-step remote check. checkPhoto
 * returns a fixed sandbox result when the sandbox preference is on. Otherwise it uploads the file
 * to the validation endpoint and, only if the returned probability is high enough, uploads it
 * again for prediction. Both requests carry the same Basic authorization header. Errors in the
 * chain are logged and replaced by a negative PredictEntity, so subscribers get an entity rather
 * than an error.
 */
package com.pritano.repositories

import android.net.Uri
import android.util.Base64
import com.pritano.entities.PredictEntity
import com.pritano.preferences.SandboxPreferences
import com.pritano.repositories.net.PredictPhotoResult
import com.pritano.repositories.net.ScanPhotoService
import com.pritano.repositories.net.ValidatePhotoResult
import com.pritano.utils.LogUtils
import com.google.gson.Gson
import io.reactivex.Single
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class ScanPhotoRepository @Inject constructor(
    private val scanPhotoService: ScanPhotoService,
    private val sandboxPreferences: SandboxPreferences,
) {
    companion object {
        /**
         * The validation probability must be strictly greater than this: 0.74 itself gives a
         * negative result, and 0.75 goes on to prediction.
         */
        private const val VALIDATE_PROB_THRESHOLD = 0.74
        const val TAG = "ScanPhotoRepository"
    }

    /**
     * Created on first use, which is when a prediction result is serialized into the entity.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Base64-encodes the "login:password" string without line breaks and prefixes "Basic ", the
     * HTTP Basic scheme.
     */
    private fun getBasicAuthorizationValue(): String {
        val tokenString = "YOUR_API_LOGIN:YOUR_API_PASSWORD"
        val rawBytes = tokenString.toByteArray()
        val base64string = Base64.encodeToString(rawBytes, Base64.NO_WRAP)
        return "Basic $base64string"
    }

    private fun validatePhoto(fileUri: Uri): Single<ValidatePhotoResult> {
        // The Uri's path is read as a local file path, so a Uri with a null path throws here.
        val file = File(fileUri.path!!)

        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
        // The photo is sent as the multipart field "img" under the file's own name.
        val photoBody = MultipartBody.Part.createFormData("img", file.name, requestBody)
        return scanPhotoService.validate(getBasicAuthorizationValue(), photoBody)
    }

    private fun predict(fileUri: Uri): Single<PredictPhotoResult> {
        val file = File(fileUri.path!!)
        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
        val photoBody = MultipartBody.Part.createFormData("img", file.name, requestBody)
        // The fixed locale "en" is sent as its own request part next to the photo.
        val locale = "en".toRequestBody("image/*".toMediaTypeOrNull())
        return scanPhotoService.predict(getBasicAuthorizationValue(), photoBody, locale)
    }

    fun checkPhoto(fileUri: Uri): Single<PredictEntity> {
        // In sandbox mode no request is made, and a canned low-risk positive entity is returned at
        // once.
        if (sandboxPreferences.isEnabledScanPhotoSandbox) {
            return Single.just(
                PredictEntity(
                    true, PredictPhotoResult.RISK_LEVEL_LOW, "Risk assessment: Sandbox Result",
                    "{'atlas_page_link': 'https://skinive.com/about/'}"
                )
            )
        }
        // The flatMap yields either a PredictPhotoResult or the Boolean false, and the map below
        // tells them apart by type.
        return validatePhoto(fileUri)
            .flatMap { validateResult ->
                LogUtils.debug(TAG, "validateResult = $validateResult")
                if (validateResult.prob > VALIDATE_PROB_THRESHOLD) {
                    predict(fileUri)
                } else {
                    Single.just(false)
                }
            }
            .map { predictResult ->
                if (predictResult is PredictPhotoResult) {
                    LogUtils.debug(TAG, "predictResult = $predictResult")
                    PredictEntity(
                        true, predictResult.riskLevel,
                        predictResult.description,
                        gson.toJson(predictResult)
                    )
                } else {
                    // The false from a failed validation becomes a negative entity.
                    PredictEntity(false)
                }
            }
            .doOnError { error ->
                LogUtils.error(TAG, "checkPhoto", error)
            }
            .onErrorReturn {
                // Any request or parsing error was logged just above and becomes a negative entity
                // here.
                PredictEntity(false)
            }
    }
}
