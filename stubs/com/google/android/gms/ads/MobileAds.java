// Stand-in for the Mobile Ads SDK: initialisation completes on the main looper; the app volume
// is kept for the stand-in full-screen ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static float appVolume = 1f;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** initialize under the short name the newer code calls. */
    public static void a(Context context, final w0.c_2 listener) {
        initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                listener.a(new w0.b_2());
            }
        });
    }

    /** setAppVolume under the short name the newer code calls. */
    public static void b(float volume) {
        setAppVolume(volume);
    }
}
