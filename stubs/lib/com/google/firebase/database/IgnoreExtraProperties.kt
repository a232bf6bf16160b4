// Stand-in for Firebase Realtime Database (not served by this registry): marks a class whose stored
// fields without a matching property are ignored when a record is mapped onto it.
package com.google.firebase.database

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties
