/*
 * Reads and writes typed key-value settings in the private app_prefs SharedPreferences file, with
 * a HashMap in front of it acting as a cache. Each put updates the map and, unless onlyInMemory is
 * set, also queues a storage write with apply. Each get answers from the map when the key is
 * there; otherwise it reads storage and caches the result in memory only. As a singleton, this one
 * map is shared by every injected user.
 */
package com.pritano.preferences

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppPreferences @Inject constructor(
    val context: Context
) {
    private var sharedPreferences: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // In-memory cache of values already read or written
    private val prefsMap: HashMap<String, Any?> = HashMap()

    /**
     * apply updates the SharedPreferences in-memory state at once and writes to disk in the
     * background. The other put methods follow the same pattern.
     */
    fun putBoolean(key: String, value: Boolean, onlyInMemory: Boolean = false) {
        if (!onlyInMemory) {
            sharedPreferences.edit().putBoolean(key, value).apply()
        }
        prefsMap[key] = value
    }

    fun putString(key: String, value: String?, onlyInMemory: Boolean = false) {
        if (!onlyInMemory) {
            sharedPreferences.edit().putString(key, value).apply()
        }
        prefsMap[key] = value
    }

    fun putInt(key: String, value: Int, onlyInMemory: Boolean = false) {
        if (!onlyInMemory) {
            sharedPreferences.edit().putInt(key, value).apply()
        }
        prefsMap[key] = value
    }

    fun putLong(key: String, value: Long, onlyInMemory: Boolean = false) {
        if (!onlyInMemory) {
            sharedPreferences.edit().putLong(key, value).apply()
        }
        prefsMap[key] = value
    }

    fun putFloat(key: String, value: Float, onlyInMemory: Boolean = false) {
        if (!onlyInMemory) {
            sharedPreferences.edit().putFloat(key, value).apply()
        }
        prefsMap[key] = value
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return if (prefsMap.containsKey(key)) {
            // A cached value of another type, or a cached null, falls back to defaultValue. For
            // example, a key written through putLong and read here returns the default rather than
            // throwing.
            prefsMap[key] as? Boolean ?: defaultValue
        } else {
            // A key missing from storage caches defaultValue itself. A later call with a different
            // default then still returns the first default until a put replaces it.
            sharedPreferences.getBoolean(key, defaultValue).apply {
                putBoolean(key, this, onlyInMemory = true)
            }
        }
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return if (prefsMap.containsKey(key)) {
            // putString with null keeps the key in the map with a null value, so a read returns
            // defaultValue. For example, a stored null read with default "x" gives "x".
            prefsMap[key] as? String ?: defaultValue
        } else {
            sharedPreferences.getString(key, defaultValue).apply {
                putString(key, this, onlyInMemory = true)
            }
        }
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return if (prefsMap.containsKey(key)) {
            prefsMap[key] as? Int ?: defaultValue
        } else {
            sharedPreferences.getInt(key, defaultValue).apply {
                putInt(key, this, onlyInMemory = true)
            }
        }
    }

    fun getLong(key: String, defaultValue: Long = 0): Long {
        return if (prefsMap.containsKey(key)) {
            prefsMap[key] as? Long ?: defaultValue
        } else {
            sharedPreferences.getLong(key, defaultValue).apply {
                putLong(key, this, onlyInMemory = true)
            }
        }
    }

    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return if (prefsMap.containsKey(key)) {
            prefsMap[key] as? Float ?: defaultValue
        } else {
            sharedPreferences.getFloat(key, defaultValue).apply {
                putFloat(key, this, onlyInMemory = true)
            }
        }
    }

    /**
     * Checks storage only, so a key set with onlyInMemory, or one cached from a default, reports
     * false.
     */
    fun containsKey(key: String): Boolean {
        return sharedPreferences.contains(key)
    }
}
