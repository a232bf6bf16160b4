/*
 * Immutable user record that is Serializable, so it can travel in a Bundle; Firebase database
 * mapping ignores stored properties this class lacks.
 */
package com.pritano.entities

import com.google.firebase.database.IgnoreExtraProperties

import java.io.Serializable

@IgnoreExtraProperties
data class UserEntity constructor(
    val uid: String,
    val isAnonymous: Boolean,
    val displayName: String?,
    val email: String?,
    val phoneNumber: String?
) : Serializable
