/*
 * Shows a reward message through HelpDialogFragment from time to time and records how it was
 * closed in the "reward_message" preferences. show offers it while "rewardShow" is true, after
 * more than 1 whole day since install and more than 4 days since the last showing. The listener
 * stamps the close time and turns the message off for good when don't-show is ticked.
 */
package zaltara.percentagecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RewardMessage {

    public static void show(AppCompatActivity activity) {

        SharedPreferences sp = activity.getSharedPreferences("reward_message", Context.MODE_PRIVATE);

        boolean showMessage = sp.getBoolean("rewardShow", true);

        long firstInstall = 0;
        
        try {
            // If the lookup throws, firstInstall stays 0, so days since install is huge and the
            // install rule passes.
            firstInstall = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {}

        long lastShow = sp.getLong("lastRewardShow", 0);
        
        // With no saved lastShow, the count is huge, so the first showing only waits for the
        // install rule.
        long daysSinceLastShow = (System.currentTimeMillis() - lastShow) / (1000 * 60 * 60  * 24);
        long daysSinceInstall = (System.currentTimeMillis() - firstInstall) / (1000 * 60 * 60  * 24);

        if (showMessage && daysSinceInstall > 1 && daysSinceLastShow > 4) {

            HelpDialogFragment rewardDialog = new HelpDialogFragment();
            rewardDialog.setHelpListener( new RewardMessageListener(activity) );
            Bundle args = new Bundle();
            args.putInt("helpText", R.string.reward_message_text);
            // This index tags the dialog; the listener acts only when the close reports the same
            // index.
            args.putInt("index", 253571);
            rewardDialog.setArguments(args);
            rewardDialog.show( activity.getSupportFragmentManager(), "tagratemessfrag" );
        }
    }
    
    public static class RewardMessageListener implements HelpDialogFragment.HelpListener {
        
        Activity activity;
        
        public RewardMessageListener ( Activity activity ) {
            this.activity = activity;
        }

        public void onHelpClose(boolean dontShow, int index) {

            // Closes reporting any other index are ignored, leaving both preferences unchanged.
            if (index == 253571) {

                // The timestamp is written on every matching close, which restarts the 4-day wait
                // even when don't-show is unticked.
                activity.getSharedPreferences("reward_message", Context.MODE_PRIVATE).edit().putLong("lastRewardShow",
                        System.currentTimeMillis()).commit();

                if (dontShow) {
                    activity.getSharedPreferences("reward_message", Context.MODE_PRIVATE).edit().putBoolean("rewardShow",
                            false).commit();
                }
            }
        }
    }
}
