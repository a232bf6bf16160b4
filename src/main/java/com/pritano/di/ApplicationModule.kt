/*
 * Provides the application-level objects: the context given to the constructor, the database, the
 * billing client and repository, and two Retrofit service interfaces that each get their own
 * OkHttp client. Base addresses are read from the app's preferences when a service is first
 * provided. Both services are singletons, so a later change to those preferences takes effect only
 * in a newly built component.
 */
package com.pritano.di

import android.content.Context
import com.pritano.billing.GoogleBillingClient
import com.pritano.billing.GoogleBillingClientImpl
import com.pritano.repositories.billing.BillingRepository
import com.pritano.repositories.billing.BillingRepositoryImpl
import com.pritano.repositories.db.AppDatabase
import com.pritano.repositories.net.ApiService
import com.pritano.repositories.net.ScanPhotoService
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

@Module
class ApplicationModule(private val appContext: Context) {
    companion object {
        // Settings (in the app's preferences) that can point the two services elsewhere; the given
        // addresses are their defaults.
        const val SCAN_PHOTO_SERVICE_URL_KEY = "SCAN_PHOTO_SERVICE_URL"
        const val APP_BACKEND_URL_KEY = "APP_BACKEND_URL"
    }

    /**
     * When the key is absent, getString returns the default, and the elvis keeps the Kotlin type
     * non-null. A stored value that Retrofit cannot accept as a base URL makes the service's
     * provider throw.
     */
    private fun baseUrl(key: String, defaultUrl: String): String =
        appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString(key, defaultUrl) ?: defaultUrl

    @Singleton
    @Provides
    fun provideApplicationContext(): Context {
        return appContext
    }

    /**
     * This binding is unscoped, so every request calls AppDatabase.getInstance again; whether
     * callers share one database depends on that method.
     */
    @Provides
    fun provideAppDataBase(context: Context): AppDatabase {
        return AppDatabase.getInstance(context)
    }

    /**
     * Dagger builds the implementation itself. The scope here caches the interface binding, not
     * necessarily every direct injection of the Impl class.
     */
    @Provides
    @Singleton
    fun provideBillingClient(impl: GoogleBillingClientImpl): GoogleBillingClient {
        return impl
    }

    @Provides
    @Singleton
    fun provideBillingRepository(impl: BillingRepositoryImpl): BillingRepository {
        return impl
    }

    @Provides
    @Singleton
    fun provideScanPhotoService(): ScanPhotoService {
        // Reads and connects give up after 30 seconds each, while sending a request body may take
        // up to 180 seconds, three times the backend client's limit.
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(180, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl(SCAN_PHOTO_SERVICE_URL_KEY, "https://api.photoscan.example"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ScanPhotoService::class.java)
    }

    @Provides
    @Singleton
    fun provideApiService(): ApiService {
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl(APP_BACKEND_URL_KEY, "https://api.appbackend.example"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
