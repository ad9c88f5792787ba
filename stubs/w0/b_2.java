// Stand-in for the Mobile Ads SDK's InitializationStatus under the short name the newer code
// calls.
package w0;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class b_2 implements InitializationStatus {
}
