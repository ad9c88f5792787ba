/*
 * Runs the ad side of the settings screen: a banner, a RewardedAd whose earned reward grants a
 * week without ads, and an InterstitialAd that refreshAfterImport shows. Every load waits for
 * consent. requestConsentInfo asks the User Messaging Platform, and once the status is
 * NOT_REQUIRED or OBTAINED it sets consentDone and then either loads directly or first initializes
 * the SDK through requestAds and onInitComplete. A TimeAnimator started in onCreate drives the
 * shared adState: it writes the ad button's status text, counts down load retries and the ad-free
 * week, drops loaded ads older than 55 minutes, and ends the cooldown after an interstitial.
 * Failed loads are retried through Handler posts, which onPause cancels; failure flags then let
 * onResume start those loads again.
 */
package zaltara.percentagecalculator;

import BrareRo.FileList;

import SettingsPackage.SettingsDoubleLineButton;
import SettingsPackage.SettingsGoogleLink;
import SettingsPackage.SettingsLabel;

import android.animation.TimeAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.AppSettings;
import app.ui.LanguageManager;
import app.ui.ThemeColors;

import dialog.ConfirmDialog;

import zaltara.percentagecalculator.DimenConverter;
import util.FeedbackUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The findViewById calls in onCreate run right after super.onCreate, so the base class must
 * already have set a layout that holds adBackground, rewardedAdButton, adMessageText,
 * adMessageLayout, settingsLabel, freeLink and proLink.
 */
abstract public class AdActivity extends BaseColorActivity {

    // Settings screen ad controls
    SettingsLabel settingsLabel;
    SettingsGoogleLink freeLink;
    SettingsGoogleLink proLink;
    TextView messageText;
    public View messageContainer;
    public SettingsDoubleLineButton adButton;

    // Google Mobile Ads SDK
    private ConsentInformation consentInfo;
    /**
     * Stays null until the first successful form load, and adConsentChange returns early while it
     * is null.
     */
    private ConsentForm consentForm;
    AdView bannerView;
    AdRequest adRequest;

    /**
     * Holds a RewardedAd, loaded by loadInterstitial and shown from the ad button by
     * showRewardedInterstitial; its reward starts the ad-free time.
     */
    RewardedAd interstitialAd;
    /**
     * Holds an InterstitialAd, loaded by loadRewarded and shown by refreshAfterImport.
     */
    InterstitialAd rewardedAd;
    /**
     * Load timestamps; the timer drops an ad and reloads it once its load time is more than 55
     * minutes old.
     */
    long interLoadTime;
    long rewardedLoadTime;

    String interstitialAdUnitId;
    String rewardedAdUnitId;

    /**
     * Gates loadBanner, loadInterstitial and loadRewarded; it is set only by the consent callbacks
     * once the status allows ads.
     */
    boolean consentDone = false;

    // Set when a load failed, so it is retried on resume.
    boolean bannerFailed = false;
    boolean rewardedFailed = false;

    /**
     * Each Handler has its own task so that onPause can remove each pending retry on its own.
     */
    Handler bannerHandler = new Handler();
    BannerRetryTask bannerRetryTask;

    Handler rewardedHandler = new Handler();
    RewardedRetryTask rewardedRetryTask;

    Handler interHandler = new Handler();
    AdLoadRetryTask interRetryTask;

    boolean destroyed = false;

    // Ad button status
    boolean rewardEarned = false;
    // 0 idle, 1/2/3 retry countdown after a network, no-fill or other load error,
    // 4 ad-free time, 5 loading, 6 ready, 7 consent retry, 8 requesting consent.
    public int adState = 0;

    /**
     * Started in onCreate and cancelled in onDestroy; its listener runs on every animation frame.
     */
    TimeAnimator timer = new TimeAnimator();
    /**
     * Holds the totalTime of the last status refresh, so the switch in the timer runs only when
     * more than 10 ms have passed since then.
     */
    public long lastTick = 0;

    /**
     * Set when the RewardedAd fails to load; states 1 to 3 measure their wait from it.
     */
    public long retryStartTime;
    /**
     * While a load is in flight these flags stop a second load of the same kind from starting.
     */
    boolean rewardedLoading = false;
    boolean interLoading = false;
    /**
     * The text last written to the ad button; the timer writes new text only when it differs from
     * this.
     */
    String adStatusText = "";

    // Banner ad controls
    boolean bannerHidden = false;
    boolean overlayShown = false;

    /**
     * Clears the failure flag before loading, so only a fresh failure marks the banner for another
     * retry on resume.
     */
    public class BannerRetryTask implements Runnable {
        @Override
        public void run() {
            bannerFailed = false;
            loadBanner();
        }
    }

    /**
     * Does nothing until consent is done, and nothing while ad-free time is active.
     */
    public void loadBanner() {
        if (consentDone && !settings.rewarded) bannerView.loadAd(adRequest);
    }

    /**
     * Same pattern as the banner task, for the InterstitialAd held in rewardedAd.
     */
    public class RewardedRetryTask implements Runnable {
        @Override
        public void run() {
            rewardedFailed = false;
            loadRewarded();
        }
    }

    /**
     * Posted after a consent or form failure. It asks again only while consent is still missing,
     * because onResume may have succeeded in the meantime.
     */
    public class AdLoadRetryTask implements Runnable {
        @Override
        public void run() {
            if (!consentDone) requestConsentInfo();
        }
    }

    // Handles taps on the ad settings items.
    public void onAdSettingClick(int viewId) {

        if (viewId == R.id.freeLink) {
            // Setting the Play Store package makes startActivity throw when that app is absent;
            // the catch then sends the same link without a package.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.percentagecalculatoradfree"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
                return;
            } catch (Exception e) {
                // Fall back to any app that can open the link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.percentagecalculatoradfree"));
                startActivity(intent);
                return;
            }
        }

        if (viewId == R.id.proLink) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scientificcalculatorprof"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
                return;
            } catch (Exception e) {
                // Fall back to any app that can open the link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scientificcalculatorprof"));
                startActivity(intent);
                return;
            }
        }

        // The tap is ignored until loadInterstitial has stored a RewardedAd, which is also when
        // the button is enabled.
        if (viewId == R.id.rewardedAdButton && interstitialAd != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.rewardedAdQuestion, 1);
            confirmDialog.setListener(new ConfirmDialog.ResultListener() {
                @Override
                public void onResult(boolean confirmed, int button) {
                    // The ad is shown only when button 1 is pressed and the dialog reports a
                    // confirmation.
                    if (button == 1 && confirmed) {
                        showRewardedInterstitial();
                    }
                }
            });
            confirmDialog.setShowCancelButton(true);
            confirmDialog.setAnimated(true);

            // Open the dialog from the center of the ad button.
            View button = findViewById(R.id.rewardedAdButton);
            int[] location = new int[2];
            button.getLocationInWindow(location);
            confirmDialog.measure();
            confirmDialog.setAnchorX(location[0] + button.getWidth() * 0.5f);
            confirmDialog.setAnchorY(location[1] + button.getHeight() * 0.5f);
            confirmDialog.show();
        }
    }

    /**
     * Turns milliseconds into a countdown string, using more fields as the value grows.
     */
    public String formatTime(long timeLeft) {

        LanguageManager languageManager = LanguageManager.getInstance();

        // Integer division truncates and the increment rounds up, so 29,400 ms shows 30, 999 ms
        // shows 1, and anything from -999 to 0 ms also shows 1.
        timeLeft /= 1000;
        timeLeft++;

        // Under a minute the seconds are not padded, so 45 s becomes "45".
        if (timeLeft < 60) return String.valueOf(timeLeft);
        else if (timeLeft < (60 * 60)) {
            // Minutes stay unpadded and seconds are padded, so 125 s becomes "2:05".
            long minutes = timeLeft / 60;
            String seconds = String.valueOf(timeLeft % 60);
            if (seconds.length() == 1) seconds = "0" + seconds;
            return (minutes + ":" + seconds);
        }
        else if (timeLeft < (60 * 60 * 24)) {
            // For example 3,725,000 ms becomes 3,726 s, which gives hours 1, minutes 2 and seconds
            // 6, shown as "1:02:06".
            long hours = timeLeft / (60 * 60);
            long minutes = (timeLeft % (60 * 60)) / 60;
            long seconds = timeLeft % 60;
            String minuteString = String.valueOf(minutes);
            String secondString = String.valueOf(seconds);
            if (minuteString.length() == 1) minuteString = "0" + minuteString;
            if (secondString.length() == 1) secondString = "0" + secondString;
            return (hours + ":" + minuteString + ":" + secondString);
        }
        else {
            // For example 90,061,000 ms becomes 90,062 s, which gives 1 day, 1 hour, 1 minute and
            // 2 seconds, shown as the day count, the localized day text, then "01:01:02".
            long days = timeLeft / (60 * 60 * 24);
            long hours = (timeLeft % (60 * 60 * 24)) / (60 * 60);
            long minutes = (timeLeft % (60 * 60)) / 60;
            long seconds = timeLeft % 60;
            String hourString = String.valueOf(hours);
            String minuteString = String.valueOf(minutes);
            String secondString = String.valueOf(seconds);
            if (hourString.length() == 1) hourString = "0" + hourString;
            if (minuteString.length() == 1) minuteString = "0" + minuteString;
            if (secondString.length() == 1) secondString = "0" + secondString;
            return (days + languageManager.getString(R.string.dayText) + hourString + ":" + minuteString + ":" + secondString);

        } // At least a day.
    } // Time format method.

    /**
     * Shows the loaded RewardedAd. Earning the reward only records the ad-free start, and the
     * countdown in timer state 4 measures from rewardTime. Hiding the banner and switching to
     * state 4 happen when the ad is dismissed, in the callback that showInterstitialAd installs.
     */
    public void showRewardedInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(
                    this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            settings.rewarded = true;
                            settings.rewardTime = System.currentTimeMillis();
                        }
                    }
            );
        }
    }

    /**
     * Only installs full-screen callbacks on the loaded InterstitialAd; refreshAfterImport is what
     * displays it.
     */
    public void showRewardedAd() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardEarned = true;
            }
            @Override
            public void onAdShowedFullScreenContent() {
                rewardedAd = null;
                // Once shown, the rewarded ad is dropped and interBlock starts the cooldown
                // measured from interTime. loadRewarded does nothing until the timer clears
                // interBlock.
                settings.interTime = System.currentTimeMillis();
                settings.interBlock = true;
            }
        });
    }

    /**
     * Installs callbacks on the RewardedAd, right after it loads.
     */
    public void showInterstitialAd() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The reference is cleared so that it cannot be shown twice, and the button stays
                // disabled until a new ad loads. If the reward was earned, the banner goes away
                // and state 4 starts the week countdown. Otherwise state 0 is set and the next ad
                // starts loading at once.
                interstitialAd = null;
                adButton.setEnabled(false);
                if (settings.rewarded) {
                    hideBanner();
                    adState = 4;
                } else {
                    adState = 0;
                    loadInterstitial();
                }
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing the reference as soon as the ad is on screen makes further taps on the
                // ad button do nothing while it is showing.
                interstitialAd = null;
            }
        });
    }

    public FrameLayout getAdContainer() {
        return null;
    }

    /**
     * After hiding, prepareForImport applies the ad-free state: the button is disabled, the state
     * is set to 4 and the stored RewardedAd is dropped while rewarded is set.
     */
    public void hideBanner() {
        bannerView.setVisibility(View.GONE);
        prepareForImport();
    }

    /**
     * The banner background and each settings ad control use the current theme colors; the file
     * list is recolored only when one is passed.
     */
    public void applyTheme(FileList fileList) {

        // Get the theme settings.
        ThemeColors themeColors = ThemeColors.getInstance();

        // Set up ad button text colors.
        adButton.setTextColor(themeColors.menuText);
        adButton.setSmallTextColor(themeColors.menuLightText);

        // Theme text colors.
        settingsLabel.setTextColor(themeColors.menuText);
        settingsLabel.setSmallTextColor(themeColors.menuLightText);

        freeLink.setTextColor(themeColors.menuText);
        freeLink.setSmallTextColor(themeColors.menuLightText);

        proLink.setTextColor(themeColors.menuText);
        proLink.setSmallTextColor(themeColors.menuLightText);

        messageText.setTextColor(themeColors.menuText);

        // Apply the background color to the banner ad background.
        View adBackground = findViewById(R.id.adBackground);
        adBackground.setBackgroundColor(themeColors.themeColor);

        // Set file list colors.
        if (fileList != null)
            fileList.setOffset(themeColors.fileSelectBackgroundColor, themeColors.folderTextColor);
    } // Apply theme.

    /**
     * Reads every string from the given Resources, so the caller chooses which localized set is
     * used.
     */
    public void setLabels(Resources resources) {

        // Set labels.
        settingsLabel.setTitleText(resources.getString(R.string.labelsText));
        settingsLabel.setSecondLabel(resources.getString(R.string.themeLabel));

        freeLink.setTitleText(resources.getString(R.string.freeText));
        freeLink.setDeveloperText(resources.getString(R.string.developerText));

        proLink.setTitleText(resources.getString(R.string.proText));
        proLink.setDeveloperText(resources.getString(R.string.developerText));

        adButton.setTitleText(resources.getString(R.string.rewarded_ad));
        messageText.setText(resources.getString(R.string.adMessageText));
    } // Set labels.

    /**
     * COMPLEX_UNIT_PX means the size is taken as raw pixels. The view is looked up again by id
     * instead of using the messageText field.
     */
    public void setMessageTextSize(float size) {
        TextView messageText = findViewById(R.id.adMessageText);
        messageText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
    } // Scales the text size.

    /**
     * Repeated calls do nothing until resumeBanner runs. While ad-free time is active only the
     * flag changes, because the banner is already GONE.
     */
    public void pauseBanner() {
        if (!bannerHidden) {
            bannerHidden = true;
            if (!settings.rewarded) {
                bannerView.pause();
                bannerView.setVisibility(View.INVISIBLE);
            }
        }
    } // pauseBanner()

    /**
     * If an overlay is still shown, the banner stays hidden, and hideOverlay brings it back later.
     */
    public void resumeBanner() {
        if (bannerHidden) {
            bannerHidden = false;
            if (!overlayShown && !settings.rewarded) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.resume();
            }
        }
    } // resumeBanner()

    // Consent info.
    public void requestConsentInfo() {

        // While ad-free time is active the button keeps its countdown text and state 4, so only
        // the ad path shows the waiting text.
        if (!settings.rewarded) {
            adStatusText = LanguageManager.getInstance().getString(R.string.adPleaseWaitText);
            adButton.setSmallButtonText(adStatusText);
            adState = 8;
        } // No ad-free time active.

        // The request states that the user is not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // 1: consent not required, 3: consent obtained.
                        if (consentInfo.getConsentStatus() == ConsentStatus.NOT_REQUIRED || consentInfo.getConsentStatus() == ConsentStatus.OBTAINED) {
                            consentDone = true;
                            // If the SDK is already initialized the three loads start right away;
                            // otherwise requestAds initializes it first and onInitComplete starts
                            // them.
                            if (startupDone) { loadBanner(); loadInterstitial(); loadRewarded(); }
                            else requestAds();  // startupDone is set once the SDK has initialized.
                        }
                        // The message and consent form are prepared only when status is not 1 and
                        // isConsentFormAvailable() is true.
                        if (consentInfo.getConsentStatus() != ConsentStatus.NOT_REQUIRED) {
                            if (consentInfo.isConsentFormAvailable()) {
                                messageText.setVisibility(View.VISIBLE);
                                messageContainer.setVisibility(View.VISIBLE);
                                loadConsentForm();
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        // Handle the error.

                        if (!isPaused) {
                            // Retries after 5 seconds through AdLoadRetryTask; onPause removes
                            // this post.
                            interHandler.postDelayed(interRetryTask, 5000);

                            if (!settings.rewarded) {
                                adState = 7;
                                adStatusText = LanguageManager.getInstance().getString(R.string.adRetryText);
                                adButton.setSmallButtonText(adStatusText);
                            } // No ad-free time active.
                        } // Are we waiting in the background?

                    }
                }
        );
    } // Request consent info.

    // Request ads.
    public void requestAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, status -> onInitComplete(status));
    } // Request ads.

    // .. after initialization complete.
    private void onInitComplete(InitializationStatus sdkInit) {
        // The later consent paths test startupDone to skip another initialization and load
        // directly.
        startupDone = true;
        loadBanner();
        loadInterstitial();
        loadRewarded();
    } // onInitComplete()

    // Shows the consent form again.
    public void adConsentChange(View view) {

        FeedbackUtils.playClick();
        if (consentForm == null) return; // No form has loaded yet (its load failed or is still running).

        consentForm.show(
                this,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {

                        // Only OBTAINED enables ads here; any other status after dismissal leaves
                        // consentDone as it was.
                        if (consentInfo.getConsentStatus() == ConsentStatus.OBTAINED) {
                            consentDone = true;

                            if (startupDone) {
                                loadBanner();
                                loadInterstitial();
                                loadRewarded();
                            } else requestAds();
                        }

                        loadConsentForm(); // Reload the form for another privacy options change.
                    } // Form dismissed.
                }
        ); // consentForm.show().

    } // adConsentChange()

    /**
     * Ten minutes is 600,000 ms; with interTime at 1,000,000 this returns true only once the
     * current time passes 1,600,000.
     */
    public boolean isCooldownOver() {
        return (System.currentTimeMillis() - settings.interTime) > (10 * 60 * 1000);
    }

    /**
     * The form is shown at once only when consent is REQUIRED. Otherwise it is just kept in
     * consentForm for a later adConsentChange.
     */
    public void loadConsentForm() {

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm cf) {
                        consentForm = cf;

                        // 2: consent required.
                        if (consentInfo.getConsentStatus() == ConsentStatus.REQUIRED) {
                            cf.show(
                                    AdActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {

                                            if (consentInfo.getConsentStatus() == ConsentStatus.OBTAINED) {
                                                consentDone = true;

                                                if (startupDone) {
                                                    loadBanner();
                                                    loadInterstitial();
                                                    loadRewarded();
                                                }
                                                else requestAds();
                                            } // OBTAINED

                                            loadConsentForm();
                                        }
                                    }
                            ); // consentForm.show()
                        } // REQUIRED.
                    } // Form loaded.
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError error) {
                        // Handle the error.

                        if (!isPaused) {
                            interHandler.postDelayed(interRetryTask, 5000);

                            if (!settings.rewarded) {
                                adState = 7;
                                adStatusText = LanguageManager.getInstance().getString(R.string.adRetryText);
                                adButton.setSmallButtonText(adStatusText);
                            } // No ad-free time active.
                        } // Are we waiting in the background?

                    }
                }
        ); // loadConsentForm()
    } // loadConsentForm()

    /**
     * Loads the RewardedAd that the ad button offers. The stored ad is cleared before the ad-free
     * and in-flight checks, so it is dropped even when no new load starts.
     */
    public void loadInterstitial() {

        if (consentDone) {

            interstitialAd = null;

            if (!settings.rewarded) {
                // Report to the user that we are now loading an ad.
                if (!interLoading) {
                    adState = 5;
                    adStatusText = LanguageManager.getInstance().getString(R.string.adLoadingText);
                    adButton.setSmallButtonText(adStatusText);

                    // The load runs only while there is no ad-free time and no load in flight, and
                    // the button shows the loading text meanwhile.
                    RewardedAdLoadCallback interCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            interLoading = false;
                            interLoadTime = System.currentTimeMillis();
                            interstitialAd = ad;
                            // Callbacks are attached before the button is enabled, so dismissal
                            // handling is in place before the first tap.
                            showInterstitialAd();

                            // Ad-free time may have started while the load was in flight; in that
                            // case the button stays disabled and the state is left as it is.
                            if (!settings.rewarded) {
                                adButton.setEnabled(true);
                                adState = 6;
                                adStatusText = LanguageManager.getInstance().getString(R.string.adOKText);
                                adButton.setSmallButtonText(adStatusText);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            interLoading = false;
                            interstitialAd = null;

                            // No Handler is used here. The timer counts down 30 s for states 1 and
                            // 2 and 5 s for state 3, then reloads.
                            int code = error.getCode();
                            if (code == AdRequest.ERROR_CODE_NO_FILL) {
                                retryStartTime = System.currentTimeMillis();
                                adState = 2;
                            } else if (code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                                retryStartTime = System.currentTimeMillis();
                                adState = 1;
                            } else {
                                retryStartTime = System.currentTimeMillis();
                                adState = 3;
                            }
                        }
                    };
                    // The flag is set before the load call, so a second call made before the
                    // callback returns does nothing.
                    interLoading = true;
                    RewardedAd.load(this, interstitialAdUnitId, adRequest, interCallback);
                } // !interLoading
            } // !rewarded

        } // If we have successfully obtained consent.
    } // Interstitial load.

    /**
     * Loads the InterstitialAd. It is skipped during the post-show cooldown, and the timer calls
     * it again once the cooldown clears interBlock.
     */
    public void loadRewarded() {

        if (consentDone) {

            rewardedAd = null;

            if (!settings.interBlock) {
                if (!rewardedLoading) {

                    InterstitialAdLoadCallback rewardedCallback = new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            rewardedLoading = false;
                            rewardedLoadTime = System.currentTimeMillis();
                            rewardedAd = ad;
                            showRewardedAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            rewardedLoading = false;
                            rewardedAd = null;

                            // The flag lets onResume restart the load when onPause has removed the
                            // pending retry.
                            rewardedFailed = true;

                            // A no-fill error waits 30,000 ms before retrying; any other error
                            // waits 1,000 ms.
                            if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                                rewardedHandler.postDelayed(rewardedRetryTask, 30000); // Wait half a minute.
                            else
                                rewardedHandler.postDelayed(rewardedRetryTask, 1000); // Wait a second.
                        }
                    };
                    rewardedLoading = true;
                    InterstitialAd.load(this, rewardedAdUnitId, adRequest, rewardedCallback);
                } // !rewardedLoading.
            } // !interBlock

        } // If consentDone
    } // loadRewarded()

    /**
     * Shows the loaded InterstitialAd unless the cooldown is active.
     */
    @Override
    public void refreshAfterImport() {
        if (rewardedAd != null) {
            if (!settings.interBlock) {
                // The app volume is scaled and clamped to the range 0.1 to 1, so a volume of 10
                // gives 0.5, 0 gives 0.1 and 30 gives 1.
                float volume = AppSettings.volume / 20f; // 0.0 - 1.0
                volume = Math.max(0.1f, volume);
                volume = Math.min(1f, volume);

                MobileAds.setAppVolume(volume);

                rewardedAd.show(this);
            } // !interBlock
        } // rewardedAd != null
    } // refreshAfterImport()

    /**
     * Brings the ad controls in line with settings.rewarded: ad-free time disables the button and
     * removes the banner, and otherwise it brings the banner back.
     */
    @Override
    protected void prepareForImport() {
        if (settings.rewarded) {
            // Hide the banner and disable the rewarded ad button.
            adButton.setEnabled(false);
            adState = 4;

            // Drop the loaded ad.
            interstitialAd = null;

            if (  bannerView.getVisibility() == View.VISIBLE )
                 bannerView.setVisibility(View.GONE);
        } // Rewarded Ad status.
        else {
                 // The banner comes back only from GONE and only when no overlay or pause is
                 // keeping it hidden; INVISIBLE is left to resumeBanner and hideOverlay.
                 if ( bannerView.getVisibility() == View.GONE && !overlayShown && !bannerHidden)
                         bannerView.setVisibility(View.VISIBLE);
        } // rewarded == false.
    } // prepareForImport()

    /**
     * Repeated calls do nothing until hideOverlay runs; while ad-free time is active only the flag
     * changes.
     */
    @Override
    public void displayOverlay() {
        if (!overlayShown) {
            overlayShown = true;
            if (!settings.rewarded) {
                bannerView.pause();
                bannerView.setVisibility(View.INVISIBLE);
            }
        } // overlayShown == false
    } // displayOverlay()

    /**
     * The banner reappears only when pauseBanner is not also hiding it.
     */
    @Override
    public void hideOverlay() {
        if (overlayShown) {
            overlayShown = false;
            if (!bannerHidden) {
                if (!settings.rewarded) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.resume();
                }
            } // !bannerHidden
        } // overlayShown
    } // hideOverlay()

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Find the banner ad size.
        Rect adSize = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(adSize);

        // Create the banner ad view.
        float displayWidthDP = DimenConverter.pxToDp(adSize.width());

        // Set the ad IDs.
        String bannerAdUnitId = getString(R.string.bannerAd);
        interstitialAdUnitId = getString(R.string.interstitialAd);
        rewardedAdUnitId = getString(R.string.rewardedAd);

        // Create the banner ad view.
        bannerView = new AdView(this);

        // Below 470 dp a 320 by 50 BANNER is used, from 470 to 729 dp a 468 by 60 FULL_BANNER, and
        // from 730 dp a 728 by 90 LEADERBOARD; a 411 dp wide screen therefore gets BANNER.
        if (displayWidthDP < 470) {
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(bannerAdUnitId);
            bannerView.setMinimumHeight((int) DimenConverter.dpToPx(50f));
        }
        if (displayWidthDP >= 470 && displayWidthDP < 730) {
            bannerView.setAdSize(AdSize.FULL_BANNER);
            bannerView.setAdUnitId(bannerAdUnitId);
            bannerView.setMinimumHeight((int) DimenConverter.dpToPx(60f));
        }
        if (displayWidthDP >= 730) {
            bannerView.setAdSize(AdSize.LEADERBOARD);
            bannerView.setAdUnitId(bannerAdUnitId);
            bannerView.setMinimumHeight((int) DimenConverter.dpToPx(90f));
        }

        // Add the ad to the Settings page.
        FrameLayout bannerAdLayout = findViewById(R.id.adBackground);
        // The banner fills the container's width and takes its own height, with the minimum height
        // set above.
        bannerAdLayout.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adButton = (SettingsDoubleLineButton) findViewById(R.id.rewardedAdButton);

        // Create an ad request.
        adRequest = new AdRequest.Builder().build();

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                bannerFailed = true;
                // Banner failures retry through a Handler: 30,000 ms after a no-fill error and
                // 1,000 ms after any other error. bannerFailed lets onResume retry if onPause
                // removed the post.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                    bannerHandler.postDelayed(bannerRetryTask, 30000); // Wait half a minute.
                else
                    bannerHandler.postDelayed(bannerRetryTask, 1000); // Wait a second.
            }
        });

        // Reference all Settings page ad controls.
        messageText = findViewById(R.id.adMessageText);
        messageContainer = findViewById(R.id.adMessageLayout);

        settingsLabel = findViewById(R.id.settingsLabel);

        freeLink = findViewById(R.id.freeLink);
        proLink = findViewById(R.id.proLink);

        // The consent message stays hidden until a consent form is available.
        messageText.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);

        // The button stays disabled until a RewardedAd finishes loading.
        adButton.setEnabled(false);

        // Create the retry tasks.
        bannerRetryTask = new BannerRetryTask();
        rewardedRetryTask = new RewardedRetryTask();
        interRetryTask = new AdLoadRetryTask();

        // An ad-free period that is still active starts in state 4, so the timer resumes its
        // countdown.
        if (settings.rewarded) {
            bannerView.setVisibility(View.GONE);
            adState = 4;
        } // rewarded ad already has time.

        timer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {

                // Drops a full-screen ad once 55 minutes (3,300,000 ms) have passed since it
                // loaded, and loads a fresh one.
                if (rewardedAd != null) {
                    if (!rewardedLoading) {
                        if (System.currentTimeMillis() - rewardedLoadTime > 55 * 60 * 1000) {
                            rewardedAd = null;
                            loadRewarded();
                        } // rewardedLoadTime > 55 minutes
                    } // !rewardedLoading
                } // rewardedAd != null

                if (interstitialAd != null) {
                    if (!interLoading) {
                        if (System.currentTimeMillis() - interLoadTime > 55 * 60 * 1000) {
                            interstitialAd = null;
                            loadInterstitial();
                        } // interLoadTime > 55 minutes
                    } // !interLoading
                } // interstitialAd != null

                // When the ten-minute cooldown ends and consent is done, interBlock is cleared and
                // the next InterstitialAd loads; without consent the block stays.
                if (settings.interBlock) {
                    if (isCooldownOver()) {
                        if (consentDone) {
                            settings.interBlock = false;
                            loadRewarded();
                        }
                    } // cooldown is over
                } // is in an interruption period


                if (totalTime - lastTick > 10) {
                    lastTick = totalTime;

                    long timeLeft;
                    // Starting from the current text means states without a case, such as 0, leave
                    // the button text as it is.
                    String retryText = adStatusText;

                    switch (adState) {

                        case 8:
                            retryText = LanguageManager.getInstance().getString(R.string.adPleaseWaitText);
                            break;

                        case 5:
                            retryText = LanguageManager.getInstance().getString(R.string.adLoadingText);
                            break;
                        case 6:
                            retryText = LanguageManager.getInstance().getString(R.string.adOKText);
                            break;

                        case 1:
                            // For example, 12,300 ms after a network failure timeLeft is 17,700
                            // and the text ends in "18". Once it goes negative the state returns
                            // to 0 and loadInterstitial sets it to 5.
                            timeLeft = 30000 - (System.currentTimeMillis() - retryStartTime);
                            String timeString = formatTime(timeLeft);
                            retryText = LanguageManager.getInstance().getString(R.string.adRetryNetwork) + " " + timeString;
                            if  (timeLeft < 0) {
                                adState = 0;
                                loadInterstitial();
                            } // Try again.
                            break;

                        case 2:
                            timeLeft = 30000 - (System.currentTimeMillis() - retryStartTime);
                            timeString = formatTime(timeLeft);
                            retryText = LanguageManager.getInstance().getString(R.string.adRetryNoFill) + " " + timeString;
                            if  (timeLeft < 0) {
                                adState = 0;
                                loadInterstitial();
                            } // Try again.
                            break;

                        case 3:
                            // Errors other than network and no-fill wait only 5,000 ms before
                            // reloading.
                            timeLeft = 5000 - (System.currentTimeMillis() - retryStartTime);
                            timeString = formatTime(timeLeft);
                            retryText = LanguageManager.getInstance().getString(R.string.adRetryRequest) + " " + timeString;
                            if  (timeLeft < 0) {
                                adState = 0;
                                loadInterstitial();
                            } // Try again.
                            break;

                        case 7:
                            retryText = LanguageManager.getInstance().getString(R.string.adRetryText);
                            break;

                        case 4:
                            // One week of ad-free time.
                            timeLeft = (604800000L - (System.currentTimeMillis() - settings.rewardTime));
                            timeString = formatTime(timeLeft);
                            retryText = LanguageManager.getInstance().getString(R.string.adTimeText) + " " + timeString;
                            // When the week is over the banner is shown again unless an overlay or
                            // pause hides it. Without consent, adState stays 4, so this branch
                            // runs again on later ticks.
                            if (timeLeft < 0) {
                                settings.rewarded = false; // Time is up.
                                if (!overlayShown && !bannerHidden) bannerView.setVisibility(View.VISIBLE);
                                if (consentDone) {
                                    adState = 0;
                                    loadInterstitial();
                                    loadBanner();
                                } // consentDone
                            } // Time is up.
                            break;

                        default:
                            break;

                    } // switch adState

                    // Writing only on change keeps the button text from being set on every 10 ms
                    // tick.
                    if (!adStatusText.equals(retryText)) {
                        adStatusText = retryText;
                        adButton.setSmallButtonText(adStatusText);
                    } // Set text.

                } // 10ms tick

            } // onTimeUpdate method
        }); // setTimeListener()


        timer.start();


        // Run the following when the view is fully drawn.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutSettled();
            } // onGlobalLayout()
        }); // addOnGlobalLayoutListener()

    } // onCreate()

    /**
     * The timer is cancelled before the banner is destroyed, so no later frame callback reaches
     * the destroyed view.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        timer.cancel();
        bannerView.destroy();
        super.onDestroy();
    } // onDestroy()

    /**
     * Pending retries are removed, but the failure flags stay set so that onResume can start those
     * loads again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Remove pending retries.
        interHandler.removeCallbacks(interRetryTask);
        bannerHandler.removeCallbacks(bannerRetryTask);
        rewardedHandler.removeCallbacks(rewardedRetryTask);

    } // onPause

    @Override
    protected void onResume() {
        super.onResume();

        // Consent is requested on every resume until a callback sets consentDone.
        if (!consentDone) {
            requestConsentInfo(); // Request consent info until it succeeds.
        }

        // Retry ads that failed to load. As in the retry tasks, the flag is cleared first, so
        // only a new failure makes the next resume retry again.
         if (bannerFailed) {
            bannerFailed = false;
            loadBanner();
        }
        if (rewardedFailed) {
            rewardedFailed = false;
            loadRewarded();
        }

        // Show or hide the banner depending on the ad-free state.
        if (settings.rewarded) {
            if (bannerView.getVisibility() == View.VISIBLE)
                bannerView.setVisibility(View.GONE);
        }
        else {
            if (bannerView.getVisibility() == View.GONE && !overlayShown && !bannerHidden)
                bannerView.setVisibility(View.VISIBLE);
        } // rewarded == false

    } // onResume()

} // AdActivity
