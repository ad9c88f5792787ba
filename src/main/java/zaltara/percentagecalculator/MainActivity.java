/*
 * Runs a four-field percentage calculator (initial value, percentage change, absolute change and
 * final value), where the user types into two fields and calculate() fills in the other two with
 * BigDecimal arithmetic in an increase or decrease direction. On-screen keys, hardware keys and
 * touches on the Screen views all edit one text string per field through the shared
 * cursorStart/cursorEnd pair, then call calculate() and setScreen(), which regroups the digits
 * with setSpacer() before drawing. selectedBox and previousBox are bit flags whose sum names the
 * input pair and so picks both the formula and the indicator colours. Settings from the drawer
 * arrive through listener callbacks and are saved to SharedPreferences on pause. Banner,
 * interstitial and rewarded ads load only after a consent request has succeeded, and a per-frame
 * TimeAnimator drives the reward button's retry countdowns.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Clipboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static zaltara.percentagecalculator.Validity.isDecimalMarker;
import static zaltara.percentagecalculator.Validity.isDouble;
import static zaltara.percentagecalculator.Validity.isNumberDigit;
import static zaltara.percentagecalculator.Validity.isSpacer;
import static zaltara.percentagecalculator.Validity.toBigDecimal;

public class MainActivity extends AppCompatActivity implements
        SettingsElement.SettingsElementListener, Screen.ScreenListener, 
        YesNoDialogFragment.YesNoListener, View.OnKeyListener, Toolbar.OnMenuItemClickListener {
    
    final static boolean test = false;

    /**
     * Time in milliseconds that the banner stays hidden after a reward: 1000*60*60*24*7 =
     * 604,800,000, which is seven days and still fits in an int. The timer's BANNER_REMOVED case
     * counts down from rewardTime against this value.
     */
    public final static int BANNER_TIME = 1000*60*60*24*7;
    /**
     * Values of vidStatus, the reward button's state. The timer listener turns each one into the
     * button's small text, and the three error states count down to a new call of
     * loadRewardedAd().
     */
    public final static int BANNER_REMOVED = 4;
    public final static int NETWORK_ERROR = 1;
    public final static int NO_ADD = 2;
    public final static int ERROR = 3;
    public final static int INIT = 8;
    public final static int INIT_NETWORK_ERROR = 7;
    public final static int NOTHING = 0;
    /**
     * Wait of 5 s before the reward button retries after a load error that is neither no-fill nor
     * a network error.
     */
    public final static long ERROR_DELAY = 5000;
    public final static int VIDEO_LOADING = 5;
    public final static int VIDEO_LOADED = 6;
    /**
     * Wait of 30 s after a no-fill answer. The rewarded countdown uses it, and so do the banner
     * and interstitial retry posts.
     */
    public final static long NO_FILL_DELAY = 1000*30;
    /**
     * Wait of 30 s before the reward button retries after a network error.
     */
    public final static long NETWOEK_ERROR_DELAY = 1000*30;
    /**
     * Least time between two interstitials: 86,400,000 ms, one day, measured from interTime by
     * interstitialLaunchReady().
     */
    public final static long INTER_DELAY = 1000*60*60*24;

    /**
     * Colours chosen in settings. saveSettings() writes each one, and getSettings() reads it back
     * using the current value as the default for a missing key.
     */
    int themeColor;
    int themeTextColor;
    int textColor;
    int buttonTextColor;
    int backgroundColor;
    int backgroundTextColor;
    int fieldOutlinesColor;
    int menuBackground;
    int menuText;
    int menuLightText;
    int menuPlusMinus;
    int menuDividers;
    int menuToggleOffColor;
    /**
     * Setting value that becomes a text scale as (n+5)/25. The default 20 gives 1.0 and 10 gives
     * 0.6.
     */
    int textSizeMultiplier;
    /**
     * Built from roundingType by getSettings() and onSwitcherChange(), and used for every
     * setScale() in calculate().
     */
    RoundingMode roundingMode;
    
    int dialogBackground;
    int dialogText;
    int dialogDividers;
    int dialogLink;
    int dialogLinkFocused;
    int dialogLinkPressed;
    int dialogCheckText;

    int inputFieldColor;
    int calculatedFieldColor;
    int cursorColor;
    
    boolean showScrollbars;

    /**
     * Text of each field as shown, including group separators. calculate() parses these strings
     * and writes back the two computed fields, and the cursor pair indexes into the selected one.
     */
    String initialVal = "";
    String percent = "";
    String change = "";
    String finalVal = "";
    
    /**
     * Selection inside the selected field's string; equal values mean a plain cursor. Every
     * editing method reads and writes these before calling setScreen().
     */
    int cursorStart = 0;
    int cursorEnd = 0;
    
    /**
     * Bit flags for the four fields. For two different boxes, selectedBox+previousBox equals their
     * bitwise OR, so each input pair gets its own value (3, 5, 9, 10, 12), and calculate() and
     * setFieldIndicators() switch on that value. The value 6, percentage with absolute change, has
     * no case in either switch.
     */
    final int INITIALBOX = 1;
    final int PERCENTBOX = 2;
    final int CHANGEBOX = 4;
    final int FINALBOX = 8;
    
    /**
     * These hold switcher positions: decimalMarker is POINT or COMMA, separatorType is SPACE or
     * the other option, and roundingType is MIDPOINT, DOWN or any other value for rounding up.
     */
    int decimalMarker;
    boolean isSeparator;
    int separatorType;
    int precision;
    int roundingType;
    boolean removeBackground;
    /**
     * Direction of the change. True adds the absolute change to the initial value and false
     * subtracts it; calculate() turns it into a multiplier of 1 or -1.
     */
    boolean increase = true;
    /**
     * selectedBox is the field being edited and previousBox is the other input. The starting pair
     * is initial value with percentage.
     */
    int selectedBox = INITIALBOX;
    int previousBox = PERCENTBOX;
    
    int language;

    /**
     * Hand-off from scrollToEndOnChange() to its one-shot layout listener. A second call before
     * the layout pass replaces the pair, and the first listener to fire uses the pair and clears
     * it.
     */
    MyHorizontalScrollView tempScroller;
    Screen tempBox;

    /**
     * Runs the repeat runnables for the held DEL, LEFT and RIGHT keys on the main thread.
     */
    Handler myHandler = new Handler();

    /**
     * Each flag is set while its key is held. The matching runnable repeats only while its flag
     * stays true.
     */
    boolean deleting = false;
    boolean righting = false;
    boolean lefting = false;

    DeleteRunnable deleteRunnable = new DeleteRunnable();
    LeftRunnable leftRunnable = new LeftRunnable();
    RightRunnable rightRunnable = new RightRunnable();
    /**
     * Set while incDec() runs its fade, so taps that arrive during the fade are ignored.
     */
    boolean animating = false;

    /**
     * setBackgroundTextSizes() divides pixel sizes by scaledDensity so that it can pass sp values
     * to setTextSize().
     */
    static float density;
    static float scaledDensity;
    static int originalTextColor;
    /**
     * Click volume from 0 to MAX_VOLUME. launchInterstitial() also maps it to the ad volume as
     * volume/20, so the default 7 gives 0.35.
     */
    static int volume = 7;
    static final int INITIAL_VOLUME = 7;
    static final int MAX_VOLUME = 20;
    static final int INITIAL_VIB_LENGTH = 0;
    static long MAX_VIB_LENGTH = 20;
    static long vibLength;

    CalculatorTexts texts;
    String select_arrow = "\u25BC";

    View topLevel;
    int transparent;
    int transparentSelect;
    public Toolbar actionBar;

    TextView forwardBox;
    TextView reverseBox;
    TextView fromPercentageBox;
    TextView fromChangeBox;
    TextView incDecBox;

    TextView initialBackground;
    TextView percentBackground;
    TextView changeBackgroud;
    TextView finalBackground;

    AdView mAdView;
    public InterstitialAd mInterstitialAd;
    
    /**
     * Loaded rewarded ad, or null while none is ready. onButtonPress() offers the reward dialog
     * only when this is set.
     */
    public RewardedAd rewardedAd;
    public SettingsDoubleLineButton rewardButton;

    SettingsGoogleLink adFreeLink;
    SettingsLabel linksLabel;
    SettingsGoogleLink sciCalcLink;

    /**
     * Set in onDestroy() so that a consent callback arriving later does not touch the views.
     */
    boolean isDestroyed = false;
    
    FrameLayout finalFrame;
    FrameLayout percentFrame;
    FrameLayout changeFrame;
    FrameLayout initialFrame;
    
    static int strokeWidth;
    
    DrawerLayout drawerLayout;
    ViewGroup settingsDrawer;
    Settings settings;
    
    TextView button0;
    TextView button1;
    TextView button2;
    TextView button3;
    TextView button4;
    TextView button5;
    TextView button6;
    TextView button7;
    TextView button8;
    TextView button9;
    TextView buttonDP;
    TextView buttonDEL;
    TextView buttonAC;
    TextView buttonRET;
    TextView buttonLEFT;
    TextView buttonRIGHT;
    
    Screen initialBox;
    Screen percentBox;
    Screen changeBox;
    Screen finalBox;
    
    MyHorizontalScrollView initialScroller;
    MyHorizontalScrollView percentScroller;
    MyHorizontalScrollView changeScroller;
    MyHorizontalScrollView finalScroller;
    
    TextView privacyPolicy;
    TextView consentChange;
    public View consentSpace;

    /**
     * Retries getConsent() 5 s after a failed request. onPause() removes a pending retry, and
     * onResume() starts again while consentUpdated is false.
     */
    Handler consentHandler = new Handler();
    ConsentRunnable consentRunnable = new ConsentRunnable();

    boolean isPaused = false;
    /**
     * Chooses between adRequest and adRequestUnPersonalized for every ad load.
     */
    boolean personalized;
    /**
     * Set by the first successful consent answer or by a dialog choice. loadAd(), loadIntAd() and
     * loadRewardedAd() do nothing until it is true.
     */
    boolean consentUpdated = false;
    
    AdRequest adRequest;
    AdRequest adRequestUnPersonalized;

    Handler adHandler = new Handler();
    AdRunnable adRunnable = new AdRunnable();
    
    Handler intAdHandler = new Handler();
    IntAdRunnable intAdRunnable = new IntAdRunnable();
    
    /**
     * Set when a load fails. onResume() retries at once, because onPause() drops any retry still
     * waiting in its handler.
     */
    boolean adFailed = false;
    boolean intAdFailed = false;
    
    /**
     * Buffer for Character.toChars(). Two chars fit a supplementary code point, but onKey()
     * handles only a result of one char.
     */
    char[] insertChars = new char[2];
    
    /**
     * Shared index values: POINT and SPACE are both 0, and COMMA and DOWN are both 1. They match
     * the switcher positions stored in decimalMarker, separatorType and roundingType.
     */
    static final int POINT = 0;
    static final int SPACE = 0;
    static final int COMMA = 1;
    static final int DOWN = 1;
    
    String interId;
    /**
     * Time in epoch ms when the last interstitial was shown. interBlock stops both loading and
     * showing until INTER_DELAY has passed since then.
     */
    public long interTime;
    public boolean interBlock;

    String rewardId;
    /**
     * Time when the reward was earned. The banner stays off while rewarded is true and comes back
     * once BANNER_TIME has passed since this time.
     */
    public long rewardTime;
    public boolean rewarded;

    static public boolean initialized = false;
    /**
     * Duration in ms of the contextual action bar's fade in and fade out.
     */
    public final int fadeAnimationTime = 200;
    
    /**
     * Builds the screen in dependency order. It sizes and attaches the banner, hides the consent
     * controls, sets up the contextual bar, loads defaults and then saved settings, and wires the
     * fields, keys and drawer. Last it starts the frame timer that drives ad timing and the reward
     * button text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // The width of the visible display frame, converted to dp, picks the banner size: under
        // 470 dp a standard banner, up to 729 dp a full banner, and from 730 dp a leaderboard. A
        // phone 411 dp wide gets the standard banner with 50 dp reserved.
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        float adWidth = DimenConverter.pxToDp(displayRectangle.width());
        String adId = getString(R.string.banner_ad_unit_id_main);
        interId = getString(R.string.banner_ad_unit_id_interactivity);
        rewardId = getString(R.string.banner_ad_unit_id_reward);

        mAdView = new AdView(this);
        
        if(adWidth < 470)
        {
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(adId);
            // The minimum height matches the chosen ad size, so the holder has that height before
            // any ad arrives.
            mAdView.setMinimumHeight((int)DimenConverter.dpToPx(50));
        }
        if(adWidth >= 470 && adWidth < 730)
        {
            mAdView.setAdSize(AdSize.FULL_BANNER);
            mAdView.setAdUnitId(adId);
            mAdView.setMinimumHeight((int)DimenConverter.dpToPx(60));
        }
        if(adWidth >= 730)
        {
            mAdView.setAdSize(AdSize.LEADERBOARD);
            mAdView.setAdUnitId(adId);
            mAdView.setMinimumHeight((int)DimenConverter.dpToPx(90));
        }
            
        FrameLayout adHolder = findViewById(R.id.adHolder);
        adHolder.addView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        rewardButton = findViewById(R.id.rewardedAd);
        // Two requests are built once. The second carries the AdMob network extra npa=1, which
        // asks for non-personalised ads; each load picks one of the two through personalized.
        adRequest = new AdRequest.Builder().build();
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        adRequestUnPersonalized = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        
        // A failed banner load is retried after NO_FILL_DELAY for no-fill and after one second for
        // other errors. adFailed lets onResume() retry if a pause removed the posted retry.
        mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError error)
                {
                    adFailed = true;
                    if(error.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                        adHandler.postDelayed(adRunnable, NO_FILL_DELAY);
                    else
                        adHandler.postDelayed(adRunnable, 1000);
                }
            });

        // The consent-change control and its spacer stay hidden until getConsent() finds the
        // request location to be in the EEA or unknown.
        View constentChange = findViewById(R.id.consentChange);
        constentChange.setVisibility(View.GONE);
        View consentChangeSpace = findViewById(R.id.consentChangeSpace);
        consentChangeSpace.setVisibility(View.GONE);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        transparent = getResources().getColor(R.color.transparent);
        transparentSelect = getResources().getColor(R.color.transparentselect);

        // Toolbar used as a contextual select-all, cut, copy and paste bar. It starts hidden, and
        // showContextualAction() fades it in when a field is touched. Its back arrow follows the
        // layout direction.
        actionBar = findViewById(R.id.contextualAction);
        actionBar.inflateMenu(R.menu.cut_copy_paste_menu);
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            actionBar.setNavigationIcon(R.drawable.ic_arrow_back);
        else
            actionBar.setNavigationIcon(R.drawable.ic_arrow_forward);
        actionBar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Leaving the bar ends the field's selection and hides the bar through
                // clearEditing().
                ButtonClick.playSound();
                clearEditing();
            }
        });
        actionBar.setOnMenuItemClickListener(this);
        actionBar.setVisibility(View.GONE);
        actionBar.bringToFront();

        texts = CalculatorTexts.getInstance();    

        // Order matters here. setInitialValues() gives every field a default, and getSettings()
        // uses those values as fallbacks for missing keys, so the defaults must exist first.
        setInitialValues();
        getSettings();

        initialFrame = findViewById(R.id.initialFrame);
        percentFrame = findViewById(R.id.percentFrame);
        changeFrame = findViewById(R.id.changeFrame);
        finalFrame = findViewById(R.id.finalFrame);
        // The frames get hardware keys through onKey(), which selects a field and routes digits
        // and editing keys.
        initialFrame.setOnKeyListener(this);
        percentFrame.setOnKeyListener(this);
        changeFrame.setOnKeyListener(this);
        finalFrame.setOnKeyListener(this);
        
        drawerLayout = findViewById(R.id.drawer_top_level);
        // Closing the drawer lets Settings react. Opening it outside touch mode moves focus to the
        // language entry, so keyboard and D-pad users start inside the drawer.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                settings.settingsClosed();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!drawerLayout.isInTouchMode()) findViewById(R.id.language).requestFocus();
            }
        });
        settingsDrawer = findViewById(R.id.settingsDrawer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Setting a listener replaces the view's default inset handling. This one returns the
            // insets untouched, so the drawer does not apply them itself.
            settingsDrawer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets;
                }
            });
        }
        
        // The language resources must be set before Settings and the calculator texts are built
        // from them.
        texts.setResources(this, language);
        
        settings = findViewById(R.id.menuTop);
        settings.setup(this);
        linksLabel = settings.findViewById(R.id.alsoAvailableLabel);
        adFreeLink = findViewById(R.id.adFreeLink);
        sciCalcLink = findViewById(R.id.sciCalcLink);
        consentChange = findViewById(R.id.consentChange);
        privacyPolicy = findViewById(R.id.privacyPolicyShow);
        consentSpace = findViewById(R.id.consentChangeSpace);

        consentChange.setVisibility(View.GONE);
        consentSpace.setVisibility(View.GONE);

        button0 = findViewById(R.id.key_0);
        button1 = findViewById(R.id.key_1);
        button2 = findViewById(R.id.key_2);
        button3 = findViewById(R.id.key_3);
        button4 = findViewById(R.id.key_4);
        button5 = findViewById(R.id.key_5);
        button6 = findViewById(R.id.key_6);
        button7 = findViewById(R.id.key_7);
        button8 = findViewById(R.id.key_8);
        button9 = findViewById(R.id.key_9);
        buttonDEL = findViewById(R.id.key_delete);
        buttonAC = findViewById(R.id.key_AC);
        buttonRET = findViewById(R.id.key_enter);
        buttonLEFT = findViewById(R.id.key_left);
        buttonRIGHT = findViewById(R.id.key_right);
        buttonDP = findViewById(R.id.key_dp);

        initialScroller = findViewById(R.id.initialScrollView);
        percentScroller = findViewById(R.id.percentageScrollView);
        changeScroller = findViewById(R.id.changeScrollView);
        finalScroller = findViewById(R.id.finalScrollView);
        
        initialBox = findViewById(R.id.initialvaluebox);
        percentBox = findViewById(R.id.percentagevaluebox);
        changeBox = findViewById(R.id.changevaluebox);
        finalBox = findViewById(R.id.finalvaluebox);
        
        // Each Screen reports cursor and selection changes back through onCursorChanged().
        initialBox.setScreenListener(this);
        percentBox.setScreenListener(this);
        changeBox.setScreenListener(this);
        finalBox.setScreenListener(this);

        initialBox.attachParent(initialScroller);
        percentBox.attachParent(percentScroller);
        changeBox.attachParent(changeScroller);
        finalBox.attachParent(finalScroller);

        // The same scale goes to all four fields: the default textSizeMultiplier of 20 gives
        // (20+5)/25 = 1.0.
        float textMultiplier = (textSizeMultiplier+5)/25f;
        
        initialBox.setTextSizeMultiplier(textMultiplier);
        percentBox.setTextSizeMultiplier(textMultiplier);
        changeBox.setTextSizeMultiplier(textMultiplier);
        finalBox.setTextSizeMultiplier(textMultiplier);
        
        incDecBox = findViewById(R.id.incDecBox);
        forwardBox = findViewById(R.id.forwardbox);
        reverseBox = findViewById(R.id.reversebox);
        fromPercentageBox = findViewById(R.id.frompercentagebox);
        fromChangeBox = findViewById(R.id.fromchangebox);

        initialBackground = findViewById(R.id.initialBackground);
        percentBackground = findViewById(R.id.percentageBackground);
        changeBackgroud = findViewById(R.id.changeBackground);
        finalBackground = findViewById(R.id.finalBackground);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.stroke);

        // DEL, LEFT and RIGHT get touch listeners for press-and-hold repeat, and key listeners so
        // that Enter on the focused key acts like a press.
        buttonDEL.setOnTouchListener(new DeleteKeyListener());
        buttonDEL.setOnKeyListener(new ReturnPressListener());
        buttonRIGHT.setOnTouchListener(new RightKeyListener());
        buttonRIGHT.setOnKeyListener(new ReturnPressListener());
        buttonLEFT.setOnTouchListener(new LeftKeyListener());
        buttonLEFT.setOnKeyListener(new ReturnPressListener());

        topLevel = findViewById(R.id.top_level);

        initialScroller.setHorizontalScrollBarEnabled(showScrollbars);
        percentScroller.setHorizontalScrollBarEnabled(showScrollbars);
        changeScroller.setHorizontalScrollBarEnabled(showScrollbars);
        finalScroller.setHorizontalScrollBarEnabled(showScrollbars);
        
        texts.setCalculatorTexts(this);
        texts.setCalculatorOptionsTexts(this);
        
        initialBackground.setText(texts.getString(R.string.initial_value));
        percentBackground.setText(texts.getString(R.string.percentage_change));
        changeBackgroud.setText(texts.getString(R.string.absolute_change));
        finalBackground.setText(texts.getString(R.string.final_value));
        
        initialBackground.setText(texts.getString(R.string.initial_value));
        percentBackground.setText(texts.getString(R.string.percentage_change));
        changeBackgroud.setText(texts.getString(R.string.absolute_change));
        finalBackground.setText(texts.getString(R.string.final_value));
        
        // The reward button stays disabled until a rewarded ad loads. A reward that is still
        // active hides the banner at once and starts the countdown state.
        rewardButton.setEnabled(false);
        if(rewarded)
        {
            mAdView.setVisibility(View.GONE);
            vidStatus = BANNER_REMOVED;
        }
        
        RateApp.show(this);
        RewardMessage.show(this);
               
        // Runs on every animation frame while the activity lives. It lifts interBlock once
        // INTER_DELAY has passed and consent is known. It then turns vidStatus into the reward
        // button's text, counting down the error waits and the banner-free period.
        timer.setTimeListener(new TimeAnimator.TimeListener() 
            {
                @Override
                public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) 
                {
                    if(interBlock && interstitialLaunchReady() && consentUpdated)
                    { 
                        interBlock = false;
                        loadIntAd();
                    }
                    long diff;
                    String buttonText = rewardButtonText;
                    switch(vidStatus)
                    {
                        case NETWORK_ERROR:
                            // diff is the time left of the wait since resetTime, and
                            // calculateDelay() formats it. With NETWOEK_ERROR_DELAY at 30,000 and
                            // 12,000 ms elapsed, diff is 18,000 and the text ends in 19. Once diff
                            // turns negative, the status resets and a new rewarded load starts.
                            diff = NETWOEK_ERROR_DELAY-(System.currentTimeMillis() - resetTime);
                            String day = calculateDelay(diff);
                            buttonText = CalculatorTexts.getInstance().getString(R.string.network_error)+" "+day;
                            if(diff < 0)
                            {
                                vidStatus = NOTHING;
                                loadRewardedAd();
                            }
                            break;
                        case NO_ADD:
                            diff = NO_FILL_DELAY-(System.currentTimeMillis() - resetTime);
                            day = calculateDelay(diff);
                            buttonText = CalculatorTexts.getInstance().getString(R.string.no_ad_available)+" "+day;
                            if(diff < 0)
                            {
                                vidStatus = NOTHING;
                                loadRewardedAd();
                            }
                            break;
                        case ERROR:
                            diff = ERROR_DELAY-(System.currentTimeMillis() - resetTime);
                            day = calculateDelay(diff);
                            buttonText = CalculatorTexts.getInstance().getString(R.string.error)+" "+day;
                            if(diff < 0)
                            {
                                vidStatus = NOTHING;
                                loadRewardedAd();
                            }
                            break;
                        // When BANNER_TIME has passed since rewardTime, the reward ends and the
                        // banner shows again. New loads still wait for consent, and vidStatus
                        // stays BANNER_REMOVED until then, so this branch runs again on each
                        // frame.
                        case BANNER_REMOVED:
                            diff = BANNER_TIME-(System.currentTimeMillis() - rewardTime);
                            day = calculateDelay(diff);
                            buttonText = CalculatorTexts.getInstance().getString(R.string.banner_removed)+" "+day;
                            if(diff < 0)
                            {
                                rewarded = false;
                                mAdView.setVisibility(View.VISIBLE);
                                if(consentUpdated)
                                {
                                    vidStatus = NOTHING;
                                    loadRewardedAd();
                                    loadAd();
                                }
                            }
                            break;
                        case VIDEO_LOADING:
                            buttonText = CalculatorTexts.getInstance().getString(R.string.loading_video_ad);
                            break;
                        case VIDEO_LOADED:
                            buttonText = CalculatorTexts.getInstance().getString(R.string.ad_loaded);
                            break;
                        case INIT_NETWORK_ERROR:
                            buttonText = CalculatorTexts.getInstance().getString(R.string.initial_network_error);
                            break;
                        case INIT:
                            buttonText = CalculatorTexts.getInstance().getString(R.string.initialising);
                            break;
                    }
                    // The view is updated only when the text changes, not on every frame.
                    if(!rewardButtonText.equals(buttonText))
                    {
                        rewardButtonText = buttonText;
                        rewardButton.setSmallButtonText(rewardButtonText);
                    }
                }
            });
        timer.start();

        // On each switch between touch and key input, focus moves to the settings button. A
        // one-shot listener then consumes the next key event on that button and removes itself.
        topLevel.getViewTreeObserver().addOnTouchModeChangeListener(new ViewTreeObserver.OnTouchModeChangeListener()
            {
                @Override
                public void onTouchModeChanged(boolean isInTouchMode)
                {
                    findViewById(R.id.settings_button).requestFocus();
                    findViewById(R.id.settings_button).setOnKeyListener(new View.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                v.setOnKeyListener(null);
                                return true;
                            }
                        });
                }
            });
            
        // Work that needs measured view sizes is handed to ScreenSetUp, which listens for the
        // first layouts.
        topLevel.getViewTreeObserver().addOnGlobalLayoutListener(new ScreenSetUp(this));
    }
 
    /**
     * isDestroyed is set first, so consent callbacks that arrive later leave the views alone.
     * Cancelling the timer stops its frame callback.
     */
    @Override
    protected void onDestroy()
    {
        isDestroyed = true;
        timer.cancel();
        mAdView.destroy();
        super.onDestroy();
    }
    
    /**
     * Restarts what onPause() stopped: a consent request if none has succeeded yet, and any ad
     * loads that failed. Banner visibility is brought in line with rewarded. If an interstitial
     * was dismissed since the last resume, InterMessage is shown once.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;
        if(!consentUpdated)
            getConsent();
        if(adFailed)
            loadAd();
        if(intAdFailed)
            loadIntAd();

        if(rewarded)
        {
            if(mAdView.getVisibility() == View.VISIBLE)
                mAdView.setVisibility(View.GONE);
        }
        else
        {
            if(mAdView.getVisibility() == View.GONE)
                mAdView.setVisibility(View.VISIBLE);
        }
        if(interClosed)
        {
            launchInterMessage();
        }
        interClosed = false;
    }
    
    /**
     * Removes every posted repeat and retry so nothing runs while paused. It sets isPaused so that
     * consent failures stop rescheduling, and it saves the settings.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        myHandler.removeCallbacks(deleteRunnable);
        myHandler.removeCallbacks(rightRunnable);
        myHandler.removeCallbacks(leftRunnable);
        
        isPaused = true;
        consentHandler.removeCallbacks(consentRunnable);
        adHandler.removeCallbacks(adRunnable);
        intAdHandler.removeCallbacks(intAdRunnable);
        saveSettings();
    }
    
    /**
     * ButtonClick is set up on start and released in onStop(). Without a vibrator, the haptic
     * setting is hidden.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ButtonClick.set(this);
        if(ButtonClick.vibrator == null || !ButtonClick.vibrator.hasVibrator())
            settings.getSettingsElement(R.id.hapticFeedback).setVisibility(View.GONE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ButtonClick.remove();
    }
    
    /**
     * Formats a remaining time in milliseconds for the reward button. It gives plain seconds, m:ss,
     * h:mm:ss, or days followed by the da label and h:mm:ss.
     */
    public String calculateDelay(long delay)
    {
        // One second is added, so a remaining 500 ms shows 1 rather than 0. For example, 59,500 ms
        // gives 59+1 = 60 and "1:00"; 3,599,999 ms gives 3600 and "1:00:00"; 90,000,000 ms gives
        // 90,001 s, which is one day, the da label and "1:00:01".
        CalculatorTexts texts = CalculatorTexts.getInstance();
        long seconds = delay/1000 + 1;
        if(seconds < 60)
            return ""+seconds;
        else if(seconds <3600)
            return String.format(java.util.Locale.ROOT, "%d:%02d", seconds/60, seconds%60);
        else if(seconds < 3600*24)
            return String.format(java.util.Locale.ROOT, "%d:%02d:%02d", seconds/3600, (seconds%3600)/60, seconds%60);
        else
            return ""+(seconds/(3600*24))+texts.getString(R.string.da)
                    +String.format(java.util.Locale.ROOT, "%d:%02d:%02d", (seconds%(3600*24))/3600, (seconds%3600)/60, seconds%60);
    }
    
    /**
     * Shows the loaded interstitial unless interBlock is set. The ad volume is volume/20 clamped
     * to 0.1..1, so volume 0 still plays at 0.1 and 20 plays at 1. When the ad shows,
     * setIntAdHandler() clears mInterstitialAd and sets interBlock, so later calls do nothing
     * until a new ad loads.
     */
    public void launchInterstitial()
    {
        if (mInterstitialAd != null && !interBlock)
        {
            MobileAds.setAppVolume(Math.min(1, Math.max(0.1f, volume/20f)));
            mInterstitialAd.show(this);
        }
    }

    public void launchInterMessage()
    {
        InterMessage.show(this);
    }

    /**
     * True once more than INTER_DELAY ms have passed since interTime.
     */
    public boolean interstitialLaunchReady()
    {
        return System.currentTimeMillis() - interTime > INTER_DELAY;
    }

    /**
     * Flips the direction and fades the indicator and the two computed fields out over 50 ms. At
     * zero alpha it relabels and recalculates, then fades them back in over 50 ms. animating makes
     * taps during the fade do nothing, so increase cannot flip twice in the middle of the
     * animation.
     */
    public void incDec(View view)
    {
        if(!animating)
        {
            ButtonClick.playSound();
            animating = true;
            increase = !increase;
            ValueAnimator outAnimation = ValueAnimator.ofFloat(1f, 0f);
            outAnimation.setDuration(50);
            outAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator)
                    {
                        incDecBox.setAlpha((float)animator.getAnimatedValue());
                        
                        // ~(previousBox+selectedBox) sets the bits of the two fields that are not
                        // inputs. With initial (1) and percentage (2) as inputs, ~3 keeps bits 4
                        // and 8, so the absolute change and final value fade.
                        int collapsingBoxes = ~(previousBox+selectedBox);

                        if((collapsingBoxes & INITIALBOX) == INITIALBOX)
                            initialBox.setAlpha((float)animator.getAnimatedValue());
                        if((collapsingBoxes & PERCENTBOX) == PERCENTBOX)
                            percentBox.setAlpha((float)animator.getAnimatedValue());
                        if((collapsingBoxes & CHANGEBOX) == CHANGEBOX)
                            changeBox.setAlpha((float)animator.getAnimatedValue());
                        if((collapsingBoxes & FINALBOX) == FINALBOX)
                            finalBox.setAlpha((float)animator.getAnimatedValue());
                    }
                });
            outAnimation.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator a)
                    {
                        setIncDecBox();
                        calculate();
                        setScreen(true);

                        ValueAnimator inAnimation = ValueAnimator.ofFloat(0f, 1f);
                        inAnimation.setDuration(50);
                        inAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                            {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator)
                                {
                                    incDecBox.setAlpha((float)animator.getAnimatedValue());

                                    int collapsingBoxes = ~(previousBox+selectedBox);

                                    if((collapsingBoxes & INITIALBOX) == INITIALBOX)
                                        initialBox.setAlpha((float)animator.getAnimatedValue());
                                    if((collapsingBoxes & PERCENTBOX) == PERCENTBOX)
                                        percentBox.setAlpha((float)animator.getAnimatedValue());
                                    if((collapsingBoxes & CHANGEBOX) == CHANGEBOX)
                                        changeBox.setAlpha((float)animator.getAnimatedValue());
                                    if((collapsingBoxes & FINALBOX) == FINALBOX)
                                        finalBox.setAlpha((float)animator.getAnimatedValue());
                                }
                            });
                        inAnimation.addListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator a)
                                {
                                    animating = false;
                                }
                            });
                        inAnimation.start();
                    }
                });
            outAnimation.start();
        }
    }

    public void settingsPress(View view)
    {
        ButtonClick.playSound();
        drawerLayout.openDrawer(settingsDrawer);
    }

    /**
     * Inserts the pressed key's own label text at the cursor.
     */
    public void numberPress(View view)
    {
        ButtonClick.playSound();
        String num = ((TextView)view).getText().toString();
        insertValue(num);
    }

    /**
     * With a selection, it collapses the selection to its start without moving. Otherwise it moves
     * one place left, and one more if the character before the new position is a spacer, so the
     * cursor does not stop right after a separator. In "12S345", where S is a group separator, a
     * cursor at 4 ends at 2. At position 0 with no selection, only the click plays.
     */
    public void leftPress()
    {
        ButtonClick.playSound();
        if(cursorStart != cursorEnd || cursorStart > 0)
        {
            String currentVal;
            switch(selectedBox)
            {
                case INITIALBOX:
                    currentVal = initialVal;
                    break;
                case PERCENTBOX:
                    currentVal = percent;
                    break;
                case CHANGEBOX:
                    currentVal = change;
                    break;
                default:
                    currentVal = finalVal;
                    break;
            }
            if(cursorStart == cursorEnd)
            {
                cursorStart--;
                if(cursorStart > 0)
                {
                    if(isSpacer(currentVal.substring(cursorStart-1, cursorStart)))
                        cursorStart--;
                }
            }
            cursorEnd = cursorStart;
            calculate();
            setScreen(true);
        }
    }

    /**
     * Works like leftPress() in the other direction. With a selection it collapses to the start;
     * otherwise it steps right, and once more if the character it passed was a spacer, so from 2
     * in "12S345" it passes S and lands at 4. It recalculates and redraws even when the cursor is
     * already at the end.
     */
    public void rightPress()
    {
        ButtonClick.playSound();
        String currentVal;
        switch(selectedBox)
        {
            case INITIALBOX:
                currentVal = initialVal;
                break;
            case PERCENTBOX:
                currentVal = percent;
                break;
            case CHANGEBOX:
                currentVal = change;
                break;
            default:
                currentVal = finalVal;
                break;
        }
        if(cursorStart != cursorEnd || cursorStart < currentVal.length())
        {
            if(cursorStart == cursorEnd)
            {
                cursorStart++;
                if(isSpacer(currentVal.substring(cursorStart-1, cursorStart)))
                    cursorStart++;
            }
            cursorEnd = cursorStart;
        }
        calculate();
        setScreen(true);
    }

    /**
     * Deletes the selection, or the character before the cursor when there is no selection. Then,
     * as in leftPress(), the cursor steps back over a spacer before it. currentVal holds the text
     * from before the deletion, but the characters before cursorStart are the same in both.
     * setScreen() regroups the digits afterwards, so deleting only a separator leaves the grouping
     * as it was.
     */
    public void delPress()
    {
        ButtonClick.playSound();
        if(cursorStart != cursorEnd || cursorStart > 0)
        {
            String currentVal;
            switch(selectedBox)
            {
                case INITIALBOX:
                    currentVal = initialVal;
                    break;
                case PERCENTBOX:
                    currentVal = percent;
                    break;
                case CHANGEBOX:
                    currentVal = change;
                    break;
                default:
                    currentVal = finalVal;
                    break;
            }
            if(cursorStart == cursorEnd)
            {
                cursorStart--;
            }
            switch(selectedBox)
            {
                case INITIALBOX:
                    initialVal = initialVal.substring(0,cursorStart)+initialVal.substring(cursorEnd);
                    break;
                case PERCENTBOX:
                    percent = percent.substring(0,cursorStart)+percent.substring(cursorEnd);
                    break;
                case CHANGEBOX:
                    change = change.substring(0,cursorStart)+change.substring(cursorEnd);
                    break;
                default:
                    finalVal = finalVal.substring(0,cursorStart)+finalVal.substring(cursorEnd);
                    break;
            }
            if(cursorStart > 0)
            {
                if(isSpacer(currentVal.substring(cursorStart-1, cursorStart)))
                    cursorStart--;
            }
            cursorEnd = cursorStart;
            calculate();
            setScreen(true);
        }
    }

    /**
     * Offers an interstitial, then clears all four fields and restores their placeholder labels.
     * The input pair and the direction are kept.
     */
    public void acPress(View view)
    {
        ButtonClick.playSound();
        
        launchInterstitial();
        
        initialVal = "";
        percent = "";
        change = "";
        finalVal = "";

        initialBox.setText("");
        percentBox.setText(percent);
        changeBox.setText(change);
        finalBox.setText(finalVal);

        initialBackground.setText(texts.getString(R.string.initial_value));
        percentBackground.setText(texts.getString(R.string.percentage_change));
        changeBackgroud.setText(texts.getString(R.string.absolute_change));
        finalBackground.setText(texts.getString(R.string.final_value));

        cursorStart = 0;
        cursorEnd = 0;

        setScreen(true);
    }

    /**
     * Swaps selectedBox and previousBox, so editing moves to the other input field with the cursor
     * at its end; scrollToEndOnChange() scrolls there once the text is laid out. The pair stays
     * the same, so the same formula runs and the computed fields keep their values.
     */
    public void enterPress(View view)
    {
        ButtonClick.playSound();
        
        launchInterstitial();
        
        switch(selectedBox)
        {
            case INITIALBOX:
                initialBox.hasCursor = false;
                break;
            case PERCENTBOX:
                percentBox.hasCursor = false;
                break;
            case CHANGEBOX:
                changeBox.hasCursor = false;
                break;
            default:
                finalBox.hasCursor = false;
                break;
        }
        int temp = previousBox;
        previousBox = selectedBox;
        selectedBox = temp;
        switch(selectedBox)
        {
            case INITIALBOX:
                cursorStart = initialVal.length();
                scrollToEndOnChange(initialBox, initialScroller);
                initialFrame.requestFocus();
                break;
            case PERCENTBOX:
                cursorStart = percent.length();
                scrollToEndOnChange(percentBox, percentScroller);
                percentFrame.requestFocus();
                break;
            case CHANGEBOX:
                cursorStart = change.length();
                scrollToEndOnChange(changeBox, changeScroller);
                changeFrame.requestFocus();
                break;
            default:
                cursorStart = finalVal.length();
                scrollToEndOnChange(finalBox, finalScroller);
                finalFrame.requestFocus();
                break;
        }
        cursorEnd = cursorStart;
        calculate();
        setScreen(true);
    }

    /**
     * Inserts the marker for the current setting: '.' for POINT and ',' for COMMA.
     */
    public void dpPress(View view)
    {
        ButtonClick.playSound();
        if(decimalMarker == POINT)
            insertValue(".");
        else
            insertValue(",");
    }

    /**
     * Replaces the selection, or inserts at the cursor, with num in the selected field, and puts
     * the cursor after it. Cursor indexes count separators; setScreen() then strips and regroups
     * them and moves the cursor to match. With grouping on, typing 4 at the end of "123" gives
     * "1234", which regrouping turns into 1, a separator and 234, with the cursor moving from 4 to
     * 5.
     */
    public void insertValue(String num)
    {
        switch(selectedBox)
        {
            case INITIALBOX:
                initialVal = initialVal.substring(0, cursorStart)+num+initialVal.substring(cursorEnd);
                break;
            case PERCENTBOX:
                percent = percent.substring(0, cursorStart)+num+percent.substring(cursorEnd);
                break;
            case CHANGEBOX:
                change = change.substring(0, cursorStart)+num+change.substring(cursorEnd);
                break;
            default:
                finalVal = finalVal.substring(0, cursorStart)+num+finalVal.substring(cursorEnd);
                break;
        }
        cursorStart += num.length();
        cursorEnd = cursorStart;
        calculate();
        setScreen(true);
    }

    /**
     * setSpacer() runs first, so the selected field's text and the cursor indexes agree before the
     * Screen receives them. A field's placeholder label shows when the field is empty and is
     * blanked only when removeBackground is on. An update from a key hides the contextual bar. All
     * four Screens redraw, because calculate() may have changed the other fields.
     */
    public void setScreen(boolean fromKey)
    {
        setSpacer();
        switch(selectedBox)
        {
            case INITIALBOX:
                initialBox.setText(initialVal);
                if(initialVal.length() == 0)
                    initialBackground.setText(texts.getString(R.string.initial_value));
                else if(removeBackground)
                    initialBackground.setText("");
                initialBox.setCursorPosition(cursorStart, cursorEnd, fromKey);
                break;
            case PERCENTBOX:
                percentBox.setText(percent);
                if(percent.length() == 0)
                    percentBackground.setText(texts.getString(R.string.percentage_change));
                else if(removeBackground)
                    percentBackground.setText("");
                percentBox.setCursorPosition(cursorStart, cursorEnd, fromKey);
                break;
            case CHANGEBOX:
                changeBox.setText(change);
                if(change.length() == 0)
                    changeBackgroud.setText(texts.getString(R.string.absolute_change));
                else if(removeBackground)
                    changeBackgroud.setText("");
                changeBox.setCursorPosition(cursorStart, cursorEnd, fromKey);
                break;
            default:
                finalBox.setText(finalVal);
                if(finalVal.length() == 0)
                    finalBackground.setText(texts.getString(R.string.final_value));
                else if(removeBackground)
                    finalBackground.setText("");
                finalBox.setCursorPosition(cursorStart, cursorEnd, fromKey);
                break;
        }

        if(fromKey)
            showContextualAction(false);
        
        initialBox.updateScreen();
        percentBox.updateScreen();
        changeBox.updateScreen();
        finalBox.updateScreen();
    }

    /**
     * Regroups the selected field in place and keeps the cursor on the same digit. It clamps the
     * cursors to the text and turns every character isDecimalMarker accepts into the current
     * marker. It then removes spacers, moving each cursor index left for each one before it, and
     * reinserts separators, moving the cursor right for each one before it.
     */
    public void setSpacer()
    {
        String currentVal;
        switch(selectedBox)
        {
            case INITIALBOX:
                currentVal = initialVal;
                break;
            case PERCENTBOX:
                currentVal = percent;
                break;
            case CHANGEBOX:
                currentVal = change;
                break;
            default:
                currentVal = finalVal;
                break;
        }
        // Clamping keeps the later substring calls in range when a cursor lies past the end of the
        // text.
        if(cursorStart > currentVal.length())
            cursorStart = currentVal.length();
        if(cursorEnd > currentVal.length())
            cursorEnd = currentVal.length();
        
        // Scanning forward, each accepted marker is replaced by the current one, and each
        // character isSpacer accepts is cut out, pulling any cursor index beyond it one place
        // left.
        for(int i = 0; i < currentVal.length(); i++)
        {
            if(isDecimalMarker(currentVal.substring(i, i+1)))
            {
                if(decimalMarker == POINT)
                    currentVal = currentVal.substring(0, i)+"."+currentVal.substring(i+1);            
                else
                    currentVal = currentVal.substring(0, i)+","+currentVal.substring(i+1);  
            }
            if(isSpacer(currentVal.substring(i, i+1)))
            {
                if(cursorStart > i)
                    cursorStart--;
                if(cursorEnd > i)
                    cursorEnd --;
                currentVal = currentVal.substring(0, i)+currentVal.substring(i+1);
            }            
         }      

        // The separator is num_space for SPACE. Otherwise it is num_comma when the decimal marker
        // is a point and num_point when it is a comma, so it never equals the decimal marker.
        if(isSeparator)
        {
            String sep;
            if(separatorType == SPACE)
                sep = num_space;
            else
            {
                if(decimalMarker == POINT)
                    sep = num_comma;
                else
                    sep = num_point;
            }
            int counter = 0;
            // The walk runs from the right and counts runs of digits; a non-digit resets the
            // count. For "1234567.89", the fraction digits and the point reset the count, a
            // separator goes in before the 5 at index 4, then one before the 2 at index 1, which
            // gives 1, 234, 567.89. The walk stops before index 0.
            for(int i = currentVal.length()-1; i > 0; i--)
            {
                if(isNumberDigit(currentVal.substring(i, i+1)))
                    counter++;
                else
                    counter = 0;
                if(counter == 3)
                {
                    // group only the integer part, and only between two digits
                    boolean validSeparator = true;
                    // A '.' or ',' anywhere to the left means i is in the fraction part, which is
                    // not grouped. Markers were normalised above, so only the decimal marker can
                    // match here.
                    for(int j = i-1; j >= 0; j--)
                    {
                        if(currentVal.charAt(j) == '.' || currentVal.charAt(j) == ',')
                        {
                            validSeparator = false;
                            break;
                        }
                    }
                    // i is the left edge of a group of three. A separator goes in only when the
                    // character before i passes isNumberDigit, so three digits at the very start
                    // of the number get none. The count restarts, so the next group is measured
                    // from here.
                    if(isNumberDigit(currentVal.substring(i-1, i)) && validSeparator)
                    {
                        currentVal = currentVal.substring(0,i)+sep+currentVal.substring(i);
                        if(cursorStart > i)
                            cursorStart++;
                        if(cursorEnd > i)
                            cursorEnd++;
                        counter = 0;                     
                    }
                }
            }          
        }
        // The rebuilt text is written back to the selected field's string.
        switch(selectedBox)
        {
            case INITIALBOX:
                initialVal = currentVal;
                break;
            case PERCENTBOX:
                percent = currentVal;
                break;
            case CHANGEBOX:
                change = currentVal;
                break;
            default:
                finalVal = currentVal;
                break;
        }
    }

    /**
     * Applies the same normalising and grouping to a string that has no cursor. calculate() uses
     * it on computed results, and setAllSpacers() uses it on fields that are not being edited.
     */
    public String setSpacer(String str)
    {
        for(int i = 0; i < str.length(); i++)
        {
            if(isSpacer(str.substring(i, i+1)))
                str = str.substring(0, i)+str.substring(i+1);
            if(isDecimalMarker(str.substring(i, i+1)))
            {
                if(decimalMarker == POINT)
                    str = str.substring(0, i)+"."+str.substring(i+1);
                else
                    str = str.substring(0, i)+","+str.substring(i+1);
            }
         }      

        if(isSeparator)
        {
            String sep;
            if(separatorType == SPACE)
                sep = num_space;
            else
            {
                if(decimalMarker == POINT)
                    sep = num_comma;
                else
                    sep = num_point;
            }
            int counter = 0;
            for(int i = str.length()-1; i > 0; i--)
            {
                if(isNumberDigit(str.substring(i, i+1)))
                    counter++;
                else
                    counter = 0;
                if(counter == 3)
                {
                    // group only the integer part, and only between two digits
                    boolean validSeparator = true;
                    for(int j = i-1; j >= 0; j--)
                    {
                        if(str.charAt(j) == '.' || str.charAt(j) == ',')
                        {
                            validSeparator = false;
                            break;
                        }
                    }
                    if(isNumberDigit(str.substring(i-1, i)) && validSeparator)
                    {
                        str = str.substring(0,i)+sep+str.substring(i);
                        counter = 0;                     
                    }
                }
            }          
        }
        return str;
    }
    
    /**
     * Delays the scroll until the box's next layout, when its width reflects the new text;
     * scrolling to that width shows the end. The listener removes itself first, so it fires once.
     */
    public void scrollToEndOnChange(Screen box, MyHorizontalScrollView scroller)
    {
        tempScroller = scroller;
        tempBox = box;
        box.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, 
                                            int oldLeft, int oldTop, int oldRight, int oldBottom) 
                {
                    v.removeOnLayoutChangeListener(this);
                    if(tempScroller != null && tempBox != null)
                    {
                        tempScroller.smoothScrollTo(tempBox.getWidth(), 0);
                        tempScroller = null;
                        tempBox = null;
                    }
                }
            });
    }
    
    /**
     * Called by a Screen when its cursor or selection changes, and by onKey() when a key selects a
     * field. A change inside the selected field only stores the cursor and updates the contextual
     * bar. Selecting another field closes the old one, updates the input pair and recalculates.
     */
    @Override
    public void onCursorChanged(int start, int end, int viewId, boolean fromKey)
    {
        launchInterstitial();
        
        cursorStart = start;
        cursorEnd = end;
        showContextualAction(!fromKey);
        
        if(viewId == R.id.initialvaluebox && selectedBox == INITIALBOX)
            return;
        if(viewId == R.id.percentagevaluebox && selectedBox == PERCENTBOX)
                return;
        if(viewId == R.id.changevaluebox && selectedBox == CHANGEBOX)
                return;
        if(viewId == R.id.finalvaluebox && selectedBox == FINALBOX)
                return;
            
        // Moving between percentage and absolute change keeps previousBox. The pair therefore
        // becomes that box plus the new field, instead of percentage plus absolute change, which
        // calculate() has no case for. From initial with percentage, tapping absolute change gives
        // initial with absolute change.
        if((selectedBox == PERCENTBOX && viewId == R.id.changevaluebox) ||
            (selectedBox == CHANGEBOX && viewId == R.id.percentagevaluebox))
        {
            if(selectedBox == PERCENTBOX)
            {
                percentBox.setText(percent);
                percentBox.hasCursor = false;
            }
            else
            {
                changeBox.setText(change);
                changeBox.hasCursor = false;
            }
        }
        else
        {
            // In every other case the field being left becomes the other input. Editing initial
            // (paired with percentage) and then tapping final gives the pair initial and final.
            switch(selectedBox)
            {
                case INITIALBOX:
                    initialBox.setText(initialVal);
                    initialBox.hasCursor = false;
                    previousBox = INITIALBOX;
                    break;
                case PERCENTBOX:
                    percentBox.setText(percent);
                    percentBox.hasCursor = false;
                    previousBox = PERCENTBOX;
                    break;
                case CHANGEBOX:
                    changeBox.setText(change);
                    changeBox.hasCursor = false;
                    previousBox = CHANGEBOX;
                    break;
                default:
                    finalBox.setText(finalVal);
                    finalBox.hasCursor = false;
                    previousBox = FINALBOX;
                    break;
            }
        }

        if(viewId == R.id.initialvaluebox)
            selectedBox = INITIALBOX;
        if(viewId == R.id.percentagevaluebox)
            selectedBox = PERCENTBOX;
        if(viewId == R.id.changevaluebox)
            selectedBox = CHANGEBOX;
        if(viewId == R.id.finalvaluebox)
            selectedBox = FINALBOX;

        // The indicators and results follow the new pair, and fromKey decides whether the
        // contextual bar hides.
        setFieldIndicators();
            
        calculate();
        setScreen(fromKey);
    }

    /**
     * Computes the two non-input fields for the pair selectedBox+previousBox, with mult = 1 for an
     * increase and -1 for a decrease. Results are rounded to precision places with roundingMode,
     * stripped of trailing zeros and grouped by setSpacer(String). If either input fails isDouble,
     * both outputs are cleared and their labels restored. The outputs are scrolled back to their
     * start.
     */
    public void calculate()
    {
        BigDecimal hundredth = new BigDecimal("0.01");
        BigDecimal one = new BigDecimal("1.0");
        BigDecimal mOne = new BigDecimal("-1.0");
        BigDecimal hundred = new BigDecimal("100");
        BigDecimal mult = increase? one : mOne;
        int sum = selectedBox+previousBox;
        switch(sum)
        {
            // Inputs are initial and percentage: change = initial × 0.01 × percent, and final =
            // initial + mult × change. 200 and 15 give 30 and 230, or 30 and 170 when decreasing.
            case INITIALBOX+PERCENTBOX:    
                if(isDouble(initialVal) && isDouble(percent))
                {
                    BigDecimal valueChange = toBigDecimal(initialVal).multiply(hundredth).
                        multiply(toBigDecimal(percent)).setScale(precision, roundingMode);
                    // compareTo treats zeros of any scale as equal, so a zero result is written as
                    // "0" directly rather than going through stripTrailingZeros().
                    if(valueChange.compareTo(BigDecimal.ZERO) == 0)
                        change = "0";
                    else
                        change = valueChange.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    BigDecimal myFinalValue = toBigDecimal(initialVal).add(mult.multiply(valueChange));
                    if(myFinalValue.compareTo(BigDecimal.ZERO) == 0)
                        finalVal = "0";
                    else
                        finalVal = myFinalValue.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    change = setSpacer(change);
                    finalVal = setSpacer(finalVal);
                    if(removeBackground)
                    {
                        changeBackgroud.setText("");
                        finalBackground.setText("");
                    }
                }
                else
                {
                    change = "";
                    finalVal = "";
                    changeBackgroud.setText(texts.getString(R.string.absolute_change));
                    finalBackground.setText(texts.getString(R.string.final_value));
                }
                changeBox.setText(change);
                finalBox.setText(finalVal);
                changeScroller.scrollTo(0,0);
                finalScroller.scrollTo(0,0);
                break;
            // Inputs are initial and absolute change: percent = change / initial × 100, divided to
            // 50 places with HALF_UP before the final rounding, and final = initial + mult ×
            // change. 200 and 30 give 15 and 230. A zero initial value gives "0" when the change
            // is also zero, and INF otherwise.
            case INITIALBOX+CHANGEBOX:
                if(isDouble(initialVal) && isDouble(change))
                {
                    if(toBigDecimal(initialVal).compareTo(BigDecimal.ZERO) == 0)
                    {
                        if(toBigDecimal(change).compareTo(BigDecimal.ZERO) == 0)
                            percent = "0";
                        else
                            percent = INF;
                    }
                    else
                    {
                        BigDecimal percentage = toBigDecimal(change).divide
                            (toBigDecimal(initialVal), 50, RoundingMode.HALF_UP).multiply(hundred);
                        if(percentage.compareTo(BigDecimal.ZERO) == 0)
                            percent = "0";
                        else
                            percent = percentage.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    }
                    BigDecimal myFinalValue = toBigDecimal(initialVal).add(toBigDecimal(change).multiply(mult));
                    if(myFinalValue.compareTo(BigDecimal.ZERO) == 0)
                        finalVal = "0";
                    else
                        finalVal = myFinalValue.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    percent = setSpacer(percent);
                    finalVal = setSpacer(finalVal);
                    if(removeBackground)
                    {
                        percentBackground.setText("");
                        finalBackground.setText("");
                    }
                }
                else
                {
                    percent = "";
                    finalVal = "";
                    percentBackground.setText(texts.getString(R.string.percentage_change));
                    finalBackground.setText(texts.getString(R.string.final_value));
                }
                percentBox.setText(percent);
                finalBox.setText(finalVal);
                percentScroller.scrollTo(0,0);
                finalScroller.scrollTo(0,0);
                break;
            // Inputs are final and percentage. The base is 100 + mult × percent, change = final /
            // base × percent, and initial = final − mult × change. A final of 230 at a 15%
            // increase gives 230/115 × 15 = 30 and an initial of 200. A zero base, as with a 100%
            // decrease, sets both outputs to INF.
            case FINALBOX+PERCENTBOX:
                if(isDouble(finalVal) && isDouble(percent))
                {
                    if(hundred.add(toBigDecimal(percent).multiply(mult)).compareTo(BigDecimal.ZERO) == 0)
                    {
                        change = INF;
                        initialVal = INF;
                    }
                    else
                    {
                        BigDecimal valueChange = toBigDecimal(finalVal).
                            divide(hundred.add(toBigDecimal(percent).multiply(mult)), 50, RoundingMode.HALF_UP).
                            multiply(toBigDecimal(percent)).setScale(precision, roundingMode);
                        if(valueChange.compareTo(BigDecimal.ZERO) == 0)
                            change = "0";
                        else
                            change = valueChange.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                        BigDecimal myInitialValue = toBigDecimal(finalVal).subtract(mult.multiply(valueChange));
                        if(myInitialValue.compareTo(BigDecimal.ZERO) == 0)
                            initialVal = "0";
                        else
                            initialVal = myInitialValue.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    }
                    change = setSpacer(change);
                    initialVal = setSpacer(initialVal);
                    if(removeBackground)
                    {
                        changeBackgroud.setText("");
                        initialBackground.setText("");
                    }
                }
                else
                {
                    change = "";
                    initialVal = "";
                    changeBackgroud.setText(texts.getString(R.string.absolute_change));
                    initialBackground.setText(texts.getString(R.string.initial_value));
                }
                changeBox.setText(change);
                initialBox.setText(initialVal);
                changeScroller.scrollTo(0,0);
                initialScroller.scrollTo(0,0);
                break;
            // Inputs are absolute change and final: initial = final − mult × change, then percent
            // = change / initial × 100. 230 and 30 give 200 and 15. A zero initial value gives a
            // percent of "0" for a zero change, and INF otherwise.
            case CHANGEBOX+FINALBOX:
                if(isDouble(finalVal) && isDouble(change))
                {
                    BigDecimal myInitialValue = toBigDecimal(finalVal).subtract(toBigDecimal(change).multiply(mult));
                    if(myInitialValue.compareTo(BigDecimal.ZERO) == 0)
                    {
                        initialVal = "0";
                        if(toBigDecimal(change).compareTo(BigDecimal.ZERO) == 0)
                            percent = "0";
                        else
                            percent = INF;
                    }
                    else
                    {
                        initialVal = myInitialValue.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                        BigDecimal percentage = toBigDecimal(change).divide
                                (myInitialValue, 50, RoundingMode.HALF_UP).multiply(hundred);
                        if(percentage.compareTo(BigDecimal.ZERO) == 0)
                            percent = "0";
                        else
                            percent = percentage.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    }
                    percent = setSpacer(percent);
                    initialVal = setSpacer(initialVal);
                    if(removeBackground)
                    {
                        percentBackground.setText("");
                        initialBackground.setText("");
                    }
                }
                else
                {
                    percent = "";
                    initialVal = "";
                    percentBackground.setText(texts.getString(R.string.percentage_change));
                    initialBackground.setText(texts.getString(R.string.initial_value));
                }
                percentBox.setText(percent);
                initialBox.setText(initialVal);
                percentScroller.scrollTo(0,0);
                initialScroller.scrollTo(0,0);
                break;
            // Inputs are initial and final: change = (final − initial) × mult. A drop from 200 to
            // 170 reads as 30 and 15% in decrease mode, but as −30 and −15% in increase mode. The
            // percentage divides the rounded change string, parsed again, by the initial value.
            case INITIALBOX+FINALBOX:
                if(isDouble(initialVal) && isDouble(finalVal))
                {
                    BigDecimal valueChange = toBigDecimal(finalVal).subtract(toBigDecimal(initialVal)).multiply(mult);
                    if(valueChange.compareTo(BigDecimal.ZERO) == 0)
                        change = "0";
                    else
                        change = valueChange.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    if(toBigDecimal(initialVal).compareTo(BigDecimal.ZERO) == 0)
                    {
                        if(toBigDecimal(finalVal).multiply(mult).compareTo(BigDecimal.ZERO) == 0)
                            percent = "0";
                        else
                            percent = INF;
                    }
                    else
                    {
                        BigDecimal percentage = toBigDecimal(change).divide
                            (toBigDecimal(initialVal), 50, RoundingMode.HALF_UP).multiply(hundred);
                        if(percentage.compareTo(BigDecimal.ZERO) == 0)
                            percent = "0";
                        else
                            percent = percentage.setScale(precision, roundingMode).stripTrailingZeros().toPlainString();
                    }
                    change = setSpacer(change);
                    percent = setSpacer(percent);
                    if(removeBackground)
                    {
                        percentBackground.setText("");
                        changeBackgroud.setText("");
                    }
                }
                else
                {
                    change = "";
                    percent = "";
                    changeBackgroud.setText(texts.getString(R.string.absolute_change));
                    percentBackground.setText(texts.getString(R.string.percentage_change));
                }
                changeBox.setText(change);
                percentBox.setText(percent);
                changeScroller.scrollTo(0,0);
                percentScroller.scrollTo(0,0);
                break;
        }
    }

    static final int MIDPOINT = 0;
    
    /**
     * Writes every setting and the ad timing state to the private preferences file; commit()
     * writes synchronously. The language is stored as texts.langCodes[language] rather than as the
     * switcher index, and getSettings() maps it back with getInitialLanguage().
     */
    public void saveSettings()
    {
        SharedPreferences sp = getSharedPreferences("percentagecalculatorsettingsadfree", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("volume", volume);
        ed.putLong("vibLength", vibLength);
        ed.putInt("precision", precision);
        ed.putInt("decimalMarker", decimalMarker);
        ed.putBoolean("isSeparator", isSeparator);
        ed.putInt("separatorType", separatorType);
        ed.putBoolean("removeBackground", removeBackground);
        ed.putInt("roundingType", roundingType);
        ed.putInt("themeColor", themeColor);
        ed.putInt("themeTextColor", themeTextColor);
        ed.putInt("textColor", textColor);
        ed.putInt("buttonTextColor", buttonTextColor);
        ed.putInt("backgroundTextColor", backgroundTextColor);
        ed.putInt("fieldOutlinesColor", fieldOutlinesColor);
        ed.putInt("backgroundColor", backgroundColor);
        ed.putInt("new2CursorColor", cursorColor);
        ed.putInt("inputFieldColor", inputFieldColor);
        ed.putInt("calculatedFieldColor", calculatedFieldColor);
    
        ed.putInt("menuBackground", menuBackground);
        ed.putInt("menuText", menuText);
        ed.putInt("menuLightText", menuLightText);
        ed.putInt("menuPlusMinus", menuPlusMinus);
        ed.putInt("menuToggleOff", menuToggleOffColor);
        ed.putInt("menuDividers", menuDividers);
        
        ed.putInt("dialogBackground", dialogBackground);
        ed.putInt("dialogText", dialogText);
        ed.putInt("dialogDividers", dialogDividers);
        ed.putInt("dialogCheckText", dialogCheckText);
        ed.putInt("dialogLinkPressed", dialogLinkPressed);
        ed.putInt("dialogLinkFocused", dialogLinkFocused);
        ed.putInt("dialogLink", dialogLink);
            
        ed.putBoolean("increase", increase);
        ed.putBoolean("showScrollbars", showScrollbars);
        ed.putInt("languageCode", texts.langCodes[language]);
        ed.putBoolean("rewarded", rewarded);
        ed.putLong("rewardTime", rewardTime);
        ed.putLong("interTime", interTime);
        ed.putBoolean("interBlock", interBlock);
        ed.putInt("textSizeMultiplier", textSizeMultiplier);
        ed.commit();
    }
    
    /**
     * Reads each value with the current field as its default, so it must run after
     * setInitialValues(). The default cursor colour is first derived from the loaded theme colour,
     * with its HSV brightness times 0.8, and a stored cursor colour replaces it if one exists.
     * roundingMode is rebuilt from roundingType at the end.
     */
    public void getSettings()
    {
        SharedPreferences sp = getSharedPreferences("percentagecalculatorsettingsadfree", Context.MODE_PRIVATE);        

        precision = sp.getInt("precision", precision);
        decimalMarker = sp.getInt("decimalMarker", decimalMarker);
        isSeparator = sp.getBoolean("isSeparator", isSeparator);
        separatorType = sp.getInt("separatorType", separatorType);
        removeBackground = sp.getBoolean("removeBackground", removeBackground);
        roundingType = sp.getInt("roundingType", roundingType);
        
        themeColor = sp.getInt("themeColor", themeColor);
        float[] hsv = new float[3];
        Color.colorToHSV(themeColor, hsv);
        hsv[2] *= 0.8f;
        cursorColor = Color.HSVToColor( hsv );
        themeTextColor = sp.getInt("themeTextColor", themeTextColor);
        textColor = sp.getInt("textColor", textColor);
        buttonTextColor = sp.getInt("buttonTextColor", buttonTextColor);
        backgroundTextColor = sp.getInt("backgroundTextColor", backgroundTextColor);
        fieldOutlinesColor = sp.getInt("fieldOutlinesColor", fieldOutlinesColor);
        backgroundColor = sp.getInt("backgroundColor", backgroundColor);
        cursorColor = sp.getInt("new2CursorColor", cursorColor);
        inputFieldColor = sp.getInt("inputFieldColor", inputFieldColor);
        calculatedFieldColor = sp.getInt("calculatedFieldColor", calculatedFieldColor);
        
        menuBackground = sp.getInt("menuBackground", menuBackground);
        menuText = sp.getInt("menuText", menuText);
        menuLightText = sp.getInt("menuLightText", menuLightText);
        menuPlusMinus = sp.getInt("menuPlusMinus", menuPlusMinus);
        menuToggleOffColor = sp.getInt("menuToggleOff", menuToggleOffColor);
        menuDividers = sp.getInt("menuDividers", menuDividers);
        
        dialogBackground = sp.getInt("dialogBackground", dialogBackground);
        dialogText = sp.getInt("dialogText", dialogText);
        dialogDividers = sp.getInt("dialogDividers", dialogDividers);
        dialogCheckText = sp.getInt("dialogCheckText", dialogCheckText);
        dialogLinkPressed = sp.getInt("dialogLinkPressed", dialogLinkPressed);
        dialogLinkFocused = sp.getInt("dialogLinkFocused", dialogLinkFocused);
        dialogLink = sp.getInt("dialogLink", dialogLink);
        
        increase = sp.getBoolean("increase", increase);
        showScrollbars = sp.getBoolean("showScrollbars", showScrollbars);
        language = texts.getInitialLanguage(sp.getInt("languageCode", 0));
        textSizeMultiplier = sp.getInt("textSizeMultiplier", textSizeMultiplier);
        
        rewarded = sp.getBoolean("rewarded", rewarded);
        rewardTime = sp.getLong("rewardTime", rewardTime);
        interTime = sp.getLong("interTime", interTime);
        interBlock = sp.getBoolean("interBlock", interBlock);

        // FLOOR and CEILING round toward negative and positive infinity. For a negative result,
        // "down" therefore moves away from zero: −2.5 at 0 places becomes −3.
        switch(roundingType)
        {
            case MIDPOINT: //Nearest
                roundingMode = RoundingMode.HALF_UP;
                break;
            case DOWN: //Down
                roundingMode = RoundingMode.FLOOR;
                break;
            default: //Up
                roundingMode = RoundingMode.CEILING;
        }
    }

    /**
     * Defaults for a first run. The decimal marker is POINT when the decimalpoint resource reads
     * "P". precision starts at 20 places. interTime starts at now with interBlock set, so on a
     * first run the first interstitial waits a full INTER_DELAY.
     */
    public void setInitialValues()
    {
        if((getString(R.string.decimalpoint)).equals("P"))
            decimalMarker = POINT;
        else
            decimalMarker = COMMA;
        isSeparator = false;
        separatorType = SPACE;
        precision = 20;
        roundingType = MIDPOINT;
        removeBackground = false;
        increase = true;

        backgroundColor = getResources().getColor(R.color.standardBackground);
        textColor = buttonTextColor = originalTextColor;
        fieldOutlinesColor = getResources().getColor(R.color.mainBorder);
        backgroundTextColor = getResources().getColor(R.color.faintText);
        themeColor = getResources().getColor(R.color.red_theme);
        themeTextColor = getResources().getColor(R.color.white);
        inputFieldColor = getResources().getColor(R.color.green);
        calculatedFieldColor = getResources().getColor(R.color.red);
        
        menuBackground = getResources().getColor(R.color.standardBackground);
        menuText = Color.BLACK;
        menuLightText = Color.GRAY;
        menuPlusMinus = Color.DKGRAY;
        menuToggleOffColor = Color.LTGRAY;
        menuDividers = getResources().getColor(R.color.highlightMenuDividers);

        dialogBackground = getResources().getColor(R.color.highlightDialogBackground);
        dialogText = getResources().getColor(R.color.highlightDialogText);
        dialogDividers = getResources().getColor(R.color.highlightDialogDivider);
        dialogCheckText = getResources().getColor(R.color.highlightDialogCheckText);
        dialogLinkPressed = getResources().getColor(R.color.highlightDialogLinkPressed);
        dialogLinkFocused = getResources().getColor(R.color.highlightDialogLinkFocused);
        dialogLink = getResources().getColor(R.color.highlightDialogLink);
        
        showScrollbars = true;
        language = 0;
        
        textSizeMultiplier = 20;
        
        rewarded = false;
        rewardTime = 0;
        interTime = System.currentTimeMillis();
        interBlock = true;
    }

    /**
     * Each colour setting updates its field, and setColors() then reapplies every colour. Nothing
     * is saved until onPause().
     */
    @Override
    public void onColorChange(int groupId, int valueId, int color)
    {
        if(valueId == R.id.themeColor)
            themeColor = color;
        if(valueId == R.id.themeTextColor)
            themeTextColor = color;
        if(valueId == R.id.backgroundColor)
            backgroundColor = color;
        if(valueId == R.id.buttonTextColor)
        {
            buttonTextColor = color;
        }
        if(valueId == R.id.cursorColor)
            cursorColor = color;
        if(valueId == R.id.backgroundTextColor)
            backgroundTextColor = color;
        if(valueId == R.id.fieldLinesColor)
            fieldOutlinesColor = color;
        if(valueId == R.id.inputFieldColor)
            inputFieldColor = color;
        if(valueId == R.id.calculatedFieldColor)
            calculatedFieldColor = color;
        setColors();
    }

    /**
     * thouSep turns grouping on or off and shows the separator-type setting only while grouping is
     * on. All fields are regrouped before the recalculation.
     */
    @Override
    public void onOnOffChange(int groupId, int valueId, boolean isOn)
    {
        if(valueId == R.id.thouSep)
        {
            isSeparator = isOn;
            if(isOn)
                settings.getSettingsElement(R.id.thouSepType).setVisibility(View.VISIBLE);
            else
                settings.getSettingsElement(R.id.thouSepType).setVisibility(View.GONE);
            setAllSpacers();
            calculate();
            setScreen(true);
        }
        if(valueId == R.id.scrollbarButton)
        {
            showScrollbars = isOn;
            initialScroller.setHorizontalScrollBarEnabled(showScrollbars);
            percentScroller.setHorizontalScrollBarEnabled(showScrollbars);
            changeScroller.setHorizontalScrollBarEnabled(showScrollbars);
            finalScroller.setHorizontalScrollBarEnabled(showScrollbars);
            
            initialScroller.invalidate();
            percentScroller.invalidate();
            changeScroller.invalidate();
            finalScroller.invalidate();
        }
        // Blanking a label only applies to fields with text; turning the option off restores all
        // four labels.
        if(valueId == R.id.backgroundRemove)
        {
            removeBackground = isOn;
            if(removeBackground)
            {
                if(initialVal.length() > 0) 
                    initialBackground.setText("");
                if(percent.length() > 0) 
                    percentBackground.setText("");
                if(change.length() > 0) 
                    changeBackgroud.setText("");
                if(finalVal.length() > 0) 
                    finalBackground.setText("");
            }
            else
            {
                initialBackground.setText(texts.getString(R.string.initial_value));
                percentBackground.setText(texts.getString(R.string.percentage_change));
                changeBackgroud.setText(texts.getString(R.string.absolute_change));
                finalBackground.setText(texts.getString(R.string.final_value));
            }
        }
    }

    /**
     * dps sets precision, which takes effect by regrouping and recalculating. textSize rescales
     * all four fields by (n+5)/25 and recomputes their text heights before redrawing.
     */
    @Override
    public void onNumberChange(int groupId, int valueId, int number)
    {
        if(valueId == R.id.volume)
            volume = number;
        if(valueId == R.id.hapticFeedback)
            vibLength = number;
        if(valueId == R.id.dps)
        {
            precision = number;
            setAllSpacers();
            calculate();
            setScreen(true);
        }
        if(valueId == R.id.textSize)
        {
            textSizeMultiplier = number;
            float textMultiplier = (textSizeMultiplier+5)/25f;
            initialBox.setTextSizeMultiplier(textMultiplier);
            percentBox.setTextSizeMultiplier(textMultiplier);
            changeBox.setTextSizeMultiplier(textMultiplier);
            finalBox.setTextSizeMultiplier(textMultiplier);
            
            initialBox.setTextHeight();
            percentBox.setTextHeight();
            changeBox.setTextHeight();
            finalBox.setTextHeight();
            setAllSpacers();
            calculate();
            setScreen(true);
        }
    }

    /**
     * Places the arrow from the view's layout direction together with the left_right resource.
     * When exactly one of the two is right-to-left, the arrow goes before the label; otherwise it
     * goes after.
     */
    public void setIncDecBox()
    {
        String text;
        if(incDecBox.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            if(texts.resources.getString(R.string.left_right).equals("RTL"))
                if(increase)
                    text = select_arrow+" "+texts.getString(R.string.increase);
                else
                    text = select_arrow+" "+texts.getString(R.string.decrease);
            else
                if(increase)
                    text = texts.getString(R.string.increase)+" "+select_arrow;
                else
                    text = texts.getString(R.string.decrease)+" "+select_arrow;
        else
            if(texts.resources.getString(R.string.left_right).equals("RTL"))
                if(increase)
                    text = texts.getString(R.string.increase)+" "+select_arrow;
                else
                    text = texts.getString(R.string.decrease)+" "+select_arrow;
            else
                if(increase)
                    text = select_arrow+" "+texts.getString(R.string.increase);
                else
                    text = select_arrow+" "+texts.getString(R.string.decrease);
        incDecBox.setText(text);
    }

    /**
     * A language change reloads all texts and resizes the placeholder labels to fit the new
     * strings. When removeBackground is on, the labels of non-empty fields are blanked again.
     */
    @Override
    public void onSwitcherChange(int groupId, int valueId, int position, String label)
    {
        if(valueId == R.id.language)
        {
            language = position;
            texts.setResources(this, position);
            texts.setCalculatorTexts(this);
            texts.setCalculatorOptionsTexts(this);
            setIncDecBox();
            initialBackground.setText(texts.getString(R.string.initial_value));
            percentBackground.setText(texts.getString(R.string.percentage_change));
            changeBackgroud.setText(texts.getString(R.string.absolute_change));
            finalBackground.setText(texts.getString(R.string.final_value));
            setBackgroundTextSizes();
            if(removeBackground)
            {
                if(initialVal.length() != 0) 
                    initialBackground.setText("");
                if(percent.length() != 0) 
                    percentBackground.setText("");
                if(change.length() != 0) 
                    changeBackgroud.setText("");
                if(finalVal.length() != 0) 
                    finalBackground.setText("");
            }
            setScreen(true);
            calculate();
        }
        // The dp key label and the separator options follow the marker, so with a comma marker the
        // second separator option reads as a point. Every field is then regrouped, which also
        // converts the markers already in the text.
        if(valueId == R.id.decimalMarker)
        {
            decimalMarker = position;
            if(position == POINT)
            {
                TextView dp = findViewById(R.id.key_dp);
                dp.setText(point);
                
                settings.getSettingsElement(R.id.thouSepType).setTextValueStringArray
                        (
                            new String[]
                                { 
                                    texts.getString(R.string.space), 
                                    texts.getString(R.string.comma) 
                                }, separatorType
                        );
             }
            else
            {
                TextView dp = findViewById(R.id.key_dp);
                dp.setText("\u1808");

                settings.getSettingsElement(R.id.thouSepType).setTextValueStringArray
                        (
                            new String[]
                                { 
                                    texts.getString(R.string.space), 
                                    texts.getString(R.string.point) 
                                }, separatorType
                        );
            }

            setAllSpacers();
            calculate();
            setScreen(true);
        }
        if(valueId == R.id.thouSepType)
        {
            separatorType = position;
            setAllSpacers();
            calculate();
            setScreen(true);
        }
        // Only the results change; the typed inputs are not rounded again.
        if(valueId == R.id.roundingMethod)
        {
            roundingType = position;
            switch(roundingType)
            {
                case MIDPOINT: //Nearest
                    roundingMode = RoundingMode.HALF_UP;
                    break;
                case DOWN: //Down
                    roundingMode = RoundingMode.FLOOR;
                    break;
                default: //Up
                    roundingMode = RoundingMode.CEILING;
            }
            calculate();
            setScreen(true);
        }
    }

    @Override
    public void onSliderChange(int groupId, int valueId, float value)
    {
    }

    /**
     * Each store link first tries an intent limited to the store app package. If startActivity()
     * throws, the same listing opens with any handler that accepts it.
     */
    @Override
    public void onButtonPress(int groupId, int valueId)
    {
        if(valueId == R.id.adFreeLink)
        {
            try
            {
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.percentagecalculatoradfree"));
                appIntent.setPackage("com.android.vending");
                startActivity(appIntent);
            }
            catch(Exception e)
            {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.percentagecalculatoradfree"));
                startActivity(webIntent);
            }
        }
        if(valueId == R.id.sciCalcLink)
        {
            try
            {
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scientificcalculatorprof"));
                appIntent.setPackage("com.android.vending");
                startActivity(appIntent);
            }
            catch(Exception e)
            {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scientificcalculatorprof"));
                startActivity(webIntent);
            }
        }
        // The reward dialog opens only when an ad is loaded. The yesNoCode values 1, 2 and 3 come
        // back in onYesNoSelect() and pick the action there.
        if(valueId == R.id.rewardedAd)
        {
            if (rewardedAd != null)
            {
                YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("textInt", R.string.rewarded_text);
                bundle.putInt("yesNoCode", 1);
                dialogFrag.setArguments(bundle);
                dialogFrag.setYesNoListener(this);
                dialogFrag.show(getSupportFragmentManager(), "rewvidfrag");
            }
        }
        if(valueId == R.id.resetLight)
        {
            YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("textInt", R.string.reset_colors);
            bundle.putInt("yesNoCode", 2);
            bundle.putBoolean("centreText", true);
            dialogFrag.setArguments(bundle);
            dialogFrag.setYesNoListener(this);
            dialogFrag.show(getSupportFragmentManager(), "rstlightfrag");
        }
        if(valueId == R.id.resetDark)
        {
            YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("textInt", R.string.reset_colors);
            bundle.putInt("yesNoCode", 3);
            bundle.putBoolean("centreText", true);
            dialogFrag.setArguments(bundle);
            dialogFrag.setYesNoListener(this);
            dialogFrag.show(getSupportFragmentManager(), "rstlightfrag");
        }
    }

    /**
     * Code 1 shows the rewarded ad, 2 restores the light palette and 3 applies the dark palette. A
     * "no" answer does nothing.
     */
    @Override
    public void onYesNoSelect(boolean answer, int yesNoCode)
    {
        if(yesNoCode == 1 && answer)
        {
            launchRewardVideo();
        }
        // The light reset derives the cursor colour from the theme the same way getSettings()
        // does, while the dark reset takes a fixed resource colour.
        if(yesNoCode == 2 && answer)
        {
            backgroundColor = getResources().getColor(R.color.standardBackground);
            buttonTextColor = originalTextColor;
            fieldOutlinesColor = getResources().getColor(R.color.mainBorder);
            backgroundTextColor = getResources().getColor(R.color.faintText);
            themeColor = getResources().getColor(R.color.red_theme);
            themeTextColor = getResources().getColor(R.color.white);
            inputFieldColor = getResources().getColor(R.color.green);
            calculatedFieldColor = getResources().getColor(R.color.red);

            menuBackground = getResources().getColor(R.color.standardBackground);
            menuDividers = getResources().getColor(R.color.highlightMenuDividers);

            dialogBackground = getResources().getColor(R.color.highlightDialogBackground);
            dialogText = getResources().getColor(R.color.highlightDialogText);
            dialogDividers = getResources().getColor(R.color.highlightDialogDivider);
            dialogCheckText = getResources().getColor(R.color.highlightDialogCheckText);
            dialogLinkPressed = getResources().getColor(R.color.highlightDialogLinkPressed);
            dialogLinkFocused = getResources().getColor(R.color.highlightDialogLinkFocused);
            dialogLink = getResources().getColor(R.color.highlightDialogLink);

            menuText = Color.BLACK;
            menuLightText = Color.GRAY;
            menuPlusMinus = Color.DKGRAY;
            menuToggleOffColor = Color.LTGRAY;
            
            float[] hsv = new float[3];
            Color.colorToHSV(themeColor, hsv);
            hsv[2] *= 0.8f;
            cursorColor = Color.HSVToColor( hsv );
            setColors();
            setMenuColors();
        }
        if(yesNoCode == 3 && answer)
        {
            backgroundColor = getResources().getColor(R.color.darkScreen);
            buttonTextColor = getResources().getColor(R.color.darkScreenText);
            fieldOutlinesColor = getResources().getColor(R.color.darkKeyDivider);
            backgroundTextColor = getResources().getColor(R.color.darkFaintText);
            themeColor = getResources().getColor(R.color.darkTheme);
            themeTextColor = getResources().getColor(R.color.darkThemeText);
            inputFieldColor = getResources().getColor(R.color.darkGreen);
            calculatedFieldColor = getResources().getColor(R.color.darkRed);

            menuBackground = getResources().getColor(R.color.darkElementBackground);
            menuDividers = getResources().getColor(R.color.darkMenuDividers);

            dialogBackground = getResources().getColor(R.color.darkDialogBackground);
            dialogText = getResources().getColor(R.color.darkDialogText);
            dialogDividers = getResources().getColor(R.color.darkDialogDivider);
            dialogCheckText = getResources().getColor(R.color.darkDialogCheckText);
            dialogLinkPressed = getResources().getColor(R.color.darkDialogLinkPressed);
            dialogLinkFocused = getResources().getColor(R.color.darkDialogLinkFocused);
            dialogLink = getResources().getColor(R.color.darkDialogLink);

            menuText = getResources().getColor(R.color.darkElementText);
            menuLightText = getResources().getColor(R.color.darkElementSmallText);
            menuPlusMinus = getResources().getColor(R.color.darkElementPlusMinus);
            menuToggleOffColor = getResources().getColor(R.color.darkToggleOffColor);
            cursorColor = getResources().getColor(R.color.darkScreenCursor);

            setColors();
            setMenuColors();
        }
    }

    /**
     * Pushes the menu colours to each settings element by id. The casts to SettingsNumber,
     * SettingsToggle and SettingsColor must match the element types those ids have in the layout,
     * or a ClassCastException follows.
     */
    public void setMenuColors()
    {
        settings.setBackgroundColor(menuBackground);

        settings.getSettingsElement(R.id.language).setTextColor(menuText);
        settings.getSettingsElement(R.id.language).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.rewardedAd).setTextColor(menuText);
        settings.getSettingsElement(R.id.rewardedAd).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.volume).setTextColor(menuText);
        settings.getSettingsElement(R.id.volume).setSmallTextColor(menuLightText);
        ((SettingsNumber)settings.getSettingsElement(R.id.volume)).setPlusMinusColor(menuPlusMinus);
        settings.getSettingsElement(R.id.hapticFeedback).setTextColor(menuText);
        settings.getSettingsElement(R.id.hapticFeedback).setSmallTextColor(menuLightText);
        ((SettingsNumber)settings.getSettingsElement(R.id.hapticFeedback)).setPlusMinusColor(menuPlusMinus);
        settings.getSettingsElement(R.id.dps).setTextColor(menuText);
        settings.getSettingsElement(R.id.dps).setSmallTextColor(menuLightText);
        ((SettingsNumber)settings.getSettingsElement(R.id.dps)).setPlusMinusColor(menuPlusMinus);
        settings.getSettingsElement(R.id.textSize).setTextColor(menuText);
        settings.getSettingsElement(R.id.textSize).setSmallTextColor(menuLightText);
        ((SettingsNumber)settings.getSettingsElement(R.id.textSize)).setPlusMinusColor(menuPlusMinus);
        settings.getSettingsElement(R.id.roundingMethod).setTextColor(menuText);
        settings.getSettingsElement(R.id.roundingMethod).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.decimalMarker).setTextColor(menuText);
        settings.getSettingsElement(R.id.decimalMarker).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.thouSep).setTextColor(menuText);
        settings.getSettingsElement(R.id.thouSep).setToggleColor(themeColor);
        ((SettingsToggle)settings.getSettingsElement(R.id.thouSep)).setToggleOffColor(menuToggleOffColor);
        settings.getSettingsElement(R.id.thouSepType).setTextColor(menuText);
        settings.getSettingsElement(R.id.thouSepType).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.backgroundRemove).setTextColor(menuText);
        settings.getSettingsElement(R.id.backgroundRemove).setToggleColor(themeColor);
        ((SettingsToggle)settings.getSettingsElement(R.id.backgroundRemove)).setToggleOffColor(menuToggleOffColor);
        settings.getSettingsElement(R.id.scrollbarButton).setTextColor(menuText);
        settings.getSettingsElement(R.id.scrollbarButton).setToggleColor(themeColor);
        ((SettingsToggle)settings.getSettingsElement(R.id.scrollbarButton)).setToggleOffColor(menuToggleOffColor);
        settings.getSettingsElement(R.id.themeColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.themeColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.themeTextColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.themeTextColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.backgroundColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.backgroundColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.buttonTextColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.buttonTextColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.cursorColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.cursorColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.backgroundTextColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.backgroundTextColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.fieldLinesColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.fieldLinesColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.inputFieldColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.inputFieldColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.calculatedFieldColor).setTextColor(menuText);
        ((SettingsColor)settings.getSettingsElement(R.id.calculatedFieldColor)).setBlockBackPaint(menuBackground);
        settings.getSettingsElement(R.id.resetLight).setTextColor(menuText);
        settings.getSettingsElement(R.id.resetDark).setTextColor(menuText);

        GradientDrawable dividerdrawable1 = new GradientDrawable();
        dividerdrawable1.setShape(GradientDrawable.RECTANGLE);
        dividerdrawable1.setColor(menuDividers);
        dividerdrawable1.setSize(1000, getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        ((LinearLayout)findViewById(R.id.elementsHolder)).setDividerDrawable(dividerdrawable1);

        settings.getSettingsElement(R.id.alsoAvailableLabel).setTextColor(menuText);
        settings.getSettingsElement(R.id.alsoAvailableLabel).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.adFreeLink).setTextColor(menuText);
        settings.getSettingsElement(R.id.adFreeLink).setSmallTextColor(menuLightText);
        settings.getSettingsElement(R.id.sciCalcLink).setTextColor(menuText);
        settings.getSettingsElement(R.id.sciCalcLink).setSmallTextColor(menuLightText);
        rewardButton.setTextColor(menuText);
            rewardButton.setSmallTextColor(menuLightText);

    }

    /**
     * Sets rewarded and rewardTime only when the reward is earned. The banner is hidden later,
     * when the ad is dismissed, in setRewardedHandler(), and onPause() saves both values.
     */
    public void launchRewardVideo()
    {
        if(rewardedAd != null)
        {
            rewardedAd.show(this, new OnUserEarnedRewardListener()
                {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem)
                    {
                        rewarded = true;
                        rewardTime = System.currentTimeMillis();
                    }
                });
        }
    }
    
    public void rewardEarned()
    {
        mAdView.setVisibility(View.GONE);
    }

    /**
     * Settings elements ask for the drawer to be held open and then release it; the lock applies
     * only to settingsDrawer.
     */
    @Override
    public void onScrollLockChange(boolean locked)
    {
        if(locked)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, settingsDrawer);
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, settingsDrawer);
    }

    /**
     * Shown when a value or percentage would need a division by zero.
     */
    final static String INF = "\u221e";
    
    /**
     * Group separators that setSpacer() inserts; point is the dp key label for POINT.
     */
    final static String num_space = "\u2009";
    final static String num_point = "\ue922";
    final static String num_comma = "\ue921";
    final static String point = "\u00B7";

    /**
     * Reapplies every colour. The status bar uses the theme colour at 80% HSV brightness. The
     * contextual bar's icons are tinted with the theme text colour using SRC_IN, which keeps each
     * icon's shape and replaces its colour.
     */
    public void setColors()
    {
        float[] hsv = new float[3];
        Color.colorToHSV(themeColor, hsv);
        hsv[2] *= 0.8f;
        
        initialBox.setCursorColor(cursorColor);
        percentBox.setCursorColor(cursorColor);
        changeBox.setCursorColor(cursorColor);
        finalBox.setCursorColor(cursorColor);
         
        drawerLayout.setStatusBarBackgroundColor(Color.HSVToColor( hsv ));
        if(settings.titleView != null)
            settings.titleView.setMenuTitle(themeColor, themeTextColor);
        
        settings.getSettingsElement(R.id.thouSep).setToggleColor(themeColor);
        settings.getSettingsElement(R.id.backgroundRemove).setToggleColor(themeColor);
        settings.getSettingsElement(R.id.themeColor).setValueColor(themeColor);
        settings.getSettingsElement(R.id.themeTextColor).setValueColor(themeTextColor);
        settings.getSettingsElement(R.id.backgroundColor).setValueColor(backgroundColor);
        settings.getSettingsElement(R.id.buttonTextColor).setValueColor(buttonTextColor);
        settings.getSettingsElement(R.id.cursorColor).setValueColor(cursorColor);
        settings.getSettingsElement(R.id.backgroundTextColor).setValueColor(backgroundTextColor);
        settings.getSettingsElement(R.id.fieldLinesColor).setValueColor(fieldOutlinesColor);
        settings.getSettingsElement(R.id.inputFieldColor).setValueColor(inputFieldColor);
        settings.getSettingsElement(R.id.calculatedFieldColor).setValueColor(calculatedFieldColor);
        settings.getSettingsElement(R.id.scrollbarButton).setToggleColor(themeColor);
        
        incDecBox.setTextColor(themeTextColor);
        topLevel.setBackgroundColor(backgroundColor);
        button0.setTextColor(buttonTextColor);
        button1.setTextColor(buttonTextColor);
        button2.setTextColor(buttonTextColor);
        button3.setTextColor(buttonTextColor);
        button4.setTextColor(buttonTextColor);
        button5.setTextColor(buttonTextColor);
        button6.setTextColor(buttonTextColor);
        button7.setTextColor(buttonTextColor);
        button8.setTextColor(buttonTextColor);
        button9.setTextColor(buttonTextColor);
        buttonAC.setTextColor(buttonTextColor);
        buttonDEL.setTextColor(buttonTextColor);
        buttonRET.setTextColor(buttonTextColor);
        buttonLEFT.setTextColor(buttonTextColor);
        buttonRIGHT.setTextColor(buttonTextColor);
        buttonDP.setTextColor(buttonTextColor);
        
        findViewById(R.id.outline_bar_1).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_2).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_3).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_4).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_5).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_6).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_7).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_8).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_9).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_10).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_11).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_12).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_13).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_14).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_15).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_16).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_17).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_18).setBackgroundColor(fieldOutlinesColor);
        findViewById(R.id.outline_bar_20).setBackgroundColor(fieldOutlinesColor);

        initialBackground.setTextColor(backgroundTextColor);
        finalBackground.setTextColor(backgroundTextColor);
        percentBackground.setTextColor(backgroundTextColor);
        changeBackgroud.setTextColor(backgroundTextColor);
        
        initialBox.setTextColor(buttonTextColor);
        finalBox.setTextColor(buttonTextColor);
        percentBox.setTextColor(buttonTextColor);
        changeBox.setTextColor(buttonTextColor);
        
        setFieldIndicators();

        ((TextView)findViewById(R.id.settings_button)).setTextColor(themeTextColor);

        findViewById(R.id.action_bar).setBackgroundColor(themeColor);

        actionBar.setBackgroundColor(themeColor);
        Drawable actionBarNavIcon = actionBar.getNavigationIcon();
        if (actionBarNavIcon != null)
            actionBarNavIcon.setColorFilter(themeTextColor, PorterDuff.Mode.SRC_IN);
        actionBar.getMenu().findItem(R.id.selecAll).getIcon().setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                themeTextColor, BlendModeCompat.SRC_IN));
        actionBar.getMenu().findItem(R.id.cut).getIcon().setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                themeTextColor, BlendModeCompat.SRC_IN));
        actionBar.getMenu().findItem(R.id.copy).getIcon().setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                themeTextColor, BlendModeCompat.SRC_IN));
        actionBar.getMenu().findItem(R.id.paste).getIcon().setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                themeTextColor, BlendModeCompat.SRC_IN));

        if(mAdView != null)
            mAdView.setBackgroundColor(themeColor);
    }

    /**
     * Colours four indicators by the current pair. forwardBox, fromPercentageBox, fromChangeBox
     * and reverseBox take the input colour while initial value, percentage, absolute change and
     * final value are inputs, and the calculated colour otherwise.
     */
    public void setFieldIndicators()
    {
        int sum = selectedBox+previousBox;
        switch(sum)
        {
            case INITIALBOX+PERCENTBOX:
                forwardBox.setBackgroundColor(inputFieldColor);
                fromPercentageBox.setBackgroundColor(inputFieldColor);
                fromChangeBox.setBackgroundColor(calculatedFieldColor);
                reverseBox.setBackgroundColor(calculatedFieldColor);
                break;
            case INITIALBOX+CHANGEBOX:
                forwardBox.setBackgroundColor(inputFieldColor);
                fromPercentageBox.setBackgroundColor(calculatedFieldColor);
                fromChangeBox.setBackgroundColor(inputFieldColor);
                reverseBox.setBackgroundColor(calculatedFieldColor);
                break;
            case FINALBOX+PERCENTBOX:
                forwardBox.setBackgroundColor(calculatedFieldColor);
                fromPercentageBox.setBackgroundColor(inputFieldColor);
                fromChangeBox.setBackgroundColor(calculatedFieldColor);
                reverseBox.setBackgroundColor(inputFieldColor);
                break;
            case CHANGEBOX+FINALBOX:
                forwardBox.setBackgroundColor(calculatedFieldColor);
                fromPercentageBox.setBackgroundColor(calculatedFieldColor);
                fromChangeBox.setBackgroundColor(inputFieldColor);
                reverseBox.setBackgroundColor(inputFieldColor);
                break;
            case INITIALBOX+FINALBOX:
                forwardBox.setBackgroundColor(inputFieldColor);
                fromPercentageBox.setBackgroundColor(calculatedFieldColor);
                fromChangeBox.setBackgroundColor(calculatedFieldColor);
                reverseBox.setBackgroundColor(inputFieldColor);
                break;
        }
    }

    /**
     * Back first ends a selection, then closes the drawer, and only after that leaves the
     * activity.
     */
    @Override
    public void onBackPressed()
    {
        if(isEditing())
            clearEditing();
        else if(drawerLayout.isDrawerOpen(settingsDrawer))
            drawerLayout.closeDrawer(settingsDrawer);
        else
            super.onBackPressed();
    }
    
    /**
     * Ends the selection in the selected field and hides the contextual bar.
     */
    public void clearEditing()
    {
        switch(selectedBox)
        {
            case INITIALBOX:
                initialBox.clearEditing();
                break;
            case PERCENTBOX:
                percentBox.clearEditing();
                break;
            case CHANGEBOX:
                changeBox.clearEditing();
                break;
            case FINALBOX:
                finalBox.clearEditing();
                break;
        }
        showContextualAction(false);
    }
    
    public void setAllSpacers()
    {
        // The selected field is left to setSpacer(), which keeps its cursor on the same digit.
        if(selectedBox != INITIALBOX) initialVal = setSpacer(initialVal);
        if(selectedBox != PERCENTBOX) percent = setSpacer(percent);
        if(selectedBox != CHANGEBOX) change = setSpacer(change);
        if(selectedBox != FINALBOX) finalVal = setSpacer(finalVal);
        // Writing all four texts keeps the Screens in step; setScreen() regroups the selected
        // field afterwards.
        initialBox.setText(initialVal);
        percentBox.setText(percent);
        changeBox.setText(change);
        finalBox.setText(finalVal);
    }
    
    /**
     * Picks one label size for all four fields. It starts from initialBox's text size divided by
     * 3.5 and converted to sp, and lowers it to whatever TextSize.textSizeForWidth() returns for
     * the percentage and absolute change labels at 90% of their width.
     */
    public void setBackgroundTextSizes()
    {
        float targetSize = initialBox.getTextSize()/3.5f/scaledDensity;
        Paint p = new Paint();
        p.set(percentBackground.getPaint());
        float textSize = TextSize.textSizeForWidth(percentBackground.getText().toString(), p, percentBackground.getWidth()*.9f)/scaledDensity;
        targetSize = Math.min(targetSize, textSize);
        p.set(changeBackgroud.getPaint());
        textSize = TextSize.textSizeForWidth(changeBackgroud.getText().toString(), p, changeBackgroud.getWidth()*.9f)/scaledDensity;
        targetSize = Math.min(targetSize, textSize);
        initialBackground.setTextSize(targetSize);
        percentBackground.setTextSize(targetSize);
        changeBackgroud.setTextSize(targetSize);
        finalBackground.setTextSize(targetSize);
    }
    
    /**
     * Sets D-pad neighbours separately for left-to-right and right-to-left layouts. A frame whose
     * right neighbour is itself keeps focus when right is pressed.
     */
    public void setFocusDirections()
    {
        if(topLevel.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
        {
            incDecBox.setNextFocusLeftId(R.id.settings_button);
            
            initialFrame.setNextFocusUpId(R.id.settings_button);
            initialFrame.setNextFocusRightId(initialFrame.getId());
            initialFrame.setNextFocusDownId(percentFrame.getId());
            
            changeFrame.setNextFocusRightId(changeFrame.getId());
            
            finalFrame.setNextFocusRightId(finalFrame.getId());
            finalFrame.setNextFocusUpId(changeFrame.getId());
            finalFrame.setNextFocusDownId(button7.getId());
        } 
        else //RTL
        {
            findViewById(R.id.settings_button).setNextFocusLeftId(incDecBox.getId());
            
            initialFrame.setNextFocusUpId(R.id.settings_button);
            initialFrame.setNextFocusRightId(initialFrame.getId());
            initialFrame.setNextFocusDownId(changeFrame.getId());
            
            changeFrame.setNextFocusRightId(changeFrame.getId());
            
            finalFrame.setNextFocusRightId(finalFrame.getId());
            finalFrame.setNextFocusUpId(percentFrame.getId());
            finalFrame.setNextFocusDownId(buttonDEL.getId());
        }
    }
    
    /**
     * Key handler for the four field frames. A key that is not a plain focus move, pressed on a
     * frame other than the selected field, first selects that field with the cursor at its end;
     * Enter stops there so it does not also swap the inputs. Digits are inserted, both '.' and ','
     * insert the current marker, and other keys map to editing actions. Unhandled keys return
     * false, so focus navigation still works.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent)
    {
        if(isNotFocusKey(keyEvent) && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(v.getId() == R.id.initialFrame && selectedBox != INITIALBOX)
            {
                onCursorChanged(initialVal.length(), initialVal.length(), R.id.initialvaluebox, true);
                scrollToEndOnChange(initialBox, initialScroller);
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                    return true;
            }
            if(v.getId() == R.id.percentFrame && selectedBox != PERCENTBOX)
            {
                onCursorChanged(percent.length(), percent.length(), R.id.percentagevaluebox, true);
                scrollToEndOnChange(percentBox, percentScroller);
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                    return true;
            }
            if(v.getId() == R.id.changeFrame && selectedBox != CHANGEBOX)
            {
                onCursorChanged(change.length(), change.length(), R.id.changevaluebox, true);
                scrollToEndOnChange(changeBox, changeScroller);
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                    return true;
            }
            if(v.getId() == R.id.finalFrame && selectedBox != FINALBOX)
            {
                onCursorChanged(finalVal.length(), finalVal.length(), R.id.finalvaluebox, true);
                scrollToEndOnChange(finalBox, finalScroller);
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                    return true;
            }
            int uChar = keyEvent.getUnicodeChar();
            // Keys that produce a character take the typing path, except Enter and A, C, V and X,
            // which are left for the Ctrl shortcuts below. A plain a, c, v or x then returns
            // false.
            if(uChar != 0 && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                && keyCode != KeyEvent.KEYCODE_ENTER
                && keyCode != KeyEvent.KEYCODE_A && keyCode != KeyEvent.KEYCODE_C
                && keyCode != KeyEvent.KEYCODE_V && keyCode != KeyEvent.KEYCODE_X)
            {
                // toChars() returns 1 for a character in the Basic Multilingual Plane. Any
                // character other than a digit or marker falls through to the final return false.
                if(Character.toChars(uChar, insertChars, 0) == 1)
                {
                    char c = insertChars[0];
                    String cs = String.valueOf(c);
                    switch(c)
                    {
                        case ',':
                        case '.':
                            ButtonClick.playSound();
                            if(decimalMarker == POINT)
                                insertValue(".");
                            else
                                insertValue(",");
                            return true;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            ButtonClick.playSound();
                            insertValue(cs);
                            return true;
                    }
                }
            }
            else
            {
                switch(keyCode)
                {
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if(keyEvent.hasNoModifiers())
                        {
                            enterPress(null);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_A:
                        if(keyEvent.hasModifiers(KeyEvent.META_CTRL_ON))
                        {
                            selectionFromKeyboard(keyCode);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_C:
                        if(keyEvent.hasModifiers(KeyEvent.META_CTRL_ON))
                        {
                            copy();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_V:
                        if(keyEvent.hasModifiers(KeyEvent.META_CTRL_ON))
                        {
                            paste();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_X:
                        if(keyEvent.hasModifiers(KeyEvent.META_CTRL_ON))
                        {
                            cut();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DEL:
                        if (keyEvent.hasNoModifiers())
                        {
                            delPress();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (keyEvent.hasNoModifiers())
                        {
                            leftPress();
                            return true;
                        }
                        if (keyEvent.hasModifiers(KeyEvent.META_SHIFT_ON))
                        {
                            selectionFromKeyboard(keyCode);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (keyEvent.hasNoModifiers())
                        {
                            rightPress();
                            return true;
                        }
                        if (keyEvent.hasModifiers(KeyEvent.META_SHIFT_ON))
                        {
                            selectionFromKeyboard(keyCode);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Shift with up or down extends the selection; isNotFocusKey() has already
                        // let through only the shifted forms of these keys.
                        if (keyEvent.hasModifiers(KeyEvent.META_SHIFT_ON))
                        {
                            selectionFromKeyboard(keyCode);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_CUT:
                        cut();
                        return true;
                    case KeyEvent.KEYCODE_COPY:
                        copy();
                        return true;
                    case KeyEvent.KEYCODE_PASTE:
                        paste();
                        return true;
                    // Forward delete and Clear act like the AC key and empty all four fields.
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                    case KeyEvent.KEYCODE_CLEAR:
                        if (keyEvent.hasNoModifiers())
                        {
                            acPress(null);
                            return true;
                        }
                        return false;
                }
            }
        }
        return false;
    }

    public void selectionFromKeyboard(int keyCode)
    {
        switch(selectedBox)
        {
            case INITIALBOX:
                initialBox.setSelectionFromKeyboard(keyCode);
                break;
            case PERCENTBOX:
                percentBox.setSelectionFromKeyboard(keyCode);
                break;
            case CHANGEBOX:
                changeBox.setSelectionFromKeyboard(keyCode);
                break;
            case FINALBOX:
                finalBox.setSelectionFromKeyboard(keyCode);
                break;
        }
    }

    /**
     * Decides whether a key is an editing key or a focus move. Up, down and tab count as editing
     * keys only with Shift, and numpad 2 and 8 only with Num Lock on. Every other key counts as an
     * editing key.
     */
    public boolean isNotFocusKey(KeyEvent keyEvent)
    {
        int keyCode = keyEvent.getKeyCode();
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_TAB:
                return keyEvent.hasModifiers(KeyEvent.META_SHIFT_ON);
            case KeyEvent.KEYCODE_NUMPAD_2:
            case KeyEvent.KEYCODE_NUMPAD_8:
                return keyEvent.isNumLockOn();
            default:
                return true;
        }
    }

    /**
     * A touch shows the contextual bar with a fade-in and locks the drawer closed, so swipes do
     * not open settings while editing. Anything else fades the bar out, hides it when the fade
     * ends and unlocks the drawer. Clearing the listener on fade-in drops any hide listener left
     * from an earlier fade-out.
     */
    public void showContextualAction(boolean fromTouch)
    {
        if(fromTouch)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, settingsDrawer);
            if(actionBar.getVisibility() != View.VISIBLE)
            {
                actionBar.setAlpha(0f);
                actionBar.setVisibility(View.VISIBLE);
                actionBar.animate()
                    .alpha(1f)
                    .setDuration(fadeAnimationTime)
                    .setListener(null);
            }
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, settingsDrawer);
            if(actionBar.getVisibility() == View.VISIBLE)
            {
                actionBar.animate()
                    .alpha(0f)
                    .setDuration(fadeAnimationTime)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation) 
                        {
                            actionBar.setVisibility(View.GONE);
                        }
                    });
            }
        }
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        final int itemId = item.getItemId();
        if(itemId == R.id.selecAll)
        {
            ButtonClick.playSound();
            selectAll();
            return true;
        }

        if(itemId == R.id.cut)
        {
            ButtonClick.playSound();
            cut();
            return true;
        }

        if(itemId == R.id.copy)
        {
            ButtonClick.playSound();
            copy();
            return true;
        }

        if(itemId == R.id.paste)
        {
            ButtonClick.playSound();
            paste();
            return true;
        }
        return false;
    }

    /**
     * Selects the whole field only while its Screen is in editing mode; otherwise nothing changes.
     */
    public void selectAll()
    {
        String val = null;
        Screen box = null;
        switch(selectedBox)
        {
            case INITIALBOX:
                val = initialVal;
                box = initialBox;
                break;
            case PERCENTBOX:
                val = percent;
                box = percentBox;
                break;
            case CHANGEBOX:
                val = change;
                box = changeBox;
                break;
            case FINALBOX:
                val = finalVal;
                box = finalBox;
                break;
        }
        if(val != null && box != null && box.editing)
        {
            cursorStart = 0;
            cursorEnd = val.length();
            box.setCursorSelection(cursorStart, cursorEnd);
        }
    }
    
    /**
     * Returns the whole text of the selected field; cut() and copy() take the selection out of it.
     */
    public String getSelectedText()
    {
        switch(selectedBox)
        {
            case INITIALBOX:
                 return initialVal;
            case PERCENTBOX:
                return percent;
            case CHANGEBOX:
                return change;
            case FINALBOX:
                return finalVal;
        }
        return null;
    }
    
    /**
     * Replaces the selected field's text, collapses the cursor to newSelectionStart, then
     * recalculates and redraws.
     */
    public void setSelectedText(String val, int newSelectionStart)
    {
        switch(selectedBox)
        {
            case INITIALBOX:
                initialVal = val;
                break;
            case PERCENTBOX:
                percent = val;
                break;
            case CHANGEBOX:
                change = val;
                break;
            case FINALBOX:
                finalVal = val;
                break;
        }
        cursorStart = newSelectionStart;
        cursorEnd = newSelectionStart;
        calculate();
        setScreen(true);
    }
    
    /**
     * Removes every spacer, stepping the index back after each removal so that consecutive spacers
     * are all caught.
     */
    public String removeSpacers(String str)
    {
        for(int i = 0; i < str.length(); i++)
        {
            if (isSpacer(str.substring(i, i+1)))
            {
                str = str.substring(0, i)+str.substring(i+1);
                i--;
            }
        }
        return str;
    }

    /**
     * Removes the selection and puts its text on the clipboard without separators. With no
     * selection, the field keeps its text and is only redrawn.
     */
    public void cut()
    {
        int selectionStart = cursorStart;
        int selectionEnd = cursorEnd;
        String original = getSelectedText();
        if(selectionStart != selectionEnd)
        {
            String newText = original.substring(0, selectionStart)+original.substring(selectionEnd);
            setSelectedText(newText, selectionStart);
        }
        else
        {
            setScreen(true);
        }
        Clipboard.setClip(removeSpacers(original.substring(selectionStart, selectionEnd)), this);
    }

    /**
     * Puts the selected text on the clipboard without separators and redraws, which also hides the
     * contextual bar.
     */
    public void copy()
    {
        int selectionStart = cursorStart;
        int selectionEnd = cursorEnd;
        String original = getSelectedText().substring(selectionStart, selectionEnd);
        setScreen(true);
        Clipboard.setClip(removeSpacers(original), this);
    }

    /**
     * Cleans the clipboard text down to digits and at most one decimal marker before inserting it,
     * so no letters or separators enter a field this way.
     */
    public void paste()
    {
        String paste = validatePasteText(Clipboard.getClip(this));
        insertValue(paste);
    }
    
    /**
     * Everything but digits, ',' and '.' is removed, then the markers are counted from the right.
     * If the rightmost marker is the only one of its kind and the other kind also appears, only
     * the rightmost is kept: "1.234.567,89" becomes "1234567,89". A lone marker stays, unless the
     * setting is POINT, the marker is a comma and couldBeThousandMarker() agrees: "1,234" becomes
     * "1234". Any other mix loses all markers: "1,234,567" becomes "1234567".
     */
    private String validatePasteText(String pasteText)
    {
        for(int i = pasteText.length()-1; i >= 0; i--)
        {
            String nowString = pasteText.substring(i, i+1);
            if(isInvalidCharacter(nowString))
                pasteText = pasteText.substring(0, i)+pasteText.substring(i+1);
        }
        boolean keepComma = false;
        boolean keepPoint = false;
        int commaCount = 0;
        int pointCount = 0;
        for(int i = pasteText.length()-1; i >= 0; i--)
        {
            if(pasteText.charAt(i) == ',')
            {
                commaCount++;
                if(commaCount == 1 && pointCount == 0)
                    keepComma = true;
            }
            if(pasteText.charAt(i) == '.')
            {
                pointCount++;
                if(pointCount == 1 && commaCount == 0)
                    keepPoint = true;
            }
        } 
        if(pointCount > 0 || commaCount > 0)
        {
            if((keepPoint && pointCount == 1 && commaCount > 0) || 
               (keepComma && commaCount == 1 && pointCount > 0))
                pasteText = keepFirstDecimalMarker(pasteText);
            else if((pointCount == 1 && commaCount == 0) || (commaCount == 1 && pointCount == 0))
            {
                if(decimalMarker == POINT && commaCount == 1 && couldBeThousandMarker(pasteText))
                    pasteText = removeAllDecimalMarkers(pasteText);
            }
            else
                pasteText = removeAllDecimalMarkers(pasteText);
        }
        return pasteText;
    }
    
    /**
     * True when the last marker has a non-zero multiple of three characters after it and is not
     * the first character. "1,234" has 3 after it and gives true; "12,5" has 1 and gives false;
     * ",123" gives false because the marker comes first.
     */
    private boolean couldBeThousandMarker(String pasteText)
    {
        int last = pasteText.length()-1;
        int i;
        for(i = pasteText.length()-1; i >= 0; i--)
        {
            if(pasteText.charAt(i) == ',' || pasteText.charAt(i) == '.')
                break;
        }
        if(i == -1)
            return false;
        int count = last - i;
        return (count % 3 == 0) && (count != 0) && (count != pasteText.length()-1);
    }
    
    /**
     * Removes every '.' and ','. Scanning from the end keeps the indexes still to be checked valid
     * after each removal.
     */
    private String removeAllDecimalMarkers(String pasteText)
    {
        for(int i = pasteText.length()-1; i >= 0; i--)
        {
            if(pasteText.charAt(i) == ',' || pasteText.charAt(i) == '.')
                pasteText = pasteText.substring(0, i)+pasteText.substring(i+1);
        }
        return pasteText;
    }
    
    /**
     * Keeps only the rightmost marker: the scan runs from the end, keeps the first marker it meets
     * and removes every one to its left.
     */
    private String keepFirstDecimalMarker(String pasteText)
    {
        boolean marker = false;
        for(int i = pasteText.length()-1; i >= 0; i--)
        {
            if(pasteText.charAt(i) == ',' || pasteText.charAt(i) == '.')
            {
                if(marker)
                    pasteText = pasteText.substring(0, i)+pasteText.substring(i+1);
                else
                    marker = true;
            }
        }
        return pasteText;
    }
    
    /**
     * Any single character other than a digit, ',' or '.' counts as invalid.
     */
    private boolean isInvalidCharacter(String myComp)
    {
        if(myComp.equals("0") || myComp.equals("1") || myComp.equals("2") || myComp.equals("3") || 
           myComp.equals("4") || myComp.equals("5") || myComp.equals("6") || myComp.equals("7") ||
           myComp.equals("8") || myComp.equals("9") || myComp.equals(",") || myComp.equals("."))
            return false;
        return true;
    }

    /**
     * False when no field matches selectedBox.
     */
    public boolean isEditing()
    {
        switch(selectedBox)
        {
            case INITIALBOX:
                return initialBox.editing;
            case PERCENTBOX:
                return percentBox.editing;
            case CHANGEBOX:
                return changeBox.editing;
            case FINALBOX:
                return finalBox.editing;
        }
        return false;
    }
    
    /**
     * Requests the consent status until one request succeeds. A known status, or the answer
     * to the dialog an unknown one opens, sets consentUpdated, which gates all ad loading. MobileAds is initialised once per process
     * because initialized is static; later successes only load ads.
     */
    public void getConsent()
    {
        // While no reward is active, the button shows the initialising text until the request
        // answers.
        if(!rewarded)
        {
            rewardButtonText = CalculatorTexts.getInstance().getString(R.string.initialising);
            rewardButton.setSmallButtonText(rewardButtonText);
            vidStatus = INIT;
        }
        
        Context context=this;
        String publisherId = "pub-0000000000000000";
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]
            {publisherId}, new ConsentInfoUpdateListener()
            {
                // Only the first success acts; while consentUpdated stays set, later answers, such
                // as one from an overlapping retry, are ignored. Each branch that starts ads
                // either initialises MobileAds or loads all three ad kinds.
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus)
                {
                    // User's consent status successfully updated.
                    if(!consentUpdated)
                    {
                        consentUpdated = true;
                        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
                        {
                            if(!isDestroyed)
                            {
                                consentChange.setVisibility(View.VISIBLE);
                                consentSpace.setVisibility(View.VISIBLE);
                            }
                            switch(consentStatus)
                            {
                                case PERSONALIZED:
                                    personalized = true;
                                    if(!initialized)
                                        initializeAds();
                                    else
                                    {
                                        loadAd();
                                        loadIntAd();
                                        loadRewardedAd();
                                    }
                                    break;
                                case NON_PERSONALIZED:
                                    personalized = false;
                                    if(!initialized)
                                        initializeAds();
                                    else
                                    {
                                        loadAd();
                                        loadIntAd();
                                        loadRewardedAd();
                                    }
                                    break; 
                                // consentUpdated is reset so that ads stay blocked until the
                                // dialog's choice sets it again.
                                case UNKNOWN:
                                    consentUpdated = false;
                                    showConsent();
                            }
                        }
                        else
                        {
                            // Outside the EEA, ads are requested personalised without showing the
                            // dialog.
                            personalized = true;
                            if(!initialized)
                                initializeAds();
                            else
                            {
                                loadAd();
                                loadIntAd();
                                loadRewardedAd();
                            }
                        }
                    }
                }

                // Retries in 5 s only while the activity is in front and shows the network-error
                // text unless a reward is active. While paused no retry is queued, and onResume()
                // restarts the request.
                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                    if(!isPaused)
                    {
                        consentHandler.postDelayed(consentRunnable, 5000);
                        if(!rewarded)
                        {
                            vidStatus = INIT_NETWORK_ERROR;
                            rewardButtonText = CalculatorTexts.getInstance().getString(R.string.initial_network_error);
                            rewardButton.setSmallButtonText(rewardButtonText);
                        }
                    }
                }
            });
    }
    
    public void adConsentChange(View view)
    {
        ButtonClick.playSound();
        showConsent();
    }
    
    public void privacyPolicyShow(View view)
    {
        ButtonClick.playSound();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_statement))));
    }
    
    public void showConsent()
    {
        // The dialog is not shown while the activity is paused, nor twice.
        if(!isPaused && getSupportFragmentManager().findFragmentByTag("tagconsentfrag") == null)
        {
            ConsentDialogFragment dialogFrag = new ConsentDialogFragment();
            dialogFrag.setConsentListener( new ConsentDialogFragment.ConsentListener()
                {
                    @Override
                    public void setPersonalised()
                    {
                        // Each choice stores the consent status, marks consent as known and drops
                        // any loaded rewarded ad, so the next ad is requested with the matching
                        // request type.
                        consentUpdated = true;
                        ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                        personalized = true;
                        rewardButton.setEnabled(false);
                        rewardedAd = null;
                        if(!initialized)
                            initializeAds();
                        else
                        {
                            loadAd();
                            loadIntAd();
                            loadRewardedAd();
                        }
                    }
                    @Override
                    public void setUnpersonalised()
                    {
                        consentUpdated = true;
                        ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        personalized = false;
                        rewardButton.setEnabled(false);
                        rewardedAd = null;
                        if(!initialized)
                            initializeAds();
                        else
                        {
                            loadAd();
                            loadIntAd();
                            loadRewardedAd();
                        }
                    }
                    @Override
                    public void setAdFree()
                    {
                        // Opens the ad-free listing, with the same fallback as in onButtonPress(),
                        // and finishes this activity.
                        try
                        {
                            Intent appIntent = new Intent(Intent.ACTION_VIEW);
                            appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.percentagecalculatoradfree"));
                            appIntent.setPackage("com.android.vending");
                            startActivity(appIntent);
                        }
                        catch(Exception e)
                        {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.percentagecalculatoradfree"));
                            startActivity(webIntent);
                        }
                        finish();
                    }

                });
            dialogFrag.show(getSupportFragmentManager(), "tagconsentfrag");
        } 
    }
    
    /**
     * Loads a banner only after consent and while no reward is active; the request type follows
     * personalized.
     */
    public void loadAd()
    {
        if(consentUpdated && !rewarded)
        {
            if(personalized)
                mAdView.loadAd(adRequest);
            else
                mAdView.loadAd(adRequestUnPersonalized);
        }
    }
    
    /**
     * Loads an interstitial only after consent, while none is held and while interBlock is clear;
     * the timer lifts interBlock once INTER_DELAY has passed. A failure sets intAdFailed and
     * retries after 30 s for no-fill or after 1 s otherwise.
     */
    public void loadIntAd()
    {
        if(consentUpdated && mInterstitialAd == null && !interBlock)
        {
            InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {
                    mInterstitialAd = interstitialAd;
                    setIntAdHandler();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error)
                {
                    mInterstitialAd = null;
                    intAdFailed = true;
                    if(error.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                        intAdHandler.postDelayed(intAdRunnable, NO_FILL_DELAY);
                    else
                        intAdHandler.postDelayed(intAdRunnable, 1000);
                }
            };
            if(personalized)
                InterstitialAd.load(this, interId, adRequest, loadCallback);
            else
                InterstitialAd.load(this, interId, adRequestUnPersonalized, loadCallback);
        }
    }
    
    /**
     * Must run right after a load, since it reads mInterstitialAd. Showing the ad uses it up and
     * starts a new INTER_DELAY wait through interTime and interBlock. Dismissing it sets
     * interClosed, so the next onResume() shows InterMessage.
     */
    public void setIntAdHandler()
    {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    mInterstitialAd = null;
                    interClosed = true;
                }
                @Override
                public void onAdShowedFullScreenContent()
                {
                    mInterstitialAd = null;
                    interTime = System.currentTimeMillis();
                    interBlock = true;
                }
            });
    }
    
    /**
     * Loads one rewarded ad when consent is known, none is held and no reward is active, showing a
     * loading text meanwhile. Success enables the button. Failure stamps resetTime and sets
     * NO_ADD, NETWORK_ERROR or ERROR; the timer counts that wait down before calling this method
     * again.
     */
    public void loadRewardedAd()
    {
        if(consentUpdated && rewardedAd == null && !rewarded)
        {
            vidStatus = VIDEO_LOADING;
            rewardButtonText = CalculatorTexts.getInstance().getString(R.string.loading_video_ad);
            rewardButton.setSmallButtonText(rewardButtonText);

            RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback()
            {
                @Override
                public void onAdLoaded(RewardedAd ad)
                {
                    rewardedAd = ad;
                    setRewardedHandler();
                    if(!rewarded)
                    {
                        rewardButton.setEnabled(true);
                        vidStatus = VIDEO_LOADED;
                        rewardButtonText = CalculatorTexts.getInstance().getString(R.string.ad_loaded);
                        rewardButton.setSmallButtonText(rewardButtonText);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error)
                {
                    rewardedAd = null;
                    int adErrorCode = error.getCode();
                    if (adErrorCode == AdRequest.ERROR_CODE_NO_FILL)
                    {
                        resetTime = System.currentTimeMillis();
                        vidStatus = NO_ADD;
                    }
                    else if(adErrorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    {
                        resetTime = System.currentTimeMillis();
                        vidStatus = NETWORK_ERROR;
                    }
                    else
                    {
                        resetTime = System.currentTimeMillis();
                        vidStatus = ERROR;
                    }
                }
            };
            if(personalized)
                RewardedAd.load(this, rewardId, adRequest, rewardedAdLoadCallback);
            else
                RewardedAd.load(this, rewardId, adRequestUnPersonalized, rewardedAdLoadCallback);
        }
    }
    
    /**
     * Showing uses up the ad. On dismissal the button is disabled. An earned reward then hides the
     * banner and starts the BANNER_REMOVED countdown, while no reward loads the next ad at once.
     */
    public void setRewardedHandler()
    {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    rewardedAd = null;
                    rewardButton.setEnabled(false);
                    if(rewarded)
                    {
                        rewardEarned();
                        vidStatus = BANNER_REMOVED;
                    }
                    else
                    {
                        vidStatus = NOTHING;                           
                        loadRewardedAd();
                    }
                }
                @Override
                public void onAdShowedFullScreenContent()
                {
                    rewardedAd = null;
                }
            });
    }
    
    /**
     * Completion sets the static initialized flag, so later consent answers skip initialisation,
     * and then loads all three ad kinds.
     */
    public void initializeAds()
    {
        MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    initialized = true;
                    loadAd();
                    loadIntAd();
                    loadRewardedAd();
                }
            });
    }
    
    /**
     * Last text given to the reward button; the timer compares new text against it to skip
     * unchanged updates.
     */
    String rewardButtonText = "";
    /**
     * Time of the last failed rewarded load; the countdown states measure their wait from it.
     */
    public long resetTime;    
    public int vidStatus = NOTHING;
    /**
     * Set when an interstitial is dismissed and cleared by the next onResume(), which shows
     * InterMessage first.
     */
    boolean interClosed = false;
    
    /**
     * Frame-timed callback, started in onCreate() and cancelled in onDestroy(). Field initialisers
     * run before onCreate(), so the timer exists when the listener is attached.
     */
    TimeAnimator timer = new TimeAnimator();

    /**
     * Retry posted by a failed consent request; it does nothing once consent has been received.
     */
    public class ConsentRunnable implements Runnable
    {
        @Override
        public void run() 
        {
            if(!consentUpdated)
                getConsent();
        }
    }
    
    /**
     * Clears the failure flag before loading, so onResume() does not start a second load for the
     * same failure.
     */
    public class AdRunnable implements Runnable
    {
        @Override
        public void run() 
        {
            adFailed = false;
            loadAd();
        }
    }
    
    /**
     * Same as AdRunnable, for the interstitial.
     */
    public class IntAdRunnable implements Runnable
    {
        @Override
        public void run() 
        {
            intAdFailed = false;
            loadIntAd();
        }
    }
    
    /**
     * Press-and-hold repeat: a touch deletes once, then after 500 ms DeleteRunnable deletes every
     * 100 ms until the finger lifts, the gesture is cancelled, or the finger moves off the key.
     * Pending repeats are removed before posting, so a fresh press never runs two chains.
     * Returning false lets the key's own touch handling still run.
     */
    public class DeleteKeyListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction()) 
            {
                case MotionEvent.ACTION_DOWN:
                    delPress();
                    deleting = true;
                    myHandler.removeCallbacks(deleteRunnable);
                    myHandler.postDelayed(deleteRunnable, 500);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    deleting = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if(Validity.outOfBounds(v, event))
                        deleting = false;
            }
            return false;
        }
    }
    
    /**
     * Deletes again and reschedules itself every 100 ms while deleting stays true; onPause() also
     * removes it.
     */
    public class DeleteRunnable implements Runnable
    {
        @Override
        public void run() 
        {
            if(deleting)
            {
                delPress();
                myHandler.postDelayed(deleteRunnable, 100);
            }
        }
    }
    
    /**
     * Uses the same hold-to-repeat scheme as DeleteKeyListener to move right.
     */
    public class RightKeyListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction()) 
            {
                case MotionEvent.ACTION_DOWN:
                    rightPress();
                    righting = true;
                    myHandler.removeCallbacks(rightRunnable);
                    myHandler.postDelayed(rightRunnable, 500);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    righting = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if(Validity.outOfBounds(v, event))
                        righting = false;
            }
            return false;
        }
    }

    /**
     * Moves right and reschedules itself every 100 ms while righting stays true.
     */
    public class RightRunnable implements Runnable
    {
        @Override
        public void run() 
        {
            if(righting)
            {
                rightPress();
                myHandler.postDelayed(rightRunnable, 100);
            }
        }
    }
    /**
     * Uses the same hold-to-repeat scheme as DeleteKeyListener to move left.
     */
    public class LeftKeyListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction()) 
            {
                case MotionEvent.ACTION_DOWN:
                    leftPress();
                    lefting = true;
                    myHandler.removeCallbacks(leftRunnable);
                    myHandler.postDelayed(leftRunnable, 500);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lefting = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if(Validity.outOfBounds(v, event))
                        lefting = false;
            }
            return false;
        }
    }

    /**
     * Moves left and reschedules itself every 100 ms while lefting stays true.
     */
    public class LeftRunnable implements Runnable
    {
        @Override
        public void run() 
        {
            if(lefting)
            {
                leftPress();
                myHandler.postDelayed(leftRunnable, 100);
            }
        }
    }
    /**
     * Enter on a focused DEL, LEFT or RIGHT key acts like a tap. Returning false leaves the event
     * to the key's default handling.
     */
    public class ReturnPressListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if(v.getId() == R.id.key_delete)
                    delPress();
                if(v.getId() == R.id.key_left)
                    leftPress();
                if(v.getId() == R.id.key_right)
                    rightPress();
            }
            return false;
        }
    }
}
