// Stand-in for the Mobile Ads SDK's AdRequest and its Builder (k = build) under the short names
// the newer code calls; it hands on to the AdRequest stand-in.
package q0;

import com.google.android.gms.ads.AdRequest;

public class g_2 {
    public final AdRequest request;

    g_2(AdRequest request) {
        this.request = request;
    }

    public static class a_2 {
        public g_2 k() {
            return new g_2(new AdRequest.Builder().build());
        }
    }
}
