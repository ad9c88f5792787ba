// Stand-in for the Mobile Ads SDK's FullScreenContentCallback under the short name the newer
// code calls (b = dismissed, e = shown).
package q0;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class l_2 extends FullScreenContentCallback {
    public void b() {
    }

    public void e() {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        e();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        b();
    }
}
