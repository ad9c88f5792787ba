/*
 * Shows the message dialog until the user has closed it once. show reads the interShow flag from
 * the inter_message preferences, treating a missing flag as true, and only then creates the dialog
 * with the message text id as its argument. The attached listener writes false to that flag when
 * the dialog is closed, so later calls to show do nothing.
 */
package zaltara.percentagecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the message dialog fragment unless the user has already closed it;
 * that choice persists across sessions.
 */
public class InterMessage {

    static public void show(AppCompatActivity  context) {

        SharedPreferences prefs = context.getSharedPreferences("inter_message",Context.MODE_PRIVATE);
        boolean interShow = prefs.getBoolean("interShow", true);

        if (interShow){
            InterMessageDialogFragment interDialog = new InterMessageDialogFragment();
            interDialog.setInterMessageListener(new InterMessageListener(context));

            Bundle args = new Bundle();
            args.putInt("messageText", R.string.inter_message_text);
            interDialog.setArguments(args);

            interDialog.show(context.getSupportFragmentManager(), "tagintermessfrag");
        }
    }

    //Handles when user dismisses message dialog
    static public class InterMessageListener implements InterMessageDialogFragment.InterMessageListener {

        Activity activity;

        public InterMessageListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onInterMessageClose(){

            //Store preference not to redisplay message again.
            SharedPreferences prefs = activity.getSharedPreferences("inter_message",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("interShow", false);
            // commit writes synchronously, so the flag is stored on disk before this callback
            // returns.
            editor.commit();
        }
    }
}
