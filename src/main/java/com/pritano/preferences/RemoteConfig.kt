/*
 * Wraps the Firebase Remote Config singleton and runs one startup chain: load the bundled XML
 * defaults, then fetch, then activate. Each step starts only when the one before succeeded. A
 * failed step is logged and ends the chain, leaving isActivated false and the activation stream
 * silent. Callers read values through the typed getters and listen for activation on the stream.
 */
package com.pritano.preferences

import com.pritano.R
import com.pritano.utils.LogUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfig @Inject constructor() {
    companion object {
        /**
         * Cache expiration passed to fetch, one day or 86400 seconds.
         */
        val EXPIRE = TimeUnit.DAYS.toSeconds(1)
        const val TAG = "RemoteConfig"

    }

    private val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * A BehaviorSubject replays its latest value, so a subscriber arriving after activation still
     * receives true.
     */
    private val activationSubject = BehaviorSubject.create<Boolean>()

    var isActivated = false
        private set


    init {
        firebaseRemoteConfig.setDefaultsAsync(R.xml.default_config)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    LogUtils.debug(TAG, "set defaults success")
                    fetch()
                } else
                    LogUtils.error(TAG, "set defaults failed", task.exception)
            }
    }

    private fun fetch() {
        firebaseRemoteConfig.fetch(EXPIRE)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    LogUtils.debug(TAG, "fetch success")
                    activate()
                } else
                    LogUtils.error(TAG, "fetch failure", task.exception)
            }
    }

    private fun activate() {
        firebaseRemoteConfig.activate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    LogUtils.debug(TAG, "activate success")
                    isActivated = true
                    activationSubject.onNext(true)
                } else
                    LogUtils.error(TAG, "activate failure", task.exception)
            }
    }

    val activationEventListener: Observable<Boolean>
        get() = activationSubject

    fun getString(key: String): String = firebaseRemoteConfig.getString(key)
    fun getLong(key: String) = firebaseRemoteConfig.getLong(key)
    /**
     * Converts the Long with toInt, so values outside the Int range wrap instead of failing.
     */
    fun getInt(key: String) = firebaseRemoteConfig.getLong(key).toInt()

}
