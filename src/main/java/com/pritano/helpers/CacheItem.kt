/*
 * Holds one value that expires maxLifeTimeMillis after the last put; both methods are synchronized
 * so expiry checks and writes don't interleave.
 */
package com.pritano.helpers

data class CacheItem<T : Any>(private val maxLifeTimeMillis: Long) {
    private var time = 0L
    private var data: T? = null

    private val currentTime: Long
        get() = System.currentTimeMillis()

    @Synchronized
    fun put(value: T) {
        data = value
        time = currentTime
    }

    @Synchronized
    fun get(): T? {
        val difference = currentTime - time

        // A clock that moved backwards also expires the value, and a lifetime of 0 or less makes
        // every get return null.
        if (difference < 0 || difference >= maxLifeTimeMillis) {
            data = null
        }

        return data
    }
}
