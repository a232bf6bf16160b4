// Stand-in for Google's User Messaging Platform (not served by this registry): why a consent step failed.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
