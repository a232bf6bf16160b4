// Stand-in for Google Mobile Ads (not served by this registry): why an ad failed to load.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
