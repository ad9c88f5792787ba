// Stand-in for the Mobile Ads SDK's InterstitialAd under the short name the newer code calls
// (b = load, c = setFullScreenContentCallback, e = show); it hands on to the InterstitialAd
// stand-in.
package D0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class a_2 {
    final InterstitialAd ad;

    a_2(InterstitialAd ad) {
        this.ad = ad;
    }

    public static void b(Context context, String adUnitId, q0.g_2 request, final b_2 callback) {
        InterstitialAd.load(context, adUnitId, request.request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                callback.b(new a_2(ad));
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

    public void e(Activity activity) {
        ad.show(activity);
    }
}
