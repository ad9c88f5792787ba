/*
 * At process start, this class copies display density values into static fields of MainActivity
 * and DimenConverter. It then loads the saved volume and vibration length from private preferences
 * and sets up CalculatorTexts, so these values are ready before any activity runs.
 */
package zaltara.percentagecalculator;


import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class PercentageCalculatorApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        // Cleared on each process start, so MainActivity sees a fresh process as not yet set up.
        MainActivity.initialized = false;

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        MainActivity.scaledDensity = dm.scaledDensity;
        MainActivity.density = dm.density;

        DimenConverter.scaledDensity = dm.scaledDensity;
        DimenConverter.density = dm.density;

        MainActivity.originalTextColor = getResources().getColor(R.color.originalTextColor);

        SharedPreferences settings = getSharedPreferences("percentagecalculatorsettingsadfree", Context.MODE_PRIVATE);
        // The current static values act as defaults when nothing is saved; a stored volume above
        // MAX_VOLUME is clamped down.
        MainActivity.volume = settings.getInt("volume", MainActivity.volume);
        if (MainActivity.volume > MainActivity.MAX_VOLUME) MainActivity.volume = MainActivity.MAX_VOLUME;
        MainActivity.vibLength = settings.getLong("vibLength", MainActivity.vibLength);

        CalculatorTexts.setUpCalculatorTexts(this);
    }
}
