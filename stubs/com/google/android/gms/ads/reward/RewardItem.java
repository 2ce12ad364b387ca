// Stand-in for the Google Mobile Ads reward item: the app calls none of its members.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
