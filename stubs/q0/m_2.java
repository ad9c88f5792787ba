// Stand-in for the Mobile Ads SDK's LoadAdError under the short name the newer code calls
// (a = getCode).
package q0;

import com.google.android.gms.ads.LoadAdError;

public class m_2 extends LoadAdError {
    public m_2(int code) {
        super(code);
    }

    public int a() {
        return getCode();
    }
}
