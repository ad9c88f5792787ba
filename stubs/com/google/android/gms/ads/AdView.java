// Stand-in for the Mobile Ads SDK: a banner view. Loading posts onAdLoaded on the main looper
// and shows a plain placeholder of the banner's size with the word "Ad". The banner does not
// refresh, so pausing and resuming have nothing to stop or restart.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    AdSize adSize = AdSize.BANNER;
    String adUnitId;
    AdListener adListener;
    final Handler handler = new Handler(Looper.getMainLooper());
    final TextView placeholder;

    public AdView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (placeholder.getParent() == null) {
                    float density = getResources().getDisplayMetrics().density;
                    placeholder.setText("Ad");
                    addView(placeholder, new LayoutParams((int) (adSize.width * density),
                            (int) (adSize.height * density), Gravity.CENTER));
                }
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
