// Stand-in for the Mobile Ads SDK's AdSize constants under the short names the newer code calls.
package q0;

import com.google.android.gms.ads.AdSize;

public class h_2 {
    public static final AdSize i = AdSize.BANNER;
    public static final AdSize j = AdSize.FULL_BANNER;
    public static final AdSize l = AdSize.LEADERBOARD;
}
