/*
 * Robolectric tests that drive MainActivity through the helpers of MainActivityTest and check
 * consent, the banner and interstitial ads, the rewarded ad, the reminders and the store and
 * privacy links. Each test writes its preference files before start(), so the new activity reads
 * them while it is created. MainActivityTest.controller holds the running activity, and
 * restartWith tears it down before writing a value and starting again. The activity reads the real
 * clock, so time limits are set up by storing times that lie in the past.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltara.percentagecalculator.MainActivityTest.click;
import static zaltara.percentagecalculator.MainActivityTest.press;
import static zaltara.percentagecalculator.MainActivityTest.start;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Consent, ads through the stand-ins, the reminders and the links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * One day in milliseconds, as a long so that sums with System.currentTimeMillis() stay in long
     * arithmetic.
     */
    static final long DAY = 24 * 3600 * 1000L;

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes the consent status before start() runs, so tests that call this skip the
     * consent form that consentIsAskedFirstAndCanBeChanged expects to see.
     */
    static void consentGiven() {
        prefs("consent_stand_in").edit().putString("status", "PERSONALIZED").commit();
    }

    /** The link a view intent opened last. */
    static String opened() {
        // Each call takes the next intent off the queue of started activities, so two calls in a
        // row read two different launches.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /**
     * A view that Start.find cannot find counts as not shown, the same as a hidden one.
     */
    static boolean shown(MainActivity activity, String name) {
        try {
            return Start.find(activity, name).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static MainActivity restartWith(String key, long value) {
        // The old activity is torn down before the value is written, so the activity that start()
        // creates reads the new value.
        MainActivityTest.controller.pause().stop().destroy();
        prefs("percentagecalculatorsettingsadfree").edit().putLong(key, value).commit();
        return start();
    }

    @Test
    public void consentIsAskedFirstAndCanBeChanged() {
        // With interTime two days back, the waiting time has passed, so the null interstitial
        // below comes from the missing consent and not from the time block.
        prefs("percentagecalculatorsettingsadfree").edit().putLong("interTime", System.currentTimeMillis() - 2 * DAY).commit();
        MainActivity a = start();
        assertTrue(shown(a, "consentButtonPersonalized"));
        assertNull(a.mInterstitialAd);
        click(a, "consentGoogleLink");
        assertEquals(a.getString(R.string.google_privacy_policy), opened());
        click(a, "consentPrivacyLink");
        assertEquals(a.getString(R.string.privacy_statement), opened());
        click(a, "consentButtonPersonalized");
        assertFalse(shown(a, "consentButtonPersonalized"));
        assertTrue(a.personalized);
        assertNotNull(a.mInterstitialAd);
        assertTrue(a.rewardButton.isEnabled());
        // The banner container holds one ad view once consent has been given.
        assertEquals(1, a.mAdView.getChildCount());
        // change of consent from the settings: the reward button comes back with the new ad
        press(a, R.id.consentChange);
        // Waits for the consent form to open before its button is clicked.
        Start.idle(100);
        click(a, "consentButtonUnpersonalized");
        assertFalse(a.personalized);
        assertEquals("NON_PERSONALIZED", prefs("consent_stand_in").getString("status", ""));
        assertTrue(a.rewardButton.isEnabled());
        press(a, R.id.consentChange);
        Start.idle(100);
        Start.find(a, "consentButtonAdfree").performClick();
        assertTrue(opened().endsWith("details?id=com.example.percentagecalculatoradfree"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerAndInterstitialAfterItsBlock() {
        consentGiven();
        // A day and a minute back lies just past the block, so the interstitial has loaded; the AC
        // key shows it, which sets interBlock and clears the ad reference.
        prefs("percentagecalculatorsettingsadfree").edit().putLong("interTime", System.currentTimeMillis() - DAY - 60000).commit();
        MainActivity a = start();
        float density = a.getResources().getDisplayMetrics().density;
        // The banner width is 320 dp in pixels; at density 2 that is 640 px.
        assertEquals((int) (320 * density), a.mAdView.getChildAt(0).getLayoutParams().width);
        assertNotNull(a.mInterstitialAd);
        press(a, R.id.key_AC);
        Start.idle(100);
        assertTrue(a.interBlock);
        assertNull(a.mInterstitialAd);
        // once back from the ad, a message tells of it, once
        MainActivityTest.controller.pause().resume();
        Start.idle(100);
        click(a, "closeHelp");
        assertFalse(prefs("inter_message").getBoolean("interShow", true));
        Start.idle(100);
        assertNull(a.mInterstitialAd);
        // a wide window gets the leaderboard
        RuntimeEnvironment.setQualifiers("w800dp-h600dp");
        a = MainActivityTest.restart();
        assertEquals((int) (728 * density), a.mAdView.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void rewardedAdHidesTheBannerForSevenDays() {
        consentGiven();
        MainActivity a = start();
        assertEquals(a.getString(R.string.ad_loaded), a.rewardButton.smallButtonText);
        a.rewardButton.performClick();
        Start.idle(100);
        click(a, "yes");
        assertEquals(View.GONE, a.mAdView.getVisibility());
        Start.idle(100);
        assertTrue(a.rewardButton.smallButtonText, a.rewardButton.smallButtonText.startsWith(a.getString(R.string.banner_removed) + " "));
        // Seven days less 68 seconds back leaves 68 seconds of the reward, so the countdown reads
        // 1:08, and the pattern allows for seconds that pass during the test.
        a = restartWith("rewardTime", System.currentTimeMillis() - 7 * DAY + 68000);
        assertEquals(View.GONE, a.mAdView.getVisibility());
        assertTrue(a.rewardButton.smallButtonText, a.rewardButton.smallButtonText.matches(".* 1:0\\d"));
        // Seven days and one second back, the reward has run out, so the banner shows again.
        a = restartWith("rewardTime", System.currentTimeMillis() - 7 * DAY - 1000);
        assertEquals(View.VISIBLE, a.mAdView.getVisibility());
        assertEquals(a.getString(R.string.ad_loaded), a.rewardButton.smallButtonText);
    }

    @Test
    public void remindersOnTheirDaysAndLinks() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // An install time ten days back makes the rating reminder due when the app starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).firstInstallTime =
                System.currentTimeMillis() - 10 * DAY;
        MainActivity a = start();
        click(a, "dontShowHelp");
        click(a, "closeHelp");
        // Ticking dontShowHelp before closing stores rewardShow as false.
        assertFalse(prefs("reward_message").getBoolean("rewardShow", true));
        click(a, "rateButton");
        assertTrue(opened().endsWith("details?id=" + pkg));
        a.settings.getSettingsElement(R.id.adFreeLink).performClick();
        assertTrue(opened().endsWith("details?id=com.example.percentagecalculatoradfree"));
        a.settings.getSettingsElement(R.id.sciCalcLink).performClick();
        assertTrue(opened().endsWith("details?id=com.example.scientificcalculatorprof"));
        press(a, R.id.privacyPolicyShow);
        assertEquals(a.getString(R.string.privacy_statement), opened());
        // After the restart, neither the rate button nor the don't-show box appears again.
        a = MainActivityTest.restart();
        assertFalse(shown(a, "rateButton"));
        assertFalse(shown(a, "dontShowHelp"));
    }
}
