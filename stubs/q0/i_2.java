// Stand-in for the Mobile Ads SDK's AdView under the short name the newer code calls
// (b = loadAd, c = pause, d = resume, a = destroy); it is the AdView stand-in, whose banner
// does not refresh, so pausing and resuming have nothing to stop or restart.
package q0;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class i_2 extends AdView {
    public i_2(Context context) {
        super(context);
    }

    public void b(g_2 request) {
        loadAd(request.request);
    }

    public void c() {
    }

    public void d() {
    }

    public void a() {
        destroy();
    }
}
