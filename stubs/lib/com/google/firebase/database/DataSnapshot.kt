// Stand-in for Firebase Realtime Database (not served by this registry): the value of a node at the
// time it was read.
package com.google.firebase.database

import com.google.gson.Gson

class DataSnapshot internal constructor(private val value: Any?) {

    fun exists(): Boolean = value != null

    /**
     * The value as [valueType]: a leaf as it was set; a value of another type (e.g. a node, read as a
     * map of its children) is converted.
     */
    fun <T> getValue(valueType: Class<T>): T? =
        when {
            value == null -> null
            valueType.isInstance(value) -> valueType.cast(value)
            else -> try {
                // Gson maps by field name here, unlike Firebase's own mapper, which uses getters,
                // setters and public fields and needs a no-argument constructor.
                Gson().run { fromJson(toJsonTree(value), valueType) }
            } catch (e: RuntimeException) {
                throw DatabaseException("Can't convert ${value.javaClass.name} to ${valueType.name}")
            }
        }

    override fun toString() = "DataSnapshot { value = $value }"
}
