// Stand-in for the Mobile Ads SDK's OnUserEarnedRewardListener under the short name the newer
// code calls.
package q0;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class p_2 implements OnUserEarnedRewardListener {
    public abstract void a(L0.b_2 rewardItem);

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        a(new L0.b_2());
    }
}
