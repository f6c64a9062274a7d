/* Stand-in for Google Mobile Ads' OnUserEarnedRewardListener, for this build: handed the reward
   of a rewarded placeholder ad. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
