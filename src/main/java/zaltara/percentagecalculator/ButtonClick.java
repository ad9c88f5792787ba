/*
 * Plays a short key click sound and a vibration, using a sound pool and vibrator held in static
 * fields shared by every activity. Activities call set on creation and remove on destruction, and
 * a counter of live activities decides when the pool is built and when it is released. playSound
 * stays silent until the load listener has marked the sample as loaded.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

public class ButtonClick {
    static boolean buttonSoundLoaded;
    static SoundPool soundPool;
    static int buttonSound;
    static Vibrator vibrator;
    static int activityCount = 0;

    //Must be called whenever an activity which uses it is created
    public static void set(Context context) {
        // Resources are built only for the first activity, or when no vibrator was obtained yet;
        // otherwise the call just raises the count.
        if (activityCount <= 0 || vibrator == null)  {
            vibrator = (Vibrator) context.getApplicationContext().
                    getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(1).build();
            } else {
                //noinspection deprecation
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            soundPool.setOnLoadCompleteListener(new MyLoadListener());
            // Loading is asynchronous; MyLoadListener sets buttonSoundLoaded when this sample
            // finishes.
            buttonSound = soundPool.load(context, R.raw.keytick, 1);

            if (activityCount < 0) {
                activityCount = 0;
            }
        }

        ++activityCount;
    }

    //Must be called when an activity is removed, using onDestroy
    public static void remove() {
        --activityCount;
        // The count is clamped to zero so extra remove calls cannot leave it negative.
        if (activityCount <= 0) {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
                buttonSoundLoaded = false;
            }
            activityCount = 0;
        }
    }

    public static void playSound() {
        if (soundPool != null) {
            if (buttonSoundLoaded) {
                // SoundPool volumes run from 0 to 1, so a volume setting of 10 plays at 0.5 and 20
                // at full.
                soundPool.play(buttonSound, MainActivity.volume / 20.0f, MainActivity.volume / 20.0f, 0, 0, 1);
            }
        }

        if (vibrator != null) {
            // Vibration lasts vibLength times 10 milliseconds, for example 3 gives 30 ms; a length
            // of 0 turns it off.
            if (MainActivity.vibLength > 0 && vibrator.hasVibrator()) {
                //noinspection deprecation
                vibrator.vibrate(MainActivity.vibLength * 10);
            }
        }
    }

    private static class MyLoadListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // A status of 0 means the load succeeded.
            if (sampleId == buttonSound && status == 0) {
                buttonSoundLoaded = true;
            }
        }
    }
}
