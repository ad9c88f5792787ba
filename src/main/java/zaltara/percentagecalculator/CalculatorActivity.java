/*
 * Runs a percentage calculator with four fields: a base value, a percentage, the change that
 * percentage makes and the resulting new value. The user types into two of them and Calculate
 * derives the other two. The int modes are distinct bits, so currentMode plus previousMode names
 * the input pair uniquely, and Calculate, updateCellColors and incDec all switch on that sum.
 * On-screen keys, hardware keys, toolbar actions and the clipboard all end in insertText,
 * backspace or a caret move. These edit the active value string and the shared
 * selectionStart/selectionEnd, then call Calculate and RefreshScreens in that order, and
 * RefreshScreens regroups the active string through syncCurrentText before showing it. The same
 * activity also drives the settings drawer, colour-scheme import and export through file picker
 * results, first-run hints and press-and-hold repeat for backspace and the arrows.
 */
package zaltara.percentagecalculator;

import ZendaTix.MyHorizontalScrollView;

import GarteTro.Screen;

import SettingsPackage.Settings;
import SettingsPackage.SettingsItem;

import billing.BillingConnection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.HintBox;
import app.ui.LanguageManager;
import app.ui.NumberUtils;
import app.ui.ThemeColors;
import app.ui.ToastView;

import dialog.ChoiceDialog;
import dialog.ConfirmDialog;

import UtilitiesPackage.Clipboard;
import util.FeedbackUtils;
import zaltara.percentagecalculator.TextSize;
import util.XmlColorDocument;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.w3c.dom.Element;

public class CalculatorActivity extends AdActivity implements SettingsItem.OnItemClickListener, Screen.SelectionListener, View.OnKeyListener, Toolbar.OnMenuItemClickListener, HintBox.HintBoxListener {

	/**
	 * Key spacing in pixels, read from resources in onCreate; it is static, so every instance
	 * shares it and readers see the last value set.
	 */
	static int buttonSpacingPx;

	/**
	 * Each mode is its own bit (1, 2, 4, 8), so the sum of two different modes equals their
	 * bitwise OR and picks one of six pairs uniquely: 3, 5, 6, 9, 10 or 12.
	 */
	final int modeFirst = 1;
	final int modeSecond = 2;
	final int modeThird = 4;
	final int modeFourth = 8;
	/**
	 * The field being edited; together with previousMode it names the two input fields, and
	 * Calculate recomputes the other two. The two modes must differ, or their sum matches no case.
	 */
	int currentMode = modeFirst;
	/**
	 * Starting with first active and second previous makes the first computed pair first plus
	 * second.
	 */
	int previousMode = modeSecond;
	
	/**
	 * Display strings for the four fields, including any grouping characters inserted by
	 * formatDigits; Calculate reads them back through NumberUtils.
	 */
	String firstValue = "";
	String secondValue = "";
	String thirdValue = "";
	String fourthValue = "";
	
	/**
	 * Caret or selection as indexes into the active field's string; insertText and backspace use
	 * them as substring bounds, so they must lie within 0..length, which syncCurrentText keeps by
	 * clamping on every refresh.
	 */
	int selectionStart = 0;
	int selectionEnd = 0;
	
	public Screen firstScreen;
	public Screen secondScreen;
	public Screen thirdScreen;
	public Screen fourthScreen;
	
	public TextView firstLabel;
	public TextView secondLabel;
	public TextView thirdLabel;
	public TextView fourthLabel;
	
	public TextView digit0Button;
	public TextView digit1Button;
	public TextView digit2Button;
	public TextView digit3Button;
	public TextView digit4Button;
	public TextView digit5Button;
	public TextView digit6Button;
	public TextView digit7Button;
	public TextView digit8Button;
	public TextView digit9Button;
	public TextView backspaceButton;
	public TextView clearButton;
	public TextView enterButton;
	public TextView leftButton;
	public TextView rightButton;
	public TextView decimalButton;
	
	public TextView signToggle;
	public TextView plusMinusModeButton;
	  
	public DrawerLayout drawerLayout;
	ViewGroup drawerView;
	public Settings settingsPanel;
	
	LanguageManager resourceHelper;
	ThemeColors colorScheme;
	
	FrameLayout firstFrame;
	FrameLayout secondFrame;
	FrameLayout thirdFrame;
	FrameLayout fourthFrame;
	
	MyHorizontalScrollView firstScroll;
	MyHorizontalScrollView secondScroll;
	MyHorizontalScrollView thirdScroll;
	MyHorizontalScrollView fourthScroll;
	
	TextView cellOne;
	TextView cellTwo;
	TextView cellThree;
	TextView cellFour;
	
	public View rootView;
	public Toolbar toolbar;
	
	// Connection to the store's billing, which the colour scheme save and load check.
	BillingConnection billingConnection = new BillingConnection(this);

	/**
	 * File picker launchers; they are registered in onCreate because the Activity Result API
	 * requires registration before the activity is started.
	 */
	ActivityResultLauncher<Intent> openFileLauncher2;
	ActivityResultLauncher<Intent> saveFileLauncher2;
	
	// Screen and scroll view to scroll to the end after the next layout
	MyHorizontalScrollView pendingScroll;
	Screen pendingScreen;
	
	/**
	 * Main-thread handler that runs the hold-to-repeat runnables below.
	 */
	Handler handler = new Handler();
    /**
     * Set while the matching on-screen key is held; each repeater reposts itself only while its
     * flag stays true.
     */
    boolean backspaceHeld = false;
    boolean rightHeld = false;
    boolean leftHeld = false;
    BackspaceRepeater backspaceRepeater = new BackspaceRepeater();
    LeftRepeater leftRepeater = new LeftRepeater();
    RightRepeater rightRepeater = new RightRepeater();
    
    /**
     * True from the first incDec tap until its fade-in ends, so taps in between are ignored.
     */
    boolean animating = false;
    /**
     * Symbol placed beside the increase or decrease text by updateSignLabel.
     */
    String arrowSymbol = "\u25bc";
    /**
     * Reused output buffer for Character.toChars in onKey; two chars are the most one code point
     * needs.
     */
    char[] charBuffer = new char[2];
    
    /**
     * Duration of the toolbar fade in setToolbarVisible.
     */
    public final int animationDurationMs = 200;
    
    /**
     * Last drawer slide offset, kept so onDrawerSlide can tell when the drawer starts moving from
     * fully closed.
     */
    float drawerOffset = 0.0f;
    
	/**
	 * Wires the whole screen in one pass: picker launchers, toolbar, theme, drawer, settings,
	 * keypad, the four fields with their scroll views and text scale, hold-to-repeat keys, insets,
	 * labels and first-run hints. Colours are loaded before the views are set up, and the
	 * first-run hint waits for a layout because it needs the mode button's position on screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Result of a picker started with type 0 from onMenuAction. Whatever the result, settings
	    // and theme are first reapplied; only a returned intent supplies the folder list, which is
	    // stored for the next picker, and the URI passed to exportColors.
	    openFileLauncher2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
	        @Override
	        public void onActivityResult(ActivityResult result) {
	            prepareForImport();
	            refreshAfterImport();
	            Intent intent = result.getData();
	            if (intent != null) {
	                Uri data = intent.getData();
	                settings.allColorsFolders = intent.getStringArrayExtra("folders");
	                exportColors(data);
	            }
	        }
	    });
	    // Result of a picker started with type 1; same reapply step and folder bookkeeping, then
	    // the returned URI goes to importColors.
	    saveFileLauncher2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
	        @Override
	        public void onActivityResult(ActivityResult result) {
	            prepareForImport();
	            refreshAfterImport();
	            Intent intent = result.getData();
	            if (intent != null) {
	                Uri data = intent.getData();
	                settings.allColorsFolders = intent.getStringArrayExtra("folders");
	                importColors(data);
	            }
	        }
	    });
	    
	    // Hardware volume keys adjust the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    //Toolbar

	    toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.inflateMenu(R.menu.cut_copy_paste_menu);
	    // The back arrow points the other way in right-to-left layouts.
	    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
	        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
	    }
	    else {
	        toolbar.setNavigationIcon(R.drawable.ic_arrow_forward);
	    }
	    // A tap on the toolbar's navigation icon ends the current selection and hides the toolbar
	    // through clearScreenSelection.
	    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            FeedbackUtils.playClick();
	            clearScreenSelection();
	        }
	    });
	    toolbar.setOnMenuItemClickListener(this);
	    // The cut/copy/paste toolbar stays hidden until setToolbarVisible(true); bringToFront
	    // keeps it drawn above the fields.
	    toolbar.setVisibility(View.GONE);
	    toolbar.bringToFront();
	    
	    plusMinusModeButton = (TextView) findViewById(R.id.plusMinusModeButton);
	    
	    // Colour resources load first and saved preferences are applied over them, so stored
	    // colours win over the defaults.
	    resourceHelper = LanguageManager.getInstance();
	    colorScheme = ThemeColors.getInstance();
	    colorScheme.loadCalculatorColorResources(this);
	    colorScheme.loadCalculatorPreferences(settings.getPreferences(this), this);
	    
	    if (settings.keepScreenOn) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }
	    
	    firstFrame = (FrameLayout) findViewById(R.id.firstFrame);
	    secondFrame = (FrameLayout) findViewById(R.id.secondFrame);
	    thirdFrame = (FrameLayout) findViewById(R.id.thirdFrame);
	    fourthFrame = (FrameLayout) findViewById(R.id.fourthFrame);
	    
		//Listen for keyboard events

	    firstFrame.setOnKeyListener(this);
	    secondFrame.setOnKeyListener(this);
	    thirdFrame.setOnKeyListener(this);
	    fourthFrame.setOnKeyListener(this);
	    
	    //Navigation drawer
	    
	    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
	    drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
	        @Override
	        public void onDrawerOpened(View view) {
	            super.onDrawerOpened(view);
	            // Focus moves into the drawer only for keyboard or D-pad use, so touch users get
	            // no focus highlight.
	            if (!drawerLayout.isInTouchMode()) {
	                findViewById(R.id.languageItem).requestFocus();
	            }
	        }

	        @Override
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            settingsPanel.resetItems();
	        }

	        @Override
	        public void onDrawerSlide(View view, float offset) {
	            super.onDrawerSlide(view, offset);
	            // Only the settings panel's slide counts: resumeBanner runs when the offset first
	            // rises above 0 from a closed drawer, and pauseBanner runs whenever the reported
	            // offset is 0.
	            if (view.getId() == R.id.drawerPanel) {
	                if (offset > 0.0f) {
	                    if (drawerOffset == 0.0f) {
	                        resumeBanner();
	                    }
	                }
	                else {
	                    pauseBanner();
	                }
	                drawerOffset = offset;
	            }
	        }
	    });
	    
	    drawerView = (ViewGroup) findViewById(R.id.drawerPanel);
	    // Returning the insets untouched replaces the view's default inset handling, so the drawer
	    // panel adds no padding of its own for the system bars.
	    drawerView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
	        @Override
	        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
	            return insets;
	        }
	    });
	    
	    resourceHelper.applyLocale(this, settings.languageCode);
	    
	    //Setup Settings
	    
	    settingsPanel = (Settings) findViewById(R.id.settingsPanel);
	    settingsPanel.setup(this);
	    
	    //Keypad
	    
	    digit0Button = (TextView) findViewById(R.id.btn_0);
	    digit1Button = (TextView) findViewById(R.id.btn_1);
	    digit2Button = (TextView) findViewById(R.id.btn_2);
	    digit3Button = (TextView) findViewById(R.id.btn_3);
	    digit4Button = (TextView) findViewById(R.id.btn_4);
	    digit5Button = (TextView) findViewById(R.id.btn_5);
	    digit6Button = (TextView) findViewById(R.id.btn_6);
	    digit7Button = (TextView) findViewById(R.id.btn_7);
	    digit8Button = (TextView) findViewById(R.id.btn_8);
	    digit9Button = (TextView) findViewById(R.id.btn_9);
	    backspaceButton = (TextView) findViewById(R.id.backspaceButton);
	    clearButton = (TextView) findViewById(R.id.clear_entry);
	    enterButton = (TextView) findViewById(R.id.enterButton);
	    leftButton = (TextView) findViewById(R.id.leftArrowButton);
	    rightButton = (TextView) findViewById(R.id.rightArrowButton);
	    decimalButton = (TextView) findViewById(R.id.decimal_point);
	    
	    // Screens
	    
	    firstScroll = (MyHorizontalScrollView) findViewById(R.id.firstScroll);
	    secondScroll = (MyHorizontalScrollView) findViewById(R.id.secondScroll);
	    thirdScroll = (MyHorizontalScrollView) findViewById(R.id.thirdScroll);
	    fourthScroll = (MyHorizontalScrollView) findViewById(R.id.fourthScroll);
	    
	    firstScreen = (Screen) findViewById(R.id.firstScreen);
	    secondScreen = (Screen) findViewById(R.id.secondScreen);
	    thirdScreen = (Screen) findViewById(R.id.thirdScreen);
	    fourthScreen = (Screen) findViewById(R.id.fourthScreen);
		
	    // Each Screen reports selection changes and taps back through onSelectionChanged and
	    // scrolls inside its own scroll view.
	    firstScreen.setScreenListener(this);
	    secondScreen.setScreenListener(this);
	    thirdScreen.setScreenListener(this);
	    fourthScreen.setScreenListener(this);
	    
	    firstScreen.setScrollView(firstScroll);
	    secondScreen.setScrollView(secondScroll);
	    thirdScreen.setScrollView(thirdScroll);
	    fourthScreen.setScrollView(fourthScroll);
	    
	    // Maps the stored slider value to a scale: value 20 gives (20 + 5) / 25 = 1.0, and value 0
	    // gives 0.2.
	    float textSizeMultiplier = (settings.textSizeMultiplier + 5.0f) / 25.0f;
	    firstScreen.setTextSizeMultiplier(textSizeMultiplier);
	    secondScreen.setTextSizeMultiplier(textSizeMultiplier);
	    thirdScreen.setTextSizeMultiplier(textSizeMultiplier);
	    fourthScreen.setTextSizeMultiplier(textSizeMultiplier);
	    
	    signToggle = (TextView) findViewById(R.id.signToggle);
	    
	    cellOne = (TextView) findViewById(R.id.cellOne);
	    cellTwo = (TextView) findViewById(R.id.cellTwo);
	    cellThree = (TextView) findViewById(R.id.cellThree);
	    cellFour = (TextView) findViewById(R.id.cellFour);
	    
	    firstLabel = (TextView) findViewById(R.id.firstLabel);
	    secondLabel = (TextView) findViewById(R.id.secondLabel);
	    thirdLabel = (TextView) findViewById(R.id.thirdLabel);
	    fourthLabel = (TextView) findViewById(R.id.fourthLabel);
	    
	    buttonSpacingPx = getResources().getDimensionPixelSize(R.dimen.key_spacing);
		
		//Backspace and left/right arrows repeat while held
		
		backspaceButton.setOnTouchListener(new BackspaceTouchListener());
		// The key listeners handle Enter on a focused key, which the touch listeners never see.
		backspaceButton.setOnKeyListener(new NavigationKeyListener());
		rightButton.setOnTouchListener(new RightTouchListener());
		rightButton.setOnKeyListener(new NavigationKeyListener());
		leftButton.setOnTouchListener(new LeftTouchListener());
		leftButton.setOnKeyListener(new NavigationKeyListener());
		
		rootView = findViewById(R.id.rootLayout);
		// The root content gets top and bottom margins equal to the system bar insets, keeping the
		// calculator clear of the status and navigation bars; the cast expects the root to sit
		// directly in the DrawerLayout.
		rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
		    @Override
		    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
		        ViewGroup.MarginLayoutParams layoutParams = (DrawerLayout.LayoutParams) view.getLayoutParams();
		        layoutParams.topMargin = insets.getSystemWindowInsetTop();
		        layoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
		        return insets;
		    }
		});
		
	    firstScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
	    secondScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
	    thirdScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
	    fourthScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
	    
	    //Setup texts and fonts
	    
	    resourceHelper.setupTitles(this);
	    resourceHelper.setupMenuLabels(this);
	    
	    // Labels start with their hint texts; Calculate and RefreshScreens clear or restore them
	    // as fields fill or empty.
	    firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
	    secondLabel.setText(resourceHelper.getString(R.string.percentof));
	    thirdLabel.setText(resourceHelper.getString(R.string.isthis));
	    fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
	    
	    // When leaving touch mode, focus the mode button and let Enter press the enter key once
	    rootView.getViewTreeObserver().addOnTouchModeChangeListener(new ViewTreeObserver.OnTouchModeChangeListener() {
	        @Override
	        public void onTouchModeChanged(boolean isInTouchMode) {
	            if (!isInTouchMode) {
	                findViewById(R.id.plusMinusModeButton).requestFocus();
	                // The first key event that reaches the mode button after leaving touch mode
	                // removes this listener and is consumed; if that event is Enter, it is
	                // forwarded as a press of the on-screen enter key.
	                findViewById(R.id.plusMinusModeButton).setOnKeyListener(new View.OnKeyListener() {
	                    @Override
	                    public boolean onKey(View view, int keyCode, KeyEvent event) {
	                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
	                            pressKeyButton(enterButton, event);
	                        }
	                        view.setOnKeyListener(null);
	                        return true;
	                    }
	                });
	            }
	        }
	    });
	    // Label font fitting runs on every global layout through CalculatorFontListener.
	    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new CalculatorFontListener(this));
	    
	    // First-run path: a layout listener waits until the mode button has a position, then shows
	    // the settings hint at its centre 300 ms later; dismissing it continues in
	    // onOptionSelected.
	    if (sizeUnset) {
	        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	                final int[] location = new int[2];
	                // Removed at once, so the hint shows after the first layout only.
	                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                plusMinusModeButton.getLocationInWindow(location);
	                final HintBox hintBox = new HintBox(CalculatorActivity.this);
	                hintBox.setHintBoxListener(CalculatorActivity.this);
	                rootView.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        hintBox.show(resourceHelper.getString(R.string.settings_hint), 0,
	                                location[0] + plusMinusModeButton.getWidth() * 0.5f,
	                                location[1] + plusMinusModeButton.getHeight() * 0.5f);
	                    }
	                }, 300L);
	            }
	        });
	    }
	}
	
	/**
	 * Turns pasted text into digits with at most one separator. Every character except 0-9, ','
	 * and '.' is dropped, then the separators are counted from the right to decide which one, if
	 * any, is the decimal point. Examples: "1.234,56" becomes "1234,56", "1,234,567" becomes
	 * "1234567", "12.5" stays, and with a dot decimal marker "1,234" becomes "1234" while "1,5"
	 * stays.
	 */
	private String normalizeInput(String text) {
	    // Remove invalid characters
	    for (int i = text.length() - 1; i >= 0; i--) {
	        if (isNotNumericOrSeparator(text.substring(i, i + 1))) {
	            text = text.substring(0, i) + text.substring(i + 1);
	        }
	    }

	    // Count commas/dots and note which kind comes last
	    int commaCount = 0;
	    int dotCount = 0;
	    // Each flag records that its kind of separator is the rightmost one: it is set only when
	    // that kind's first occurrence from the right comes before any of the other kind.
	    boolean commaBeforeDecimal = false;
	    boolean dotBeforeDecimal = false;

	    for (int i = text.length() - 1; i >= 0; i--) {
	        if (text.charAt(i) == ',') {
	            commaCount++;
	            if (commaCount == 1 && dotCount == 0) {
	                commaBeforeDecimal = true;
	            }
	        }
	        if (text.charAt(i) == '.') {
	            dotCount++;
	            if (dotCount == 1 && commaCount == 0) {
	                dotBeforeDecimal = true;
	            }
	        }
	    }

	    if (dotCount > 0 || commaCount > 0) {
	        // A single separator of one kind after the others -- it is the decimal separator
	        if ((dotBeforeDecimal && dotCount == 1 && commaCount > 0) ||
	            (commaBeforeDecimal && commaCount == 1 && dotCount > 0)) {
	            // "1.234,56" lands here, since its rightmost separator is the only comma, and
	            // keeps just that comma.
	            return keepFirstSeparator(text);
	        }

	        // Anything but a single separator is grouping only
	        if ((dotCount != 1 || commaCount != 0) && (commaCount != 1 || dotCount != 0)) {
	            // Reached with two or more separators whose rightmost is not a lone kind, such as
	            // "1,234,567" or "1.2.3"; every separator is removed, giving "1234567" and "123".
	            return removeAllSeparators(text);
	        }

	        // A single comma grouped by thousands is taken as grouping when the decimal marker is a dot
	        if (settings.decimalMarker == 0 && commaCount == 1 && isGroupedByThousands(text)) {
	            // Only a single separator reaches here; a single dot is always kept, and a single
	            // comma is dropped only under a dot decimal marker when it looks like thousands
	            // grouping.
	            text = removeAllSeparators(text);
	        }
	    }

	    return text;
	}

	// Checks if the last separator is followed by a multiple of three digits
	private boolean isGroupedByThousands(String text) {
	    // Looks only at the rightmost separator: true when the digits after it are a non-zero
	    // multiple of three and the separator is not the first character. "1,234" gives 3 digits
	    // and true, ",123" is rejected because the separator is at index 0, and "1,5" gives 1 and
	    // false.
	    int lastIndex = text.length() - 1;
	    for (int i = lastIndex; i >= 0; i--) {
	        if (text.charAt(i) == ',' || text.charAt(i) == '.') {
	            int digitsAfter = lastIndex - i;
	            if (digitsAfter % 3 == 0 && digitsAfter != 0 && digitsAfter != text.length() - 1) {
	                return true;
	            }
	            break;
	        }
	    }
	    return false;
	}
	
	/**
	 * Takes a one-character string and returns true for anything other than a digit, ',' or '.'.
	 */
	private boolean isNotNumericOrSeparator(String symbol) {
	    return !(symbol.equals("0") || symbol.equals("1")
	    	|| symbol.equals("2") || symbol.equals("3")
	    	|| symbol.equals("4") || symbol.equals("5")
	    	|| symbol.equals("6") || symbol.equals("7")
	    	|| symbol.equals("8") || symbol.equals("9")
	    	|| symbol.equals(",") || symbol.equals("."));
	}

	// Keeps the first separator found from the right and removes the others
	private String keepFirstSeparator(String text) {
	    // Scans right to left and keeps only the rightmost ',' or '.', whichever kind it is,
	    // deleting all the others. Deleting at index i while moving left leaves the unvisited
	    // prefix unchanged, so no index correction is needed.
	    boolean separatorFound = false;
	    for (int i = text.length() - 1; i >= 0; i--) {
	        if (text.charAt(i) == ',' || text.charAt(i) == '.') {
	            if (separatorFound) {
	                text = text.substring(0, i) + text.substring(i + 1);
	            } else {
	                separatorFound = true;
	            }
	        }
	    }
	    return text;
	}

	/**
	 * Walking from the end keeps the indexes still to visit valid after each deletion.
	 */
	private String removeAllSeparators(String text) {
	    for (int i = text.length() - 1; i >= 0; i--) {
	        if (text.charAt(i) == ',' || text.charAt(i) == '.') {
	            text = text.substring(0, i) + text.substring(i + 1);
	        }
	    }
	    return text;
	}
	
	/**
	 * Shows the active field after regrouping it: syncCurrentText must run first so the text and
	 * the clamped selection agree before setSelectionRange. Only the active field's text is set
	 * here, since Calculate already set the computed ones, but all four screens redraw. undoRedo
	 * goes to the screen and, when true, also hides the toolbar.
	 */
	public void RefreshScreens(boolean undoRedo) {
		
		syncCurrentText();
		
		switch (currentMode) {
		
			case modeFirst:
				
				firstScreen.setText(firstValue);
				// An empty field shows its hint label; a filled one clears it only when
				// removeBackground is on, otherwise the label is left as it is.
				if (firstValue.length() == 0) {
					firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
				}
				else if (settings.removeBackground) {
					firstLabel.setText("");
				}
				firstScreen.setSelectionRange(selectionStart, selectionEnd, undoRedo);

				break;
				
			case modeSecond:
				
				secondScreen.setText(secondValue);
				if (secondValue.length() == 0) {
					secondLabel.setText(resourceHelper.getString(R.string.percentof));
				}
				else if (settings.removeBackground) {
					secondLabel.setText("");
				}
				secondScreen.setSelectionRange(selectionStart, selectionEnd, undoRedo);

				break;
				
			case modeThird:
				
				thirdScreen.setText(thirdValue);
				if (thirdValue.length() == 0) {
					thirdLabel.setText(resourceHelper.getString(R.string.isthis));
				}
				else if (settings.removeBackground) {
					thirdLabel.setText("");
				}
				thirdScreen.setSelectionRange(selectionStart, selectionEnd, undoRedo);

				break;
				
			case modeFourth:
			default:
				
				fourthScreen.setText(fourthValue);
				if (fourthValue.length() == 0) {
					fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
				}
				else if (settings.removeBackground) {
					fourthLabel.setText("");
				}
				fourthScreen.setSelectionRange(selectionStart, selectionEnd, undoRedo);

				break;
		}
		
		if (undoRedo) {
			setToolbarVisible(false);
		}
		
	    // All four redraw because Calculate may have changed the computed fields as well.
	    firstScreen.redraw();
		secondScreen.redraw();
		thirdScreen.redraw();
		fourthScreen.redraw();
	}
	
	/**
	 * Called by a Screen when its selection changes, including a tap on another field. A tap on
	 * the active field only records the selection. Moving to another field normally makes the old
	 * active field the previous one, so the last two edited fields form the input pair; with the
	 * center calculation off, a move between the second and third field leaves previousMode alone.
	 */
	@Override
	public void onSelectionChanged(int selectStart, int selectEnd, int viewId, boolean fromUser) {
		
		selectionStart = selectStart;
		selectionEnd = selectEnd;
		
		setToolbarVisible(!fromUser);
		
		if (    (viewId == R.id.firstScreen && currentMode == modeFirst) ||
				(viewId == R.id.secondScreen && currentMode == modeSecond) ||
				(viewId == R.id.thirdScreen && currentMode == modeThird) ||
				(viewId == R.id.fourthScreen && currentMode == modeFourth)
			) {
			return;
		}
		
		// Example: active second, previous first, tap third. previousMode stays first, so the pair
		// becomes first plus third instead of the second plus third case.
		if (settings.noCenterCalc && ((viewId == R.id.thirdScreen && currentMode == modeSecond) || (viewId == R.id.secondScreen && currentMode == modeThird))) {
			
			//Moving between the second and third screen keeps the previous input when the center calculation is disabled
			
			if (settings.showCenterCalcHelp) {
				// The info hint reappears on each such move until its option callback clears
				// showCenterCalcHelp.
				HintBox hintBox = new HintBox(this);
				hintBox.setIsInfoBox(true);
				hintBox.setHintBoxListener(new HintBox.HintBoxListener() {

					@Override
					public void onOptionSelected(int option) {
						settings.showCenterCalcHelp = false;
					}

				});
				hintBox.show(resourceHelper.getString(R.string.is_percentof_disabled), 0, 0.0f, 0.0f);
			}
			
			// The field being left is reset to its stored text and its selection mode is turned
			// off.
			if (currentMode == modeSecond) {
				secondScreen.setText(secondValue);
				secondScreen.selectionEnabled = false;
			}
			else {
				thirdScreen.setText(thirdValue);
				thirdScreen.selectionEnabled = false;
			}
			
		}
		else {
			
			// Normal path: the field being left becomes previousMode. Example: active first,
			// previous second, tap fourth; the pair changes from first plus second to first plus
			// fourth.
			switch (currentMode) {
				
				case modeFirst:
					
					firstScreen.setText(firstValue);
					firstScreen.selectionEnabled = false;
					previousMode = modeFirst;
					break;
					
				case modeSecond:
					
					secondScreen.setText(secondValue);
					secondScreen.selectionEnabled = false;
					previousMode = modeSecond;
					break;
					
				case modeThird:
					
					thirdScreen.setText(thirdValue);
					thirdScreen.selectionEnabled = false;
					previousMode = modeThird;
					break;
				
				case modeFourth:
				default:
					
					fourthScreen.setText(fourthValue);
					fourthScreen.selectionEnabled = false;
					previousMode = modeFourth;
					break;
			}
	
		}
		
		if (viewId == R.id.firstScreen) {
			currentMode = modeFirst;
		}
		if (viewId == R.id.secondScreen) {
			currentMode = modeSecond;
		}
		if (viewId == R.id.thirdScreen) {
			currentMode = modeThird;
		}
		if (viewId == R.id.fourthScreen) {
			currentMode = modeFourth;
		}
		
		// Cell colours, computed values and the display update in this order, so Calculate sees
		// the new pair and RefreshScreens shows its results.
		updateCellColors();
		
		Calculate();
    	RefreshScreens(fromUser);
	}
	
	/**
	 * Replaces the active field's text and puts a collapsed caret at selection; cutSelectedText
	 * uses it. An unknown mode changes no text but still moves the caret.
	 */
	public void setActiveText(String text, int selection) {
		switch (currentMode) {
		
			case modeFirst:
				firstValue = text;
				break;			
			case modeSecond:
				secondValue = text;
				break;
			case modeThird:
				thirdValue = text;
				break;
			case modeFourth:
				fourthValue = text;
				break;
			default:break;
			
		}

		selectionStart = selection;
		selectionEnd = selection;
		
		Calculate();
    	RefreshScreens(true);
	}
	
	/**
	 * Settings slider callback. A precision change reformats and recomputes at once; a text size
	 * change applies the same (value + 5) / 25 scale as onCreate and makes each screen re-measure
	 * before the fields are reformatted.
	 */
	@Override
	public void onValueChanged(int id, int itemId, int value) {
    	if (itemId == R.id.css_precision) {
    		
    		settings.precision = value;
    		reformatAll();
    		Calculate();
    		RefreshScreens(true);
    		return;
    	}
    	if (itemId == R.id.css_text_size_multiplier) {
    		
    		settings.textSizeMultiplier = value;
    		
			float textSizeMultiplier = (value + 5.0f) / 25.0f;
			
			firstScreen.setTextSizeMultiplier(textSizeMultiplier);
			secondScreen.setTextSizeMultiplier(textSizeMultiplier);
			thirdScreen.setTextSizeMultiplier(textSizeMultiplier);
			fourthScreen.setTextSizeMultiplier(textSizeMultiplier);
    		
			firstScreen.updateTextMetrics();
			secondScreen.updateTextMetrics();
			thirdScreen.updateTextMetrics();
			fourthScreen.updateTextMetrics();
			
			reformatAll();
			
    		Calculate();
    		RefreshScreens(true);
    	}
	}
	
	/**
	 * Returns a display form of a number string: grouping characters found by
	 * NumberUtils.isSpaceChar are removed, each separator found by NumberUtils.isSeparator becomes
	 * the configured decimal marker, and with grouping on a separator is inserted every three
	 * digits of the integer part. Unlike syncCurrentText it tracks no selection, so Calculate and
	 * reformatAll use it.
	 */
	public String formatDigits(String text) {
		
		for (int i = 0; i < text.length(); i++) {
			
			if (NumberUtils.isSpaceChar(text.substring(i, i + 1))) {
				text = text.substring(0, i) + text.substring(i + 1);
			}
			
			if (NumberUtils.isSeparator(text.substring(i, i + 1))) {
				
				if (settings.decimalMarker == 0) {
					text = text.substring(0, i) + "." + text.substring(i + 1);
				}
				else {
					text = text.substring(0, i) + "," + text.substring(i + 1);
				}
				
			}
		}
		
		if (settings.isSeparator) {
			
			String separator;
			if (settings.separatorType == 0) {
				separator = "\u2009";
			}
			else {
				separator = settings.decimalMarker == 0 ? "\ue921" : "\ue922";
			}
			
			// Counts consecutive digits from the right and resets on any non-digit. Example
			// "1234567.5": the fraction digit and '.' reset the count, a separator goes in before
			// "567" and then before "234". The loop stops at index 1, so nothing is inserted
			// before the first character.
			int count = 0;

			// Loop through the string from right to left
			for (int i = text.length() - 1; i > 0; i--) {
	
				if (NumberUtils.isDigit(text.substring(i, i + 1))) {
			
					count++;
				}
				else {
					
					count = 0;
				}
				
				if (count == 3) {
	
					// Only the integer part is grouped
					boolean isLeftmost = true;
					// Groups only when no '.' or ',' lies left of i, that is, when i is in the
					// integer part; fraction digits are never grouped.
					for (int j = i - 1; j >= 0; j--) {
						if (text.charAt(j) == '.' || text.charAt(j) == ',') {
							isLeftmost = false;
							break;
						}
					}					

					// A digit must also precede i, so "-123" gets no separator after the minus.
					// After inserting at i, the loop's next index is the unchanged character
					// before the insertion, so counting goes on from there.
					if (NumberUtils.isDigit(text.substring(i - 1, i)) && isLeftmost) {
						
						text = text.substring(0, i) + separator + text.substring(i);
						
						count = 0;
					}
					
				}
			   	
			}			
		}
				
		return text;
	}	
	
	/**
	 * Applies the same conversions as formatDigits to the active field in place, shifting
	 * selectionStart and selectionEnd so they keep pointing at the same digits. Both are first
	 * clamped to the text length, so indexes left over from a longer value cannot go out of range.
	 */
	public void syncCurrentText() {
		
		String text;
		
		switch (currentMode) {
		
			case modeFirst:
				text = firstValue;
				break;
			case modeSecond:
				text = secondValue;
				break;
			case modeThird:
				text = thirdValue;
				break;
			default:
				text = fourthValue;
				break;
			
		}
				
		if (selectionStart > text.length()) {
			selectionStart = text.length();
		}
		if (selectionEnd > text.length()) {
			selectionEnd = text.length();
		}
		
		// Separators become the configured marker and grouping characters are dropped first, so
		// the regrouping below starts from plain digits.
		for (int i = 0; i < text.length(); i++) {
			
			if (NumberUtils.isSeparator(text.substring(i, i + 1))) {
				
				if (settings.decimalMarker == 0) {
					text = text.substring(0, i) + "." + text.substring(i + 1);
				}
				else {
					text = text.substring(0, i) + "," + text.substring(i + 1);
				}
				
			}
			
			// Removing a character before an index moves that index one left; with a caret at the
			// end of a five-character grouped "1234", removing the separator leaves "1234" with
			// the caret at 4.
			if (NumberUtils.isSpaceChar(text.substring(i, i + 1))) {
				
				if (selectionStart > i) {
					selectionStart--;
				}
				if (selectionEnd > i) {
					selectionEnd--;
				}
				
				text = text.substring(0, i) + text.substring(i + 1);
			}
			
		}
		
		if (settings.isSeparator) {
			
			String separator;
			if (settings.separatorType == 0) {
				separator = "\u2009";
			}
			else {
				separator = settings.decimalMarker == 0 ? "\ue921" : "\ue922";
			}
			
			int count = 0;

			// Loop through the string from right to left
			for (int i = text.length() - 1; i > 0; i--) {
	
				if (NumberUtils.isDigit(text.substring(i, i + 1))) {
					
					count++;
				}
				else {
					
					count = 0;
				}
				
				if (count == 3) {
	
					// Only the integer part is grouped
					boolean isLeftmost = true;
					for (int j = i - 1; j >= 0; j--) {
						if (text.charAt(j) == '.' || text.charAt(j) == ',') {

							isLeftmost = false;
							break;
						}
					}
					
					// Inserting at i moves any index beyond i one right. Example: "1234" with the
					// caret at 4 gets a separator at 1 and the caret moves to 5; a caret at 1
					// stays, because the separator goes after it.
					if (NumberUtils.isDigit(text.substring(i - 1, i)) && isLeftmost) {
						
						text = text.substring(0, i) + separator + text.substring(i);
						
						if (selectionStart > i) {
							selectionStart++;
						}
						if (selectionEnd > i) {
							selectionEnd++;
						}
						
						count = 0;
					}
					
				}
			   	
			}			
		}
		    		
		// Writes the regrouped text back to the active field only.
		switch (currentMode) {
		
			case modeFirst:
				firstValue = text;
				break;
			case modeSecond:
				secondValue = text;
				break;
			case modeThird:
				thirdValue = text;
				break;
			default:
				fourthValue = text;
				break;
			
		}
		
	}
	
	/**
	 * While the toolbar shows, the drawer is locked closed; hiding it unlocks the drawer again.
	 * Fades run only when visibility actually changes, and on hide the view becomes GONE only
	 * after the fade ends.
	 */
	public void setToolbarVisible(boolean visible) {
		if (visible) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
			
			if (toolbar.getVisibility() != View.VISIBLE) {
				toolbar.setAlpha(0.0f);
				toolbar.setVisibility(View.VISIBLE);

		        toolbar.animate()
		                .alpha(1.0f)
		                .setDuration(animationDurationMs)
		                .setListener(null);
			}		
		}
		else {	
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
			
			if (toolbar.getVisibility() == View.VISIBLE) {
				toolbar.animate()
		                .alpha(0.0f)
		                .setDuration(animationDurationMs)
		                .setListener(new AnimatorListenerAdapter() {
		                    @Override
		                    public void onAnimationEnd(Animator animation) {
		                        toolbar.setVisibility(View.GONE);
		                    }
		                });
			}
		}
	}
	
	/**
	 * Recomputes the two fields outside the input pair from the two inputs, chosen by currentMode
	 * + previousMode; any other sum changes nothing. increase is +1 or -1, so the change is added
	 * or subtracted. Quotients are taken at scale 50 with HALF_UP, and each shown result is then
	 * rounded to settings.precision with settings.roundingMode and stripped of trailing zeros. If
	 * either input is not numeric, both outputs are emptied and their hint labels restored.
	 */
	public void Calculate() {
		BigDecimal hundredth = new BigDecimal("0.01");
		BigDecimal hundred = new BigDecimal("100");
		BigDecimal increase;
		if (settings.increase) {
			increase = new BigDecimal("1.0");
		}
		else {
			increase = new BigDecimal("-1.0");
		}
		
		switch (currentMode + previousMode) {
		
			// Inputs base value and percentage. Example 200 and 15 with increase: change = 200 x
			// 0.01 x 15 = 30, new value = 200 + 30 = 230; with decrease the new value is 170. The
			// change is rounded before it is added, so its rounding carries into the new value.
			case modeFirst + modeSecond:
				
				//Calculate the percentage amount and the new value
				if (NumberUtils.isNumeric(firstValue) && NumberUtils.isNumeric(secondValue)) {			
					BigDecimal percentOf = NumberUtils.toBigDecimal(firstValue).multiply(hundredth).multiply(NumberUtils.toBigDecimal(secondValue));
					percentOf = percentOf.setScale(settings.precision, settings.roundingMode);

					// A zero result is written as plain "0" rather than through
					// stripTrailingZeros.
					if (percentOf.compareTo(BigDecimal.ZERO) == 0) {
						thirdValue = "0";
					}
					else {					
						thirdValue = percentOf.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
					}
					
					BigDecimal newValue = NumberUtils.toBigDecimal(firstValue).add(increase.multiply(percentOf));
						
					if (newValue.compareTo(BigDecimal.ZERO) == 0) {
						fourthValue = "0";
					}
					else {										
						fourthValue = newValue.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
					}
					
					// Grouping is applied last, after every string the arithmetic above reads
					// back.
					thirdValue = formatDigits(thirdValue);
					fourthValue = formatDigits(fourthValue);
					
					if (settings.removeBackground) {
						thirdLabel.setText("");
						fourthLabel.setText("");
					}
					
				}
				else {
					thirdValue = "";
					fourthValue = "";
					thirdLabel.setText(resourceHelper.getString(R.string.isthis));
					fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
				}
				
				// The computed fields scroll back to their start so their leading digits show.
				thirdScreen.setText(thirdValue);
				fourthScreen.setText(fourthValue);
				thirdScroll.scrollTo(0, 0);
				fourthScroll.scrollTo(0, 0);
				break;
			
			// Inputs change and new value. Example new value 230 and change 30 with increase: base
			// = 230 - 30 = 200, percentage = 30 / 200 x 100 = 15. With decrease the base is 230 +
			// 30 = 260.
			case modeThird + modeFourth:
				
				//Calculate the starting value and the percentage
				
				if (NumberUtils.isNumeric(fourthValue) && NumberUtils.isNumeric(thirdValue)) {	

					BigDecimal first = NumberUtils.toBigDecimal(fourthValue).subtract(NumberUtils.toBigDecimal(thirdValue).multiply(increase));
					// A zero base leaves the percentage undefined: it shows "0" when the change is
					// zero too and the marker string set below otherwise.
					if (first.compareTo(BigDecimal.ZERO) == 0) {
						firstValue = "0";
						if (NumberUtils.toBigDecimal(thirdValue).compareTo(BigDecimal.ZERO) == 0) {
							secondValue = "0";
						}
						else {
							secondValue = "\u221e";
						}						
					}
					else {	
						// The base string is rounded to precision, while the percentage divides by
						// the unrounded base.
						firstValue = first.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
					
						//Find the percent
	
						BigDecimal percentOf = NumberUtils.toBigDecimal(thirdValue).divide(first, 50, RoundingMode.HALF_UP).multiply(hundred);
	
						if (percentOf.compareTo(BigDecimal.ZERO) == 0) {
							secondValue = "0";
						}
						else {					
							secondValue = percentOf.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
					}
					
					secondValue = formatDigits(secondValue);
					firstValue = formatDigits(firstValue);
					
					if (settings.removeBackground) {
						secondLabel.setText("");
						firstLabel.setText("");
					}
					
				}
				else {
					secondValue = "";
					firstValue = "";
					secondLabel.setText(resourceHelper.getString(R.string.percentof));
					firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
				}
				
				secondScreen.setText(secondValue);
				firstScreen.setText(firstValue);
				secondScroll.scrollTo(0, 0);
				firstScroll.scrollTo(0, 0);
				break;
				
			// Inputs base value and change. Example 200 and 30 with increase: percentage = 30 /
			// 200 x 100 = 15, new value = 200 + 30 = 230. A zero base gets the same "0" or marker
			// choice as above, and the new value is still computed.
			case modeFirst + modeThird:
				
				//Calculate the percentage and the new value
	
				if (NumberUtils.isNumeric(firstValue) && NumberUtils.isNumeric(thirdValue)) {				
					
					if (NumberUtils.toBigDecimal(firstValue).compareTo(BigDecimal.ZERO) == 0) {						
						if (NumberUtils.toBigDecimal(thirdValue).compareTo(BigDecimal.ZERO) == 0) {
							secondValue = "0";
						}
						else {
							secondValue = "\u221e";
						}
					} else {
						
						BigDecimal percent = NumberUtils.toBigDecimal(thirdValue).divide(NumberUtils.toBigDecimal(firstValue), 50, RoundingMode.HALF_UP).multiply(hundred);
						
						if (percent.compareTo(BigDecimal.ZERO) == 0) {
							secondValue = "0";
						}
						else {					
							secondValue = percent.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
					}
					
					BigDecimal newValue = NumberUtils.toBigDecimal(firstValue).add(NumberUtils.toBigDecimal(thirdValue).multiply(increase));
					
					if (newValue.compareTo(BigDecimal.ZERO) == 0) {
						fourthValue = "0";
					}
					else {					
						fourthValue = newValue.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
					}
					
					secondValue = formatDigits(secondValue);
					fourthValue = formatDigits(fourthValue);
					
					if (settings.removeBackground) {
						secondLabel.setText("");
						fourthLabel.setText("");
					}
					
				}
				else {
					secondValue = "";
					fourthValue = "";
					secondLabel.setText(resourceHelper.getString(R.string.percentof));
					fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
				}
				
				secondScreen.setText(secondValue);
				fourthScreen.setText(fourthValue);
				secondScroll.scrollTo(0, 0);
				fourthScroll.scrollTo(0, 0);
				break;
			
			// Inputs percentage and change. Example 15 and 30 with increase: base = 30 / 15 x 100
			// = 200, new value = 200 + 30 = 230. If either input is zero, both outputs get the
			// marker string.
			case modeSecond + modeThird:
				
				//Calculate the starting value and the new value
				
				if (NumberUtils.isNumeric(secondValue) && NumberUtils.isNumeric(thirdValue)) {	

					if (NumberUtils.toBigDecimal(secondValue).compareTo(BigDecimal.ZERO) != 0 && NumberUtils.toBigDecimal(thirdValue).compareTo(BigDecimal.ZERO) != 0) {
						
						BigDecimal first = NumberUtils.toBigDecimal(thirdValue).divide(NumberUtils.toBigDecimal(secondValue), 50, RoundingMode.HALF_UP).multiply(hundred);
						
						if (first.compareTo(BigDecimal.ZERO) == 0) {
							firstValue = "0";
						}
						else {
							firstValue = first.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
						
						// The new value reads back the already rounded base string, so the
						// precision setting affects it.
						BigDecimal newValue = NumberUtils.toBigDecimal(firstValue).add(NumberUtils.toBigDecimal(thirdValue).multiply(increase));
						
						if (newValue.compareTo(BigDecimal.ZERO) == 0) {
							fourthValue = "0";
						}
						else {
							fourthValue = newValue.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
					}
					else {
						firstValue = "\u221e";
						fourthValue = "\u221e";
					}
					
					firstValue = formatDigits(firstValue);
					fourthValue = formatDigits(fourthValue);
					
					if (settings.removeBackground) {
						firstLabel.setText("");
						fourthLabel.setText("");
					}
					
				}
				else {
					firstValue = "";
					fourthValue = "";
					firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
					fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
				}
				
				firstScreen.setText(firstValue);
				fourthScreen.setText(fourthValue);
				firstScroll.scrollTo(0, 0);
				fourthScroll.scrollTo(0, 0);
				break;
				
			// Inputs base value and new value. Example 200 and 230 with increase: change = (230 -
			// 200) x 1 = 30, percentage = 30 / 200 x 100 = 15; with decrease both come out
			// negative, -30 and -15.
			case modeFirst + modeFourth:
				
				//Calculate the change and the percentage
	
				if (NumberUtils.isNumeric(firstValue) && NumberUtils.isNumeric(fourthValue)) {				
					
					BigDecimal percentageIncrease = NumberUtils.toBigDecimal(fourthValue).subtract(NumberUtils.toBigDecimal(firstValue)).multiply(increase);
					
					if (percentageIncrease.compareTo(BigDecimal.ZERO) == 0) {
						thirdValue = "0";
					}
					else {
						thirdValue = percentageIncrease.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
					}
										
					// With a zero base the percentage is "0" when the new value is zero and the
					// marker string otherwise.
					if (NumberUtils.toBigDecimal(firstValue).compareTo(BigDecimal.ZERO) == 0) {						
						if (NumberUtils.toBigDecimal(fourthValue).multiply(increase).compareTo(BigDecimal.ZERO) == 0) {
							secondValue = "0";
						}
						else {
							secondValue = "\u221e";
						}
					} else {
						
						// The percentage divides the rounded change string, so the precision
						// setting affects it.
						BigDecimal percent = NumberUtils.toBigDecimal(thirdValue).divide(NumberUtils.toBigDecimal(firstValue), 50, RoundingMode.HALF_UP).multiply(hundred);
						
						if (percent.compareTo(BigDecimal.ZERO) == 0) {
							secondValue = "0";
						}
						else {					
							secondValue = percent.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
					}
					
					thirdValue = formatDigits(thirdValue);
					secondValue = formatDigits(secondValue);
					
					if (settings.removeBackground) {
						secondLabel.setText("");
						thirdLabel.setText("");
					}
					
				}
				else {
					thirdValue = "";
					secondValue = "";
					thirdLabel.setText(resourceHelper.getString(R.string.isthis));
					secondLabel.setText(resourceHelper.getString(R.string.percentof));
				}
				
				thirdScreen.setText(thirdValue);
				secondScreen.setText(secondValue);
				thirdScroll.scrollTo(0, 0);
				secondScroll.scrollTo(0, 0);
				break;
			
			// Inputs percentage and new value. Example 15 and 230 with increase: divisor = 100 +
			// 15 = 115, change = 230 / 115 x 15 = 30, base = 230 - 30 = 200. A zero divisor, for
			// example 100 with decrease, fills both outputs with the marker string.
			case modeSecond + modeFourth:
				
				//Calculate the change and the starting value
	
				if (NumberUtils.isNumeric(fourthValue) && NumberUtils.isNumeric(secondValue)) {				
					
					BigDecimal divisor = hundred.add(NumberUtils.toBigDecimal(secondValue).multiply(increase));
					
					if (divisor.compareTo(BigDecimal.ZERO) == 0) {
						thirdValue = "\u221e";
						firstValue = "\u221e";
					}
					else {
						BigDecimal change = NumberUtils.toBigDecimal(fourthValue).divide(hundred.add(NumberUtils.toBigDecimal(secondValue).multiply(increase)), 50, RoundingMode.HALF_UP).multiply(NumberUtils.toBigDecimal(secondValue));
						change = change.setScale(settings.precision, settings.roundingMode);
						
						if (change.compareTo(BigDecimal.ZERO) == 0) {
							thirdValue = "0";
						}
						else {
							thirdValue = change.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
						
						// The base is derived from the change after it was rounded to precision.
						BigDecimal first = NumberUtils.toBigDecimal(fourthValue).subtract(increase.multiply(change));
						
						if (first.compareTo(BigDecimal.ZERO) == 0) {
							firstValue = "0";
						}
						else {					
							firstValue = first.setScale(settings.precision, settings.roundingMode).stripTrailingZeros().toPlainString();
						}
					}
					
					thirdValue = formatDigits(thirdValue);
					firstValue = formatDigits(firstValue);
					
					if (settings.removeBackground) {
						thirdLabel.setText("");
						firstLabel.setText("");
					}
					
				}
				else {
					thirdValue = "";
					firstValue = "";
					thirdLabel.setText(resourceHelper.getString(R.string.isthis));
					firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
				}
				
				thirdScreen.setText(thirdValue);
				firstScreen.setText(firstValue);
				thirdScroll.scrollTo(0, 0);
				firstScroll.scrollTo(0, 0);
				break;				
			default: break;
			
		}
		
	}	
	
	/**
	 * Ends the selection on the active screen only, then hides the toolbar, which also unlocks the
	 * drawer.
	 */
	public void clearScreenSelection() {
		switch (currentMode) {
			case modeFirst:
				firstScreen.finishSelection();
				break;			
			case modeSecond:
				secondScreen.finishSelection();
				break;
			case modeThird:
				thirdScreen.finishSelection();
				break;
			case modeFourth:
				fourthScreen.finishSelection();
				break;
			default:break;
		}
		setToolbarVisible(false);
	}
	
	/**
	 * Copies the selected part of the active field without grouping characters; an empty selection
	 * copies an empty string. selectionStart must not exceed selectionEnd for the substring.
	 */
	public void copySelectedText() {
		
		int startPos = selectionStart;
		int endPos = selectionEnd;
		
		String text = getCurrentText().substring(startPos, endPos);
    	
    	RefreshScreens(true);
    	
		Clipboard.setClip(removeGrouping(text), this);
		
	}
	
	/**
	 * Colour picker callback: each item id updates one field of the shared ThemeColors, then the
	 * whole calculator theme is reapplied so the change shows at once.
	 */
	@Override
	public void onColorChanged(int id, int itemId, int color) {
		if (itemId == R.id.themeColorItem) {
			colorScheme.themeColor = color;
		}
		if (itemId == R.id.themeTextColorItem) {
			colorScheme.themeTextColor = color;
		}
		if (itemId == R.id.backgroundColorItem) {
			colorScheme.backgroundColor = color;
		}
		if (itemId == R.id.buttonTextColorItem) {
			colorScheme.buttonTextColor = color;
		}
		if (itemId == R.id.cursorColorItem) {
			colorScheme.new2CursorColor = color;
		}
		if (itemId == R.id.backgroundTextColorItem) {
			colorScheme.backgroundTextColor = color;
		}
		if (itemId == R.id.fieldOutlinesColorItem) {
			colorScheme.fieldOutlinesColor = color;
		}
		if (itemId == R.id.inputFieldColorItem) {
			colorScheme.calculatedFieldColor = color;
		}
		if (itemId == R.id.calculatedFieldColorItem) {
			colorScheme.inputFieldColor = color;
		}
		colorScheme.applyCalculatorTheme(this);
	}
	
	/**
	 * True only when the active field's frame holds focus; for an inactive frame it is false,
	 * which lets dispatchKeyEvent pass Enter on to that frame's onKey.
	 */
	public boolean isScreenFocused() {
		return currentMode == modeFirst && firstFrame.hasFocus() || currentMode == modeSecond && secondFrame.hasFocus()
				|| currentMode == modeThird && thirdFrame.hasFocus() || currentMode == modeFourth && fourthFrame.hasFocus();
	}
	
	/**
	 * Clears all four fields, restores every hint label and puts the caret at 0.
	 */
	public void acPress(View view) {
		FeedbackUtils.playClick();
		firstValue = "";
		secondValue = "";
		thirdValue = "";
		fourthValue = "";
		firstScreen.setText("");
		secondScreen.setText(secondValue);
		thirdScreen.setText(thirdValue);
		fourthScreen.setText(fourthValue);
		firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
		secondLabel.setText(resourceHelper.getString(R.string.percentof));
		thirdLabel.setText(resourceHelper.getString(R.string.isthis));
		fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
		selectionStart = 0;
		selectionEnd = 0;
		RefreshScreens(true);
	}
	
	/**
	 * Removes the selected range through setActiveText, leaving the caret at its start, and puts
	 * the removed text without grouping on the clipboard. With no selection the field only
	 * refreshes and an empty string is copied.
	 */
	public void cutSelectedText() {
		int startPos = selectionStart;
		int endPos = selectionEnd;
		String text = getCurrentText();
		if (startPos != endPos) {
			setActiveText(text.substring(0, startPos) + text.substring(endPos), startPos);
		}
		else {
			RefreshScreens(true);
		}
		Clipboard.setClip(removeGrouping(text.substring(startPos, endPos)), this);
	}
	
	/**
	 * Deletes the selection, or the character left of a collapsed caret, then recalculates. With
	 * no selection and the caret at 0 nothing happens, which also keeps the substring below from
	 * getting index -1.
	 */
	public void backspace() {
		FeedbackUtils.playClick();
		int startPos = selectionStart;
		int endPos = selectionEnd;
		if (startPos == endPos && startPos <= 0) {
			return;
		}
		// The value from before the deletion, kept to inspect the character now left of the caret.
		String text = currentMode == modeFirst ? firstValue : currentMode == modeSecond ? secondValue : currentMode == modeThird ? thirdValue : fourthValue;
		if (startPos == endPos) {
			selectionStart = startPos - 1;
		}
		switch (currentMode) {
			case modeFirst:
				firstValue = firstValue.substring(0, selectionStart) + firstValue.substring(selectionEnd);
				break;
			case modeSecond:
				secondValue = secondValue.substring(0, selectionStart) + secondValue.substring(selectionEnd);
				break;
			case modeThird:
				thirdValue = thirdValue.substring(0, selectionStart) + thirdValue.substring(selectionEnd);
				break;
			default:
				fourthValue = fourthValue.substring(0, selectionStart) + fourthValue.substring(selectionEnd);
				break;
		}
		// Step over a group separator left of the deleted character
		if (selectionStart > 0 && NumberUtils.isSpaceChar(text.substring(selectionStart - 1, selectionStart))) {
			selectionStart--;
		}
		selectionEnd = selectionStart;
		Calculate();
		RefreshScreens(true);
	}
	
	// Shows the key as pressed and keeps the focus on the active screen
	public void pressKeyButton(View view, KeyEvent event) {
		// Mirrors a hardware key on an on-screen key: key down shows it pressed and runs its click
		// handler, key up releases it. Focus then returns to the active field's frame so later
		// keys still arrive there.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			view.setPressed(true);
			view.performClick();
		}
		else if (event.getAction() == KeyEvent.ACTION_UP) {
			view.setPressed(false);
		}
		switch (currentMode) {
			case modeFirst:
				firstFrame.requestFocus();
				break;
			case modeSecond:
				secondFrame.requestFocus();
				break;
			case modeThird:
				thirdFrame.requestFocus();
				break;
			case modeFourth:
				fourthFrame.requestFocus();
				break;
			default:break;
		}
	}
	
	/**
	 * Activity-level key handling that runs before any view sees the event. Digits, the numpad
	 * separator, delete and clear are always consumed by pressing the matching on-screen key. The
	 * arrows are consumed only when unmodified with the active frame focused, and Enter only with
	 * the active frame focused; otherwise they go on to normal focus navigation and the frames'
	 * onKey.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (event.hasNoModifiers() && isScreenFocused()) {
					pressKeyButton(leftButton, event);
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						moveCursorLeft();
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (event.hasNoModifiers() && isScreenFocused()) {
					pressKeyButton(rightButton, event);
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						moveCursorRight();
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_CLEAR:
			case KeyEvent.KEYCODE_FORWARD_DEL:
				pressKeyButton(clearButton, event);
				return true;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				if (isScreenFocused()) {
					pressKeyButton(enterButton, event);
					return true;
				}
				break;
			// Deletion runs here directly on key down, in addition to showing the on-screen key
			// pressed.
			case KeyEvent.KEYCODE_DEL:
				pressKeyButton(backspaceButton, event);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					backspace();
				}
				return true;
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_NUMPAD_0:
				pressKeyButton(digit0Button, event);
				return true;
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_NUMPAD_1:
				pressKeyButton(digit1Button, event);
				return true;
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_NUMPAD_2:
				pressKeyButton(digit2Button, event);
				return true;
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_NUMPAD_3:
				pressKeyButton(digit3Button, event);
				return true;
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_NUMPAD_4:
				pressKeyButton(digit4Button, event);
				return true;
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_NUMPAD_5:
				pressKeyButton(digit5Button, event);
				return true;
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_NUMPAD_6:
				pressKeyButton(digit6Button, event);
				return true;
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_NUMPAD_7:
				pressKeyButton(digit7Button, event);
				return true;
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_NUMPAD_8:
				pressKeyButton(digit8Button, event);
				return true;
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_NUMPAD_9:
				pressKeyButton(digit9Button, event);
				return true;
			case KeyEvent.KEYCODE_NUMPAD_DOT:
			case KeyEvent.KEYCODE_NUMPAD_COMMA:
				pressKeyButton(decimalButton, event);
				return true;
			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Inserts the configured decimal marker: '.' for decimalMarker 0, ',' otherwise.
	 */
	public void dpPress(View view) {
		FeedbackUtils.playClick();
		if (settings.decimalMarker == 0) {
			insertText(".");
			return;
		}
		insertText(",");
	}
	
	/**
	 * Returns null for a mode outside the four bits.
	 */
	public String getCurrentText() {
		switch (currentMode) {
			case modeFirst:
				return firstValue;
			case modeSecond:
				return secondValue;
			case modeThird:
				return thirdValue;
			case modeFourth:
				return fourthValue;
			default:
				return null;
		}
	}
	
	// Swaps the active screen with the previous one
	public void enterPress(View view) {
		FeedbackUtils.playClick();
		// Example: active first, previous second; afterwards second is active and first is
		// previous. The pair is unchanged, so Calculate keeps the same case and only the field
		// being edited moves.
		int current = currentMode;
		switch (current) {
			case modeFirst:
				firstScreen.selectionEnabled = false;
				break;
			case modeSecond:
				secondScreen.selectionEnabled = false;
				break;
			case modeThird:
				thirdScreen.selectionEnabled = false;
				break;
			default:
				fourthScreen.selectionEnabled = false;
				break;
		}
		int previous = previousMode;
		previousMode = current;
		currentMode = previous;
		// The newly active field gets a caret at its end, a scroll to its end after the next
		// layout, and the keyboard focus.
		switch (previous) {
			case modeFirst:
				selectionStart = firstValue.length();
				scrollToEndAfterLayout(firstScreen, firstScroll);
				firstFrame.requestFocus();
				break;
			case modeSecond:
				selectionStart = secondValue.length();
				scrollToEndAfterLayout(secondScreen, secondScroll);
				secondFrame.requestFocus();
				break;
			case modeThird:
				selectionStart = thirdValue.length();
				scrollToEndAfterLayout(thirdScreen, thirdScroll);
				thirdFrame.requestFocus();
				break;
			default:
				selectionStart = fourthValue.length();
				scrollToEndAfterLayout(fourthScreen, fourthScroll);
				fourthFrame.requestFocus();
				break;
		}
		selectionEnd = selectionStart;
		Calculate();
		RefreshScreens(true);
	}
	
	/**
	 * Replaces the current selection in the active field with text and puts the caret right after
	 * it, then recalculates and refreshes. The selection must lie within the field, which
	 * syncCurrentText keeps true. Example: "12" with the caret at 1, inserting "5", gives "152"
	 * with the caret at 2.
	 */
	public void insertText(String text) {
		switch (currentMode) {
			case modeFirst:
				firstValue = firstValue.substring(0, selectionStart) + text + firstValue.substring(selectionEnd);
				break;
			case modeSecond:
				secondValue = secondValue.substring(0, selectionStart) + text + secondValue.substring(selectionEnd);
				break;
			case modeThird:
				thirdValue = thirdValue.substring(0, selectionStart) + text + thirdValue.substring(selectionEnd);
				break;
			default:
				fourthValue = fourthValue.substring(0, selectionStart) + text + fourthValue.substring(selectionEnd);
				break;
		}
		selectionStart += text.length();
		selectionEnd = selectionStart;
		Calculate();
		RefreshScreens(true);
	}
	
	/**
	 * HintBox callback. Option 0 shows the increase hint at the centre of the sign toggle with
	 * option 1; any other option stops here.
	 */
	@Override
	public void onOptionSelected(int option) {
		if (option != 0) {
			return;
		}
		int[] location = new int[2];
		HintBox hintBox = new HintBox(this);
		signToggle.getLocationInWindow(location);
		hintBox.setHintBoxListener(this);
		hintBox.show(resourceHelper.getString(R.string.increase_hint), 1, location[0] + signToggle.getWidth() * 0.5f, location[1] + signToggle.getHeight() * 0.5f);
	}
	
	/**
	 * Reports the dragging flag of the active screen; onBackPressed uses it to end a selection
	 * before anything else.
	 */
	public boolean isSelectionActive() {
		switch (currentMode) {
			case modeFirst:
				return firstScreen.dragging;
			case modeSecond:
				return secondScreen.dragging;
			case modeThird:
				return thirdScreen.dragging;
			case modeFourth:
				return fourthScreen.dragging;
			default:
				return false;
		}
	}
	
	/**
	 * Settings choice callback. A language change relabels titles and menus only. Decimal marker
	 * and separator changes reformat every field before recalculating, so stored strings use the
	 * new characters. Rounding maps index 0 to HALF_UP, 1 to FLOOR and any other to CEILING.
	 */
	@Override
	public void onChoiceSelected(int id, int itemId, int index, String value) {
		if (itemId == R.id.languageItem) {
			settings.languageCode = index;
			resourceHelper.applyLocale(this, index);
			resourceHelper.setupTitles(this);
			resourceHelper.setupMenuLabels(this);
			return;
		}
		if (itemId == R.id.decimalMarkerItem) {
			settings.decimalMarker = index;
			// With marker 0 the second grouping option is labelled comma, otherwise point; the
			// current separatorType stays selected.
			if (index == 0) {
				((TextView) findViewById(R.id.decimal_point)).setText("\u00b7");
				settingsPanel.findItem(R.id.css_separator_type).setOptions(new String[]{resourceHelper.getString(R.string.space), resourceHelper.getString(R.string.comma)}, settings.separatorType);
			}
			else {
				((TextView) findViewById(R.id.decimal_point)).setText("\u1808");
				settingsPanel.findItem(R.id.css_separator_type).setOptions(new String[]{resourceHelper.getString(R.string.space), resourceHelper.getString(R.string.point)}, settings.separatorType);
			}
			reformatAll();
			Calculate();
			RefreshScreens(true);
			return;
		}
		if (itemId == R.id.css_separator_type) {
			settings.separatorType = index;
			reformatAll();
			Calculate();
			RefreshScreens(true);
			return;
		}
		if (itemId == R.id.roundingItem) {
			settings.roundingType = index;
			if (index == 0) {
				settings.roundingMode = RoundingMode.HALF_UP;
			}
			else if (index == 1) {
				settings.roundingMode = RoundingMode.FLOOR;
			}
			else {
				settings.roundingMode = RoundingMode.CEILING;
			}
			Calculate();
			RefreshScreens(true);
		}
	}
	
	// Up, down and tab need shift; numpad 2 and 8 act as arrows without num lock
	public boolean shouldHandleKey(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_TAB) {
			return keyCode != KeyEvent.KEYCODE_NUMPAD_2 && keyCode != KeyEvent.KEYCODE_NUMPAD_8 || event.isNumLockOn();
		}
		return event.hasModifiers(KeyEvent.META_SHIFT_ON);
	}
	
	// Toggles between increase and decrease, fading the calculated screens
	public void incDec(View view) {
		// Flips settings.increase, fades the sign toggle and the two computed fields out over 50
		// ms, relabels and recalculates while they are fully faded, then fades them back in over
		// 50 ms.
		if (!animating) {
			FeedbackUtils.playClick();
			animating = true;
			settings.increase = !settings.increase;
			ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
			animator.setDuration(50L);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					signToggle.setAlpha((Float) animation.getAnimatedValue());
					// The computed fields are the bits outside the input pair. Example: current 1
					// and previous 2 give ~3, which has bits 4 and 8 set, so the third and fourth
					// fields fade while the inputs stay opaque.
					int fadingScreens = ~(previousMode + currentMode);
					if ((fadingScreens & modeFirst) == modeFirst) {
						firstScreen.setAlpha((Float) animation.getAnimatedValue());
					}
					if ((fadingScreens & modeSecond) == modeSecond) {
						secondScreen.setAlpha((Float) animation.getAnimatedValue());
					}
					if ((fadingScreens & modeThird) == modeThird) {
						thirdScreen.setAlpha((Float) animation.getAnimatedValue());
					}
					if ((fadingScreens & modeFourth) == modeFourth) {
						fourthScreen.setAlpha((Float) animation.getAnimatedValue());
					}
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					updateSignLabel();
					Calculate();
					RefreshScreens(true);
					ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
					fadeIn.setDuration(50L);
					fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator fadeAnimation) {
							signToggle.setAlpha((Float) fadeAnimation.getAnimatedValue());
							int fadingScreens = ~(previousMode + currentMode);
							if ((fadingScreens & modeFirst) == modeFirst) {
								firstScreen.setAlpha((Float) fadeAnimation.getAnimatedValue());
							}
							if ((fadingScreens & modeSecond) == modeSecond) {
								secondScreen.setAlpha((Float) fadeAnimation.getAnimatedValue());
							}
							if ((fadingScreens & modeThird) == modeThird) {
								thirdScreen.setAlpha((Float) fadeAnimation.getAnimatedValue());
							}
							if ((fadingScreens & modeFourth) == modeFourth) {
								fourthScreen.setAlpha((Float) fadeAnimation.getAnimatedValue());
							}
						}
					});
					fadeIn.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator fadeAnimation) {
							animating = false;
						}
					});
					fadeIn.start();
				}
			});
			animator.start();
		}
	}
	
	/**
	 * A collapsed caret moves one left, and one more if the character now left of it is a grouping
	 * character, so it does not rest just after a separator. A selection collapses to its start.
	 * It always recalculates and refreshes, which also regroups the text.
	 */
	public void moveCursorLeft() {
		FeedbackUtils.playClick();
		int startPos = selectionStart;
		int endPos = selectionEnd;
		if (startPos == endPos && startPos <= 0) {
			return;
		}
		String text = currentMode == modeFirst ? firstValue : currentMode == modeSecond ? secondValue : currentMode == modeThird ? thirdValue : fourthValue;
		if (startPos == endPos) {
			selectionStart = startPos - 1;
			// Step over a group separator
			if (selectionStart > 0 && NumberUtils.isSpaceChar(text.substring(startPos - 2, selectionStart))) {
				selectionStart--;
			}
		}
		selectionEnd = selectionStart;
		Calculate();
		RefreshScreens(true);
	}
	
	/**
	 * Reads nine colour values from the all_colors element of the XML document at uri into the
	 * shared ThemeColors and reapplies the theme. The tag names match those written by
	 * exportColors, so an exported file loads back into the same fields. A failure to open, parse
	 * or close the document, or a missing all_colors element, ends in the failed toast.
	 */
	public void importColors(Uri uri) {
		boolean loaded = false;
		boolean complete = true;
		try {
			try (InputStream stream = getContentResolver().openInputStream(uri)) {
				XmlColorDocument document = XmlColorDocument.parse(stream);
				Element element = document.getElement("all_colors");
				// A missing all_colors element is handled like a parse failure.
				if (element == null) {
					throw new Exception();
				}
				// Each value has its own try, so a missing or bad entry keeps its old colour,
				// clears complete and does not stop the rest.
				try {
					colorScheme.themeColor = Integer.parseInt(document.getValue(element, "theme_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.themeTextColor = Integer.parseInt(document.getValue(element, "theme_text_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.backgroundColor = Integer.parseInt(document.getValue(element, "background_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.buttonTextColor = Integer.parseInt(document.getValue(element, "text_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.new2CursorColor = Integer.parseInt(document.getValue(element, "cursor_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.backgroundTextColor = Integer.parseInt(document.getValue(element, "background_text_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.fieldOutlinesColor = Integer.parseInt(document.getValue(element, "border_color"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.calculatedFieldColor = Integer.parseInt(document.getValue(element, "input_indicator"));
				} catch (Exception e) {
					complete = false;
				}
				try {
					colorScheme.inputFieldColor = Integer.parseInt(document.getValue(element, "output_indicator"));
				} catch (Exception e) {
					complete = false;
				}
				// The theme is reapplied even after a partial import.
				colorScheme.applyCalculatorTheme(this);
			}
			// Set only when the whole block, including closing the stream, finished without an
			// exception.
			loaded = true;
		} catch (Exception e) {
			// Reported below as a failed import
		}
		if (!loaded) {
			new ToastView(this, R.string.import_failed).show();
		}
		else if (!complete) {
			new ToastView(this, R.string.import_incomplete).show();
		}
	}
	
	/**
	 * Clipboard text is reduced by normalizeInput to digits and at most one separator before it
	 * replaces the selection.
	 */
	public void pasteText() {
		insertText(normalizeInput(Clipboard.getClip(this)));
	}
	
	/**
	 * A digit key inserts its own label text, so each label must be exactly its digit.
	 */
	public void numberPress(View view) {
		FeedbackUtils.playClick();
		insertText(((TextView) view).getText().toString());
	}
	
	/**
	 * Deletes every character NumberUtils.isSpaceChar accepts; i steps back after each deletion so
	 * the character that moves into position i is checked too.
	 */
	public String removeGrouping(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (NumberUtils.isSpaceChar(text.substring(i, i + 1))) {
				text = text.substring(0, i) + text.substring(i + 1);
				i--;
			}
		}
		return text;
	}
	
	/**
	 * Back first ends an active selection, then closes an open drawer, and only then leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (isSelectionActive()) {
			clearScreenSelection();
			return;
		}
		if (drawerLayout.isDrawerOpen(drawerView)) {
			drawerLayout.closeDrawer(drawerView);
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * Key listener on the four field frames, acting on key down and only on keys shouldHandleKey
	 * accepts. Enter on an inactive frame makes that field active with the caret at its end.
	 * Printable digits, ',' and '.' are inserted, the separator always as the configured marker.
	 * A, X, C and V are kept out of that branch so their Ctrl shortcuts reach the select all, cut,
	 * copy and paste cases below.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (shouldHandleKey(event) && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			//Enter on an inactive screen makes it the active one
			
			if (view.getId() == R.id.firstFrame && currentMode != modeFirst && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
				// With fromUser true, onSelectionChanged keeps the toolbar hidden.
				onSelectionChanged(firstValue.length(), firstValue.length(), R.id.firstScreen, true);
				scrollToEndAfterLayout(firstScreen, firstScroll);
				return true;
			}
			if (view.getId() == R.id.secondFrame && currentMode != modeSecond && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
				onSelectionChanged(secondValue.length(), secondValue.length(), R.id.secondScreen, true);
				scrollToEndAfterLayout(secondScreen, secondScroll);
				return true;
			}
			if (view.getId() == R.id.thirdFrame && currentMode != modeThird && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
				onSelectionChanged(thirdValue.length(), thirdValue.length(), R.id.thirdScreen, true);
				scrollToEndAfterLayout(thirdScreen, thirdScroll);
				return true;
			}
			if (view.getId() == R.id.fourthFrame && currentMode != modeFourth && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
				onSelectionChanged(fourthValue.length(), fourthValue.length(), R.id.fourthScreen, true);
				scrollToEndAfterLayout(fourthScreen, fourthScroll);
				return true;
			}
			
			// getUnicodeChar is 0 for keys with no character, and those go to the command branch.
			int unicodeChar = event.getUnicodeChar();
			if (unicodeChar != 0 && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && keyCode != KeyEvent.KEYCODE_ENTER
					&& keyCode != KeyEvent.KEYCODE_A && keyCode != KeyEvent.KEYCODE_X
					&& keyCode != KeyEvent.KEYCODE_C && keyCode != KeyEvent.KEYCODE_V) {
				// Only characters that fit in one char are considered.
				if (Character.toChars(unicodeChar, charBuffer, 0) == 1) {
					char character = charBuffer[0];
					String text = String.valueOf(character);
					switch (character) {
						case ',':
						case '.':
							FeedbackUtils.playClick();
							if (settings.decimalMarker == 0) {
								insertText(".");
							}
							else {
								insertText(",");
							}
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
							FeedbackUtils.playClick();
							insertText(text);
							return true;
						default:
							break;
					}
				}
			}
			else {
				switch (keyCode) {
					case KeyEvent.KEYCODE_A:
						if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
							moveSelectionFromKeyboard(keyCode);
							return true;
						}
						return false;
					case KeyEvent.KEYCODE_C:
						if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
							copySelectedText();
							return true;
						}
						return false;
					case KeyEvent.KEYCODE_V:
						if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
							pasteText();
							return true;
						}
						return false;
					case KeyEvent.KEYCODE_X:
						if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
							cutSelectedText();
							return true;
						}
						return false;
					case KeyEvent.KEYCODE_DEL:
						if (event.hasNoModifiers()) {
							backspace();
							return true;
						}
						return false;
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
							moveSelectionFromKeyboard(keyCode);
							return true;
						}
						return false;
					case KeyEvent.KEYCODE_CUT:
						cutSelectedText();
						return true;
					case KeyEvent.KEYCODE_COPY:
						copySelectedText();
						return true;
					case KeyEvent.KEYCODE_PASTE:
						pasteText();
						return true;
					// Clear and forward delete without modifiers empty all fields like the AC key;
					// with modifiers the switch breaks and the key is not consumed.
					case KeyEvent.KEYCODE_CLEAR:
					case KeyEvent.KEYCODE_FORWARD_DEL:
						if (event.hasNoModifiers()) {
							acPress(null);
							return true;
						}
						break;
					default:
						return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Toolbar actions during a selection; each plays a click and returns true, and unknown items
	 * return false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.selecAll) {
			FeedbackUtils.playClick();
			selectAll();
			return true;
		}
		if (itemId == R.id.cut) {
			FeedbackUtils.playClick();
			cutSelectedText();
			return true;
		}
		if (itemId == R.id.copy) {
			FeedbackUtils.playClick();
			copySelectedText();
			return true;
		}
		if (itemId == R.id.paste) {
			FeedbackUtils.playClick();
			pasteText();
			return true;
		}
		return false;
	}
	
	/**
	 * Pending repeats are cancelled so nothing keeps deleting or moving once the activity leaves
	 * the foreground. Settings and colours are then saved, the colours through commit, which
	 * writes them before returning.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(backspaceRepeater);
		handler.removeCallbacks(rightRepeater);
		handler.removeCallbacks(leftRepeater);
		settings.save(this);
		SharedPreferences.Editor editor = settings.edit(this);
		colorScheme.savePreferences(editor);
		editor.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Feedback resources are set up on each start and released in onStop. The vibration setting is
	 * hidden when there is no vibrator or it reports none.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FeedbackUtils.init(this);
		Vibrator vibrator = FeedbackUtils.vibrator;
		if (vibrator != null && vibrator.hasVibrator()) {
			return;
		}
		// No vibrator: hide the vibration setting
		settingsPanel.findItem(R.id.css_vibration).setVisibility(View.GONE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FeedbackUtils.release();
	}
	
	/**
	 * A collapsed caret before the end moves one right; if the character just passed is a grouping
	 * character it moves once more, past the first digit of the next group. A selection collapses
	 * to its start. At the end with no selection the caret stays, but the method still
	 * recalculates and refreshes.
	 */
	public void moveCursorRight() {
		FeedbackUtils.playClick();
		String text;
		switch (currentMode) {
			case modeFirst:
				text = firstValue;
				break;
			case modeSecond:
				text = secondValue;
				break;
			case modeThird:
				text = thirdValue;
				break;
			default:
				text = fourthValue;
				break;
		}
		if (selectionStart != selectionEnd || selectionStart < text.length()) {
			if (selectionStart == selectionEnd) {
				selectionStart++;
				// Step over a group separator
				if (NumberUtils.isSpaceChar(text.substring(selectionStart - 1, selectionStart))) {
					selectionStart++;
				}
			}
			selectionEnd = selectionStart;
		}
		Calculate();
		RefreshScreens(true);
	}
	
	/**
	 * Writes the nine theme colours under an all_colors element to uri, opened in "wt" mode so an
	 * existing file is truncated first. On any failure a toast is shown and the document is
	 * deleted so no partial file is left; a failed delete is ignored.
	 */
	public void exportColors(Uri uri) {
		try (OutputStream stream = getContentResolver().openOutputStream(uri, "wt")) {
			XmlColorDocument document = XmlColorDocument.create("all_colors");
			// A null document is turned into an exception so it takes the same failure path.
			if (document == null) {
				throw new Exception("unable to create xml doc");
			}
			Element element = document.getElement("all_colors");
			document.setValue(element, "theme_color", colorScheme.themeColor);
			document.setValue(element, "theme_text_color", colorScheme.themeTextColor);
			document.setValue(element, "background_color", colorScheme.backgroundColor);
			document.setValue(element, "text_color", colorScheme.buttonTextColor);
			document.setValue(element, "cursor_color", colorScheme.new2CursorColor);
			document.setValue(element, "background_text_color", colorScheme.backgroundTextColor);
			document.setValue(element, "border_color", colorScheme.fieldOutlinesColor);
			document.setValue(element, "input_indicator", colorScheme.calculatedFieldColor);
			document.setValue(element, "output_indicator", colorScheme.inputFieldColor);
			document.write(stream);
		} catch (Exception e) {
			new ToastView(this, R.string.export_failed).show();
			// Remove the incomplete file
			try {
				DocumentsContract.deleteDocument(getContentResolver(), uri);
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Scrolls a field to its right end once its next layout has run and its new width is known.
	 * The target lives in the shared pending fields and each listener removes itself after one
	 * call. If a second call comes before the layout, the first listener to fire scrolls the
	 * newest target and clears it, and the other finds nothing to do.
	 */
	public void scrollToEndAfterLayout(Screen screen, MyHorizontalScrollView scrollView) {
		pendingScroll = scrollView;
		pendingScreen = screen;
		screen.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				view.removeOnLayoutChangeListener(this);
				HorizontalScrollView targetScroll = pendingScroll;
				if (targetScroll != null) {
					View targetScreen = pendingScreen;
					if (targetScreen != null) {
						// Scrolling to the screen's width reaches its right end;
						// HorizontalScrollView clamps the value to its scroll range.
						targetScroll.smoothScrollTo(targetScreen.getWidth(), 0);
						pendingScroll = null;
						pendingScreen = null;
					}
				}
			}
		});
	}
	
	/**
	 * Selects the whole active field, but only while its screen is in dragging mode; otherwise
	 * nothing changes.
	 */
	public void selectAll() {
		String text;
		Screen screen;
		switch (currentMode) {
			case modeFirst:
				text = firstValue;
				screen = firstScreen;
				break;
			case modeSecond:
				text = secondValue;
				screen = secondScreen;
				break;
			case modeThird:
				text = thirdValue;
				screen = thirdScreen;
				break;
			case modeFourth:
				text = fourthValue;
				screen = fourthScreen;
				break;
			default:
				text = null;
				screen = null;
				break;
		}
		if (text != null && screen != null && screen.dragging) {
			selectionStart = 0;
			selectionEnd = text.length();
			screen.setSelectionSilently(selectionStart, selectionEnd);
		}
	}
	
	public void settingsPress(View view) {
		FeedbackUtils.playClick();
		drawerLayout.openDrawer(drawerView);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_calculator;
	}
	
	/**
	 * Hands Ctrl+A or a shift-arrow key to the active screen, which adjusts its own selection.
	 */
	public void moveSelectionFromKeyboard(int keyCode) {
		switch (currentMode) {
			case modeFirst:
				firstScreen.setSelectionFromKeyboard(keyCode);
				break;
			case modeSecond:
				secondScreen.setSelectionFromKeyboard(keyCode);
				break;
			case modeThird:
				thirdScreen.setSelectionFromKeyboard(keyCode);
				break;
			case modeFourth:
				fourthScreen.setSelectionFromKeyboard(keyCode);
				break;
			default:break;
		}
	}
	
	/**
	 * Settings switch callback; each matching item updates its setting and applies it to the live
	 * views.
	 */
	@Override
	public void onToggleChanged(int id, int itemId, boolean value) {
		if (itemId == R.id.css_keep_screen_on) {
			settings.keepScreenOn = value;
			if (value) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		
		// Switching grouping reformats every stored string, so all four fields take the new form
		// before recalculating.
		if (itemId == R.id.css_digit_separator) {
			settings.isSeparator = value;
			
			if (value) {
				settingsPanel.findItem(R.id.css_separator_type).setVisibility(View.VISIBLE);
			}
			else {
				settingsPanel.findItem(R.id.css_separator_type).setVisibility(View.GONE);
			}
			
    		reformatAll();
    		Calculate();
    		RefreshScreens(true);
		}
		
		if (itemId == R.id.css_show_scrollbars) {
			
			settings.showScrollbars = value;
						
			firstScroll.setHorizontalScrollBarEnabled(value);
			secondScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
			thirdScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
			fourthScroll.setHorizontalScrollBarEnabled(settings.showScrollbars);
			firstScroll.invalidate();
			secondScroll.invalidate();
			thirdScroll.invalidate();
			fourthScroll.invalidate();
		}
		
		// With removeBackground off every hint label shows; with it on, only the labels of empty
		// fields keep their text.
		if (itemId == R.id.css_remove_background) {
			settings.removeBackground = value;
			
			if (!value) {
				firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
				secondLabel.setText(resourceHelper.getString(R.string.percentof));
				thirdLabel.setText(resourceHelper.getString(R.string.isthis));
				fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));				
			}
			else {
				if (firstValue.length() > 0) {
					firstLabel.setText("");							
				}
				if (secondValue.length() > 0) {	
					secondLabel.setText("");							
				}
				if (thirdValue.length() > 0) {
					thirdLabel.setText("");							
				}
				if (fourthValue.length() > 0) {
					fourthLabel.setText("");							
				}
			}
			
		}
		
		// The toggle stores the inverse, so noCenterCalc is true when the center calculation is
		// switched off. If the current pair is second plus third, previousMode becomes first, so
		// the pair becomes first plus second or first plus third, and the cell colours follow.
		if (itemId == R.id.css_center_calculator) {
			settings.noCenterCalc = !value;
									
			if (currentMode + previousMode == modeSecond + modeThird) {
				previousMode = modeFirst;
				updateCellColors();
			}			
		}
		
	}
	
	/**
	 * Settings drawer actions: help, the colour file choice, and the dark or light theme resets;
	 * any other item goes to onAdSettingClick.
	 */
	@Override
	public void onMenuAction(int id, int itemId) {
		if (itemId == R.id.onlineHelp) {
			int[] location = new int[2];
	        View anchor = settingsPanel.findViewById(R.id.onlineHelp);
	        anchor.getLocationInWindow(location);

	        float anchorX = location[0] + anchor.getWidth() * 0.5f;
	        float anchorY = location[1] + anchor.getHeight() * 0.5f;
	        
			requestFolderAccess(anchorX, anchorY, false);
			return;
		}
		
		// With purchase data and a ready billing connection, choice 0 opens FileSelectActivity
		// with type 0 through openFileLauncher2 and choice 1 with type 1 through
		// saveFileLauncher2, passing the last used folders when known. Otherwise any choice leads
		// to requestFolderAccess anchored at the item's centre.
		if (itemId == R.id.accountSaveCalculation) {
			final int[] location = new int[2];
			View anchor = settingsPanel.findItem(R.id.accountSaveCalculation);
			
			ChoiceDialog choiceDialog = new ChoiceDialog(this, 0, R.string.save_calculation_message);
			choiceDialog.setListener(new ChoiceDialog.ChoiceListener() {
				@Override
	            public void onChoose(int item, int position) {
					
					if (settings.purchaseData != null && billingConnection != null && billingConnection.isReady()) {
						if (item == 0) {
							Intent i = new Intent(CalculatorActivity.this, FileSelectActivity.class);
		    			    i.putExtra("type", 0);
		    			    i.putExtra("xmlFileType", 1);
		    			    String[] thesePaths = settings.allColorsFolders;
		    			    
		    			    if (thesePaths != null) {
		    			    	i.putExtra("startFolders", thesePaths);
		    			    }
		    			    
		    			    openFileLauncher2.launch(i);
						}
						if (item == 1) {
							Intent i = new Intent(CalculatorActivity.this, FileSelectActivity.class);
		    			    i.putExtra("type", 1);
		    			    i.putExtra("xmlFileType", 1);
		    			    String[] thesePaths = settings.allColorsFolders;
		    			    if (thesePaths != null) {
		    			    	i.putExtra("startFolders", thesePaths);
		    			    }
		    			    saveFileLauncher2.launch(i);
						}
						return;
					}
					
					View itemView = settingsPanel.findItem(R.id.accountSaveCalculation);
					itemView.getLocationInWindow(location);
					requestFolderAccess(location[0] + itemView.getWidth() * 0.5f, location[1] + itemView.getHeight() * 0.5f, true);
				}
			});
    				
			choiceDialog.setCancelable(true);
			choiceDialog.setCancelOnTouchOutside(true);

			anchor.getLocationInWindow(location);
	        
			choiceDialog.setAnchorX(location[0] + anchor.getWidth() * 0.5f);
			choiceDialog.setAnchorY(location[1] + anchor.getHeight() * 0.5f);

			choiceDialog.show();
	        
			return;
		}

		if (itemId == R.id.enableDarkMode) {
			int[] location = new int[2];
			
			ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.reset_colors_question, 0);
			confirmDialog.setListener(new ConfirmDialog.ResultListener() {
				@Override
				public void onResult(boolean confirmed, int id) {
					// Confirming clears lightTheme, reloads the colour resources and reapplies the
					// theme.
					if (confirmed) {
		    			settings.lightTheme = false;
						colorScheme.loadCalculatorColorResources(CalculatorActivity.this);
				    	colorScheme.applyCalculatorTheme(CalculatorActivity.this);
					}
				}
			});
			confirmDialog.setCancelable(true);
			confirmDialog.setCancelOnTouchOutside(true);
			confirmDialog.setAnchorMode(0);

			View anchor = settingsPanel.findViewById(R.id.enableDarkMode);
			anchor.getLocationInWindow(location);
	        
			// Center the dialog over the settings item
			confirmDialog.measure();		
			confirmDialog.setPosition(
					location[0] + (anchor.getWidth() - confirmDialog.getPopupWidth()) * 0.5f,
					location[1] + (anchor.getHeight() - confirmDialog.getPopupHeight()) * 0.5f
			);

			// The anchor point is the item's centre, apart from the popup position set above.
			confirmDialog.setAnchorX(location[0] + anchor.getWidth() * 0.5f);
			confirmDialog.setAnchorY(location[1] + anchor.getHeight() * 0.5f);
			confirmDialog.show();
	        
			return;
		}

		if (itemId == R.id.enableLightMode) {
			int[] location = new int[2];
			
			ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.reset_colors_question, 0);
			confirmDialog.setListener(new ConfirmDialog.ResultListener() {
				@Override
				public void onResult(boolean confirmed, int id) {
					// Confirming sets lightTheme, reloads the colour resources and reapplies the
					// theme.
					if (confirmed) {
		    			settings.lightTheme = true;
						colorScheme.loadCalculatorColorResources(CalculatorActivity.this);
				    	colorScheme.applyCalculatorTheme(CalculatorActivity.this);
					}
				}
			});
			confirmDialog.setCancelable(true);
			confirmDialog.setCancelOnTouchOutside(true);
			confirmDialog.setAnchorMode(0);

			View anchor = settingsPanel.findViewById(R.id.enableLightMode);
			anchor.getLocationInWindow(location);
	        
			// Center the dialog over the settings item
			confirmDialog.measure();
			confirmDialog.setPosition(
					location[0] + (anchor.getWidth() - confirmDialog.getPopupWidth()) * 0.5f,
					location[1] + (anchor.getHeight() - confirmDialog.getPopupHeight()) * 0.5f
			);

			confirmDialog.setAnchorX(location[0] + anchor.getWidth() * 0.5f);
			confirmDialog.setAnchorY(location[1] + anchor.getHeight() * 0.5f);
			confirmDialog.show();
	        
			return;
		}
		
		onAdSettingClick(itemId);
	}
	
	/**
	 * Rebuilds the sign text and hint labels, sizes the labels with fitTextSize while they still
	 * hold the full hint texts, then clears the labels of filled fields if removeBackground is on.
	 * fitTextSize reads label widths, so the sizes are useful only after layout.
	 */
	public void resetDisplay() {
    	updateSignLabel();

	    firstLabel.setText(resourceHelper.getString(R.string.whatpercent));
	    secondLabel.setText(resourceHelper.getString(R.string.percentof));
	    thirdLabel.setText(resourceHelper.getString(R.string.isthis));
	    fourthLabel.setText(resourceHelper.getString(R.string.ofwhat));
	    
	    fitTextSize();

		if (settings.removeBackground) {
			if (firstValue.length() != 0) {
				firstLabel.setText("");							
			}
			if (secondValue.length() != 0) {	
				secondLabel.setText("");							
			}
			if (thirdValue.length() != 0) {
				thirdLabel.setText("");							
			}
			if (fourthValue.length() != 0) {
				fourthLabel.setText("");							
			}
		}
		
	    RefreshScreens(true);
    	Calculate();
	}
	
	/**
	 * Reapplies formatDigits to all four stored strings and pushes them to the screens; the
	 * selection is not shifted here, and the next RefreshScreens clamps it to the new lengths.
	 */
	public void reformatAll() {
			
		firstValue = formatDigits(firstValue);
		secondValue = formatDigits(secondValue);
		thirdValue = formatDigits(thirdValue);
		fourthValue = formatDigits(fourthValue);
		
		firstScreen.setText(firstValue);
		secondScreen.setText(secondValue);
		thirdScreen.setText(thirdValue);
		fourthScreen.setText(fourthValue);
		
	}
	
	/**
	 * Sets one size for all four labels: the field text size divided by 3.5, lowered if the text
	 * of the second or third label would not fit in 90% of its width. Example: a 70 px field text
	 * gives 20 px unless a label needs less. Only the second and third labels are measured.
	 */
	public void fitTextSize() {
		//Shrink the screen labels so that they fit on screen
		
		Paint paint = new Paint();
		
		float size = firstScreen.getTextSize() / 3.5f;
		
		paint.set(secondLabel.getPaint());
		float fitSize1 = TextSize.textSizeForWidth(secondLabel.getText().toString(), paint, secondLabel.getWidth() * 0.9f);
		
		size = Math.min(size, fitSize1);
		
		paint.set(thirdLabel.getPaint());
		float fitSize2 = TextSize.textSizeForWidth(thirdLabel.getText().toString(), paint, thirdLabel.getWidth() * 0.9f);
		
		size = Math.min(size, fitSize2);
		
		firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		thirdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		fourthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	/**
	 * After the inherited step, reruns the settings panel setup, titles and menus, reloads the
	 * saved colour preferences and reapplies the theme. Both picker callbacks call this before
	 * they handle their result.
	 */
	@Override
    protected void prepareForImport() {
    	super.prepareForImport();
    	
		settingsPanel.setup(this);
		
	    resourceHelper.setupTitles(this);
	    resourceHelper.setupMenuLabels(this);
	    
		SharedPreferences preferences = settings.getPreferences(this);
        colorScheme.loadCalculatorPreferences(preferences, this);

        //Apply theme colors
        colorScheme.applyCalculatorTheme(this);
        
        applyTheme(null);
    }
	
	/**
	 * Colours four indicator cells by the input pair. Traced over the cases, cellOne follows the
	 * first field, cellThree the second, cellFour the third and cellTwo the fourth: a cell gets
	 * calculatedFieldColor when its field is one of the two inputs and inputFieldColor otherwise.
	 * Example: the pair first plus fourth gives cellOne and cellTwo calculatedFieldColor.
	 */
	public void updateCellColors() {
		switch (currentMode + previousMode) {
		
			case (modeFirst + modeSecond):
				cellOne.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellThree.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellFour.setBackgroundColor(colorScheme.inputFieldColor);
				cellTwo.setBackgroundColor(colorScheme.inputFieldColor);
				break;
			case (modeThird + modeFourth):
				cellOne.setBackgroundColor(colorScheme.inputFieldColor);
				cellThree.setBackgroundColor(colorScheme.inputFieldColor);
				cellFour.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellTwo.setBackgroundColor(colorScheme.calculatedFieldColor);
				break;
			case (modeFirst + modeThird):
				cellOne.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellThree.setBackgroundColor(colorScheme.inputFieldColor);
				cellFour.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellTwo.setBackgroundColor(colorScheme.inputFieldColor);
				break;
			case (modeSecond + modeThird):
				cellOne.setBackgroundColor(colorScheme.inputFieldColor);
				cellThree.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellFour.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellTwo.setBackgroundColor(colorScheme.inputFieldColor);
				break;	
			case (modeFirst + modeFourth):
				cellOne.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellThree.setBackgroundColor(colorScheme.inputFieldColor);
				cellFour.setBackgroundColor(colorScheme.inputFieldColor);
				cellTwo.setBackgroundColor(colorScheme.calculatedFieldColor);
				break;
			case (modeSecond + modeFourth):
				cellOne.setBackgroundColor(colorScheme.inputFieldColor);
				cellThree.setBackgroundColor(colorScheme.calculatedFieldColor);
				cellFour.setBackgroundColor(colorScheme.inputFieldColor);
				cellTwo.setBackgroundColor(colorScheme.calculatedFieldColor);
				break;
			default:break;
			
		}
	}
	
	/**
	 * Sets explicit D-pad neighbours that differ by layout direction. Right from the first, third
	 * and fourth frames stays on the same frame, and down from the fourth frame goes to the digit
	 * 7 key in left-to-right layouts and to backspace otherwise.
	 */
	public void updateFocusChain() {
		if (rootView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
			signToggle.setNextFocusLeftId(R.id.plusMinusModeButton);
			
		    firstFrame.setNextFocusUpId(R.id.plusMinusModeButton);
			firstFrame.setNextFocusRightId(firstFrame.getId());
			firstFrame.setNextFocusDownId(secondFrame.getId());
			
			thirdFrame.setNextFocusRightId(thirdFrame.getId());
			fourthFrame.setNextFocusRightId(fourthFrame.getId());
			
		    fourthFrame.setNextFocusUpId(thirdFrame.getId());
			fourthFrame.setNextFocusDownId(digit7Button.getId());
			return;
		}
		findViewById(R.id.plusMinusModeButton).setNextFocusLeftId(signToggle.getId());
		
	    firstFrame.setNextFocusUpId(R.id.plusMinusModeButton);
		firstFrame.setNextFocusRightId(firstFrame.getId());
		firstFrame.setNextFocusDownId(thirdFrame.getId());
		
		thirdFrame.setNextFocusRightId(thirdFrame.getId());
		fourthFrame.setNextFocusRightId(fourthFrame.getId());
		
	    fourthFrame.setNextFocusUpId(secondFrame.getId());
		fourthFrame.setNextFocusDownId(backspaceButton.getId());
	}
	
	/**
	 * Builds the increase or decrease text with the arrow symbol on one side. The arrow goes first
	 * when the view's layout direction and the lr_key resource disagree, for example an LTR view
	 * with lr_key "RTL", and last when they agree.
	 */
	public void updateSignLabel() {
		String newText;
		if (signToggle.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
			if (resourceHelper.resources.getString(R.string.lr_key).equals("RTL")) {
				newText = settings.increase ? arrowSymbol + " " + resourceHelper.getString(R.string.increase) : arrowSymbol + " " + resourceHelper.getString(R.string.decrease);
			}
			else {
				newText = settings.increase ? resourceHelper.getString(R.string.increase) + " " + arrowSymbol : resourceHelper.getString(R.string.decrease) + " " + arrowSymbol;
			}
		}
		else {
			if (!resourceHelper.resources.getString(R.string.lr_key).equals("RTL")) {
				newText = settings.increase ? arrowSymbol + " " + resourceHelper.getString(R.string.increase) : arrowSymbol + " " + resourceHelper.getString(R.string.decrease);
			}
			else {
				newText = settings.increase ? resourceHelper.getString(R.string.increase) + " " + arrowSymbol : resourceHelper.getString(R.string.decrease) + " " + arrowSymbol;
			}
		}
		signToggle.setText(newText);
	}

    /**
     * Deletes again every 100 ms for as long as backspaceHeld stays true; clearing the flag ends
     * the chain at its next run.
     */
    public class BackspaceRepeater implements Runnable {
        @Override
        public void run() {
            if (backspaceHeld) {
                backspace();
                handler.postDelayed(backspaceRepeater, 100L);
            }
        }
    }

    /**
     * Moves the caret left every 100 ms while leftHeld stays true.
     */
    public class LeftRepeater implements Runnable {
        @Override
        public void run() {
            if (leftHeld) {
            	moveCursorLeft();
                handler.postDelayed(leftRepeater, 100L);
            }
        }
    }
    
    /**
     * Moves the caret right every 100 ms while rightHeld stays true.
     */
    public class RightRepeater implements Runnable {
        @Override
        public void run() {
            if (rightHeld) {
            	moveCursorRight();
                handler.postDelayed(rightRepeater, 100L);
            }
        }
    }
	
    /**
     * Hold-to-repeat for backspace: key down deletes once and schedules the first repeat 500 ms
     * later, after removing any pending one so only one chain runs. Example: held for about 950
     * ms, deletions happen at 0, 500, 600, 700, 800 and 900 ms.
     */
    public class BackspaceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    backspace();
                    backspaceHeld = true;
                    handler.removeCallbacks(backspaceRepeater);
                    handler.postDelayed(backspaceRepeater, 500L);
                    break;
            
                // Sliding off the key stops the repeat as if it had been released.
                case MotionEvent.ACTION_MOVE:
                	if (NumberUtils.isOutside(v, event)) {
                		backspaceHeld = false;
                	}
                	break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    backspaceHeld = false;
                    break;
                    
                default:
                	break;
            }
            
            // Returning false leaves the event to the view's own touch handling, such as its
            // pressed state.
            return false;
        }
    }

    /**
     * Enter on a focused backspace or arrow key acts once per key down; returning false lets the
     * key event go on to normal handling.
     */
    public class NavigationKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
	        	if (v.getId() == R.id.backspaceButton) {
	        		backspace();
	        	}
	        	
	        	if (v.getId() == R.id.leftArrowButton) {
	        		moveCursorLeft();
	        	}
	        	
	        	if (v.getId() == R.id.rightArrowButton) {
	        		moveCursorRight();
	        	}
	        }
	        return false;
        }
    }
    
    /**
     * Same hold-to-repeat scheme as BackspaceTouchListener, moving the caret right: once at once,
     * then every 100 ms after a 500 ms delay.
     */
    public class RightTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	moveCursorRight();
                    rightHeld = true;
                    handler.removeCallbacks(rightRepeater);
                    handler.postDelayed(rightRepeater, 500L);
                    break;
            
                case MotionEvent.ACTION_MOVE:
                	if (NumberUtils.isOutside(v, event)) {
                		rightHeld = false;
                	}
                	break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    rightHeld = false;
                    break;
                    
                default:
                	break;
            }
            
            return false;
        }
    }
    
    /**
     * Same hold-to-repeat scheme as BackspaceTouchListener, moving the caret left; sliding off the
     * key or lifting the finger stops it.
     */
    public class LeftTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	moveCursorLeft();
                    leftHeld = true;
                    handler.removeCallbacks(leftRepeater);
                    handler.postDelayed(leftRepeater, 500L);
                    break;
            
                case MotionEvent.ACTION_MOVE:
                	if (NumberUtils.isOutside(v, event)) {
                		leftHeld = false;
                	}
                	break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    leftHeld = false;
                    break;
                    
                default:
                	break;
            }
            
            return false;
        }
    }
}
