// Stand-in for Firebase Remote Config (not served by this registry): the values are the defaults from
// an XML resource in the Firebase defaults format; there is no server here, so fetch brings nothing
// and activate changes nothing. Only a test's own call can give values as the server would
// (activateForTest).
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import androidx.annotation.XmlRes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

/**
 * Only string and long getters exist here, unlike Firebase, which also has getBoolean, getDouble,
 * getValue and getAll.
 */
class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val defaults = HashMap<String, String>()
    /**
     * Active values live only in memory here, unlike Firebase, which keeps activated values on
     * disk so they survive a restart.
     */
    private val active = HashMap<String, String>()

    /**
     * Replaces the defaults with the entries of an XML resource:
     * `<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>`.
     */
    fun setDefaultsAsync(@XmlRes resourceId: Int): Task<Void> =
        try {
            val parser = context.resources.getXml(resourceId)
            val entries = try { readDefaults(parser) } finally { parser.close() }
            synchronized(defaults) {
                defaults.clear()
                defaults.putAll(entries)
            }
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    /** No server to ask: completes with nothing fetched. */
    @Suppress("UNUSED_PARAMETER")
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> = Tasks.forResult(null)

    /** Nothing was fetched, so the active values stay as they are: false. */
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    /** "" when the key has no value. */
    fun getString(key: String): String = value(key) ?: ""

    /** 0 when the key has no value; a value that is no whole number is an error. */
    fun getLong(key: String): Long {
        val value = value(key) ?: return 0L
        // A value that is no whole number throws here, unlike Firebase's getLong, which then tries
        // the default and otherwise gives 0.
        return value.trim().toLongOrNull()
            ?: throw IllegalArgumentException("[Value: $value] cannot be converted to a long.")
    }

    /** Values as a server would give them, fetched and activated; only a test's own call sets them. */
    fun activateForTest(values: Map<String, String>) = synchronized(defaults) { active.putAll(values) }

    // Without an active (fetched) value the value of a key is its default.
    private fun value(key: String): String? = synchronized(defaults) { active[key] ?: defaults[key] }

    private fun readDefaults(parser: XmlResourceParser): Map<String, String> {
        val entries = HashMap<String, String>()
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        var event = parser.eventType
        while (event != XmlResourceParser.END_DOCUMENT) {
            when (event) {
                XmlResourceParser.START_TAG -> {
                    tag = parser.name
                    if (tag == "entry") {
                        key = null
                        value = null
                    }
                }
                XmlResourceParser.TEXT -> when (tag) {
                    "key" -> key = (key ?: "") + parser.text
                    "value" -> value = (value ?: "") + parser.text
                }
                XmlResourceParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) entries[key] = value ?: ""
                    tag = null
                }
            }
            event = parser.next()
        }
        return entries
    }

    companion object {
        private var app: FirebaseApp? = null
        private var instance: FirebaseRemoteConfig? = null

        /** One instance for the default FirebaseApp (that very app: FirebaseApps of one name are equal). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val current = FirebaseApp.getInstance()
            if (current !== app) {
                app = current
                instance = FirebaseRemoteConfig(current.applicationContext)
            }
            return instance!!
        }
    }
}
