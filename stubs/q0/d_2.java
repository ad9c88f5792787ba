// Stand-in for the Mobile Ads SDK's AdListener under the short name the newer code calls
// (f = onAdFailedToLoad).
package q0;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public abstract class d_2 extends AdListener {
    public void f(m_2 error) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        f(new m_2(error.getCode()));
    }
}
