// Stand-in for the Mobile Ads SDK's RewardItem under the short name the newer code calls.
package L0;

import com.google.android.gms.ads.rewarded.RewardItem;

public class b_2 implements RewardItem {
}
