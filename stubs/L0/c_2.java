// Stand-in for the Mobile Ads SDK's RewardedAd under the short name the newer code calls
// (b = load, c = setFullScreenContentCallback, d = show); it hands on to the RewardedAd stand-in.
package L0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class c_2 {
    final RewardedAd ad;

    c_2(RewardedAd ad) {
        this.ad = ad;
    }

    public static void b(Context context, String adUnitId, q0.g_2 request, final d_2 callback) {
        RewardedAd.load(context, adUnitId, request.request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                callback.b(new c_2(ad));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.a(new q0.m_2(error.getCode()));
            }
        });
    }

    public void c(q0.l_2 callback) {
        ad.setFullScreenContentCallback(callback);
    }

    public void d(Activity activity, q0.p_2 listener) {
        ad.show(activity, listener);
    }
}
