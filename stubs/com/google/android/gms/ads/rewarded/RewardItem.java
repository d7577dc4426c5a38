package com.google.android.gms.ads.rewarded;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. AdmobObject reads nothing of the reward.
 */
public interface RewardItem {
}
