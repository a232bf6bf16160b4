/*
 * Retrofit multipart photo uploads for prediction and validation, each sending the Authorization
 * header value exactly as passed.
 */
package com.pritano.repositories.net

import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ScanPhotoService {

  @Multipart
  @POST("/predict")
  fun predict(
    @Header("Authorization") authorization: String,
    @Part file: MultipartBody.Part,
    @Part("lang") lang: RequestBody
  ): Single<PredictPhotoResult>

  @Multipart
  @POST("/validate")
  fun validate(
    @Header("Authorization") authorization: String,
    @Part file: MultipartBody.Part,
  ): Single<ValidatePhotoResult>
}
