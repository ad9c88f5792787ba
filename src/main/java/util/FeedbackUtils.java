/*
 * Process-wide click feedback kept in static fields. init builds one SoundPool and fetches the
 * vibrator, release frees the pool once the user count drops to zero, and playClick reads
 * AppSettings on each call.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Vibrator;

import app.ui.AppSettings;

import zaltara.percentagecalculator.R;

/**
 * Click sound and vibration for the newer screens, reference counted like ButtonClick: init in
 * onStart, release in onStop. Volume (0 to 20) and vibration length (tens of ms) come from
 * AppSettings.
 */
public class FeedbackUtils {
    public static Vibrator vibrator;
    static SoundPool soundPool;
    static int clickSound;
    static boolean soundLoaded;
    static int users = 0;

    public static void init(Context context) {
        // Rebuilds when the count is not positive or the pool is gone, and resets users so extra
        // release calls leave no negative count.
        if (users <= 0 || soundPool == null) {
            vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(1).build();
            // playClick stays silent until this reports a successful load of clickSound.
            soundPool.setOnLoadCompleteListener((pool, id, status) -> soundLoaded = id == clickSound && status == 0);
            clickSound = soundPool.load(context, R.raw.keytick, 1);
            users = 0;
        }
        users++;
    }

    public static void release() {
        if (--users <= 0 && soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundLoaded = false;
            users = 0;
        }
    }

    public static void playClick() {
        // A volume of 10 plays at 0.5 on both channels, with no loop and at normal rate.
        if (soundPool != null && soundLoaded)
            soundPool.play(clickSound, AppSettings.volume / 20.0f, AppSettings.volume / 20.0f, 0, 0, 1);

        // A vibLength of 5 gives a 50 ms vibration, and 0 turns vibration off.
        if (vibrator != null && AppSettings.vibLength > 0 && vibrator.hasVibrator())
            vibrator.vibrate(AppSettings.vibLength * 10);
    }
}
