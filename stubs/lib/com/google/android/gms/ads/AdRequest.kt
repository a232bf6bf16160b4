// Stand-in for Google Mobile Ads (not served by this registry): a request for an ad.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
