/*
 * Decides whether to offer the rate-app dialog and reacts to how it is closed, keeping its state
 * in the "rate_app" preferences. show offers the dialog only while "rateShow" is true, after more
 * than 8 and fewer than 44 whole days since install, and after more than 3 days since the last
 * showing. RateListener stamps each showing time and turns the prompt off for good when the user
 * ticks don't-show or chooses to rate. When the user chooses to rate, it also opens the store
 * page.
 */
package zaltara.percentagecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

public class RateApp {

    public static void show(AppCompatActivity activity) {

        SharedPreferences sp = activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

        boolean showRate = sp.getBoolean("rateShow", true);

        long firstInstall = 0;
        
        try {
            // If the lookup throws, firstInstall stays 0, so daysSinceInstall is huge and the
            // under-44-days rule blocks the dialog.
            firstInstall = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {}

        long lastShow = sp.getLong("lastShow", 0);
        
        // Integer division drops partial days, so 3 days 23 hours counts as 3 and fails the
        // more-than-3 test. A missing lastShow (0) gives a huge count, which passes.
        long daysSinceLastShow = (System.currentTimeMillis() - lastShow) / (1000 * 60 * 60  * 24);
        long daysSinceInstall = (System.currentTimeMillis() - firstInstall) / (1000 * 60 * 60  * 24);

        if (showRate && daysSinceInstall > 8 && daysSinceInstall < 44 && daysSinceLastShow > 3) {

            RateAppDialogFragment rateDialog = new RateAppDialogFragment();
            rateDialog.setRateAppListener( new RateListener(activity) );
            rateDialog.show( activity.getSupportFragmentManager(), "tagrateappfrag" );
        }
    }
    
    public static class RateListener implements RateAppDialogFragment.RateAppListener {
        
        Activity activity;
        
        public RateListener( Activity a ) {
            activity = a;
        }

        public void onRateClose(boolean dontShow, boolean rateApp) {
            
            // With no activity, nothing is saved, so the next eligible launch shows the dialog
            // again.
            if (activity != null) {

                activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE).edit().putLong("lastShow", System.currentTimeMillis()).commit();

                if (dontShow || rateApp)
                    activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE).edit().putBoolean("rateShow", false).commit();

                if (rateApp) {

                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        // The intent first targets the Play Store app; if starting it throws, the
                        // catch opens the same URL with any handler.
                        rateIntent.setPackage("com.android.vending");
                        activity.startActivity(rateIntent);
                    } catch (Exception e) {

                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(rateIntent);
                    }
                }
            }
        }
    }

}
