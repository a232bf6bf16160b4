// Stand-in for Google Mobile Ads (not served by this registry): the reward of a rewarded ad.
package com.google.android.gms.ads.rewarded

class RewardItem(val amount: Int, val type: String) {
    override fun toString() = "$amount $type"
}
