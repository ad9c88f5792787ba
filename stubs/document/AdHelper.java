package document;

import android.widget.FrameLayout;

/**
 * Stand-in for the ads between file rows: the app has no ad source for file lists
 * (AdActivity.getAdContainer gives none), so nothing is attached.
 */
public class AdHelper {
    public static void attachAd(FrameLayout container) {
    }
}
