// Stand-in for Firebase Authentication (not served by this registry): the result of a sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
