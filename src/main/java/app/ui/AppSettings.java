package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import app.document.DocumentEntry;
import util.XmlColorDocument;
import zaltara.percentagecalculator.R;

import java.math.RoundingMode;

/**
 * Singleton settings store. init() must run before getInstance(), which returns null until then.
 * volume and vibLength are static, so setDefaults() and load() change them for every caller.
 */
public class AppSettings {

    // Singleton class object
    private static AppSettings instance;

    // Class variables
    public String prefsName;

    // The volume setting
    public static int volume;

    // The length of the vibration
    public static long vibLength;

    // The maximum length of a vibration
    public static long maxVibLength = 20L;

    // The precision of calculations
    public int precision;

    // The decimal marker (period/comma)
    public int decimalMarker;

    // Whether to show a thousands separator
    public boolean isSeparator;

    // The type of separator marker
    public int separatorType;

    // The rounding mode
    public RoundingMode roundingMode;
    public int roundingType;

    // Whether to remove the background
    public boolean removeBackground;

    public boolean increase;

    // Whether to show scrollbars
    public boolean showScrollbars;

    public boolean noCenterCalc;

    // Whether to show the center calculation help
    public boolean showCenterCalcHelp;

    // Whether to keep the Android device screen on
    public boolean keepScreenOn;

    // The language code
    public int languageCode;

    // The text size multiplier
    public int textSizeMultiplier;

    // The version number of the application, used for new features
    public int versionNumber;

    // Whether to use light theme or dark theme
    public boolean lightTheme;

    // The color used for single color pastes
    public int singleColorPaste;

    // Hint options
    public boolean showFolderPasteHint;
    public boolean showFolderBackHint;
    public boolean showIconSizeHint;
    public boolean showFolderOptionsHint;
    public boolean showNewFolderHint;
    public boolean showSaveFolderSelectHint;

    // Variables for interstitial ads
    public long interTime;
    public boolean interBlock;

    // Variables for reward ad
    public boolean rewarded;
    public long rewardTime;

    // Variables for palette storage
    public Uri saveFolderUri;
    public String[] singleColorFolders;
    public String[] allColorsFolders;

    // The store's purchase record, which saving or loading a colour scheme needs
    public String purchaseData;

    // Singleton constructor
    private AppSettings() {}

    // Instance getter
    public static AppSettings getInstance() {
        return instance;
    }

    // Initializer
    public static void init(Context context) {
        // Check if an instance of this class exists
        if (instance == null) {
            // setDefaults() must come first. It sets prefsName, which load() reads from, and
            // load() uses the current field values as fallbacks for missing keys.
            instance = new AppSettings();
            // Give default values
            instance.setDefaults(context);
            // Load from saved values
            instance.load(context);
        }
    }

    // Editor getter
    public SharedPreferences.Editor edit(Context context) {
        // Return the editor for this object's preferences
        return context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE).edit();
    }

    // Preference getter
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    // Reads the settings from sharedPreferences given a context
    public void load(Context context) {
        // Get the shared preferences
        SharedPreferences sharedPreferences = getPreferences(context);

        // Load values
        volume = sharedPreferences.getInt("volume", volume);
        // Clamped to at most 20; there is no lower bound.
        if (volume > 20)  volume = 20;
        vibLength = sharedPreferences.getLong("vibLength", vibLength);
        // Capped at maxVibLength, 20 unless changed.
        if (vibLength > maxVibLength) vibLength = maxVibLength;
        precision = sharedPreferences.getInt("precision", precision);
        decimalMarker = sharedPreferences.getInt("decimalMarker", decimalMarker);
        isSeparator = sharedPreferences.getBoolean("isSeparator", isSeparator);
        separatorType = sharedPreferences.getInt("separatorType", separatorType);
        removeBackground = sharedPreferences.getBoolean("removeBackground", removeBackground);
        roundingType = sharedPreferences.getInt("roundingType", roundingType);
        increase = sharedPreferences.getBoolean("increase", increase);
        showScrollbars = sharedPreferences.getBoolean("showScrollbars", showScrollbars);
        // The preference holds an entry of localeCodes, not an index. save() writes
        // localeCodes[languageCode], so languageCode is a position in that array. The fallback
        // here is 0, not the value from setDefaults().
        languageCode = LanguageManager.getInstance().indexOfLocale(sharedPreferences.getInt(
                "languageCodeNew", 0));
        textSizeMultiplier = sharedPreferences.getInt("textSizeMultiplier", textSizeMultiplier);
        noCenterCalc = sharedPreferences.getBoolean("noCenterCalc", noCenterCalc);
        showCenterCalcHelp = sharedPreferences.getBoolean("showCenterCalcHelp", showCenterCalcHelp);
        keepScreenOn = sharedPreferences.getBoolean("keepScreenOn", keepScreenOn);
        versionNumber = sharedPreferences.getInt("versionNumber", versionNumber);
        lightTheme = sharedPreferences.getBoolean("lightTheme", lightTheme);
        singleColorPaste = sharedPreferences.getInt("singleColorPaste", singleColorPaste);
        showFolderPasteHint = sharedPreferences.getBoolean("showFolderPasteHint",
                showFolderPasteHint);
        showFolderBackHint = sharedPreferences.getBoolean("showFolderBackHint",
                showFolderBackHint);
        showIconSizeHint = sharedPreferences.getBoolean("showIconSizeHint", showIconSizeHint);
        showFolderOptionsHint = sharedPreferences.getBoolean("showFolderOptionsHint",
                showFolderOptionsHint);
        showNewFolderHint = sharedPreferences.getBoolean("showNewFolderHint", showNewFolderHint);
        showSaveFolderSelectHint = sharedPreferences.getBoolean("showSaveFolderSelectHint",
                showSaveFolderSelectHint);
        interTime = sharedPreferences.getLong("interTime", interTime);
        interBlock = sharedPreferences.getBoolean("interBlock", interBlock);
        rewarded = sharedPreferences.getBoolean("rewarded", rewarded);
        rewardTime = sharedPreferences.getLong("rewardTime", rewardTime);

        // Determines the RoundingMode
        switch (roundingType) {
            // 0 gives HALF_UP and 1 gives FLOOR. Every other stored value, including unexpected
            // ones, gives CEILING.
            case 0:
                roundingMode = RoundingMode.HALF_UP;
                break;
            case 1:
                roundingMode = RoundingMode.FLOOR;
                break;
            default:
                roundingMode = RoundingMode.CEILING;
                break;
        }

        // Load the saved app palette storage folders
        String uriString = sharedPreferences.getString("saveFolderUri", null);
        // Without a stored string the field keeps its prior value, which is null after
        // setDefaults().
        if (uriString != null) saveFolderUri = Uri.parse(uriString);
        // A list is stored as a size key plus one key per index: size 2 means singleColorFolders0
        // and singleColorFolders1. A missing size gives an empty array, never null. A missing
        // entry gives a null element.
        int size = sharedPreferences.getInt("singleColorFoldersSize", 0);
        singleColorFolders = new String[size];
        for (int i = 0; i < size; ++i) {
            singleColorFolders[i] = sharedPreferences.getString("singleColorFolders"
                    + i, null);
        }
        size = sharedPreferences.getInt("allColorsFoldersSize", 0);
        allColorsFolders = new String[size];
        for (int i = 0; i < size; ++i) {
            allColorsFolders[i] = sharedPreferences.getString("allColorsFolders"
                    + i, null);
        }
        // Stored XML that is absent, fails to parse or has a root other than folder_info is
        // replaced by a new empty folder_info document, and the stored data is dropped.
        try {
            String xmlString = sharedPreferences.getString("folderInfo", null);
            if (xmlString == null) DocumentEntry.xmlStore =
                    XmlColorDocument.create("folder_info");
            else {
                DocumentEntry.xmlStore = XmlColorDocument.parse(xmlString);
                // Routes a null parse result into the catch below.
                if (DocumentEntry.xmlStore == null) throw new Exception();
                if (!DocumentEntry.xmlStore.getRootElement().getTagName()
                        .equals("folder_info")) {
                    DocumentEntry.xmlStore = XmlColorDocument
                            .create("folder_info");
                }
            }

        } catch (Exception e) {
            DocumentEntry.xmlStore = XmlColorDocument.create("folder_info");
        }

        // Runs only after xmlStore has been assigned on one of the paths above.
        DocumentEntry.removeMissingRoots(context);
    }

    // Writes the settings to sharedPreferences given a context
    public void save(Context context) {
        // Get the shared preferences
        SharedPreferences.Editor editor = edit(context);

        // Save the values to preferences editor
        editor.putInt("volume", volume);
        editor.putLong("vibLength", vibLength);
        editor.putInt("precision", precision);
        editor.putInt("decimalMarker", decimalMarker);
        editor.putBoolean("isSeparator", isSeparator);
        editor.putInt("separatorType", separatorType);
        editor.putBoolean("removeBackground", removeBackground);
        editor.putInt("roundingType", roundingType);
        editor.putBoolean("increase", increase);
        editor.putBoolean("showScrollbars", showScrollbars);
        // languageCode must be a valid index into localeCodes here.
        editor.putInt("languageCodeNew", LanguageManager.getInstance().localeCodes[languageCode]);
        editor.putInt("textSizeMultiplier", textSizeMultiplier);
        editor.putBoolean("noCenterCalc", noCenterCalc);
        editor.putBoolean("showCenterCalcHelp", showCenterCalcHelp);
        editor.putBoolean("keepScreenOn", keepScreenOn);
        editor.putInt("versionNumber", versionNumber);
        editor.putBoolean("lightTheme", lightTheme);
        editor.putInt("singleColorPaste", singleColorPaste);
        editor.putBoolean("showFolderPasteHint", showFolderPasteHint);
        editor.putBoolean("showFolderBackHint", showFolderBackHint);
        editor.putBoolean("showIconSizeHint", showIconSizeHint);
        editor.putBoolean("showFolderOptionsHint", showFolderOptionsHint);
        editor.putBoolean("showNewFolderHint", showNewFolderHint);
        editor.putBoolean("showSaveFolderSelectHint", showSaveFolderSelectHint);
        editor.putLong("interTime", interTime);
        editor.putBoolean("interBlock", interBlock);
        editor.putBoolean("rewarded", rewarded);
        editor.putLong("rewardTime", rewardTime);

        // Saves the palette storage paths and root folder list
        if (saveFolderUri != null) {
            editor.putString("saveFolderUri", saveFolderUri.toString());
        }
        // A null list is saved as size 0. Higher indexed keys left from a longer earlier list are
        // not removed, but load() reads only indices below the stored size.
        int size = singleColorFolders == null ?
                0 : singleColorFolders.length;
        editor.putInt("singleColorFoldersSize", size);
        for (int i = 0; i < size; ++i) {
            editor.putString("singleColorFolders" + i, singleColorFolders[i]);
        }
        size = allColorsFolders == null ?
                0 : allColorsFolders.length;
        editor.putInt("allColorsFoldersSize", size);
        for (int i = 0; i < size; ++i) {
            editor.putString("allColorsFolders" + i, allColorsFolders[i]);
        }
        // load() assigns xmlStore on every path, and save() relies on that.
        editor.putString("folderInfo", DocumentEntry.xmlStore.toString());

        // Write the changes synchronously
        editor.commit();
    }

    // Gives the default values of the class variables
    public void setDefaults(Context context) {
        // Save the name of the preference file
        prefsName = context.getString(R.string.shared_preferences);

        // Reset variables
        volume = 7;
        vibLength = 0;
        // The resource value "P" gives 0; any other value gives 1.
        if (context.getString(R.string.decimalpoint).equals("P"))
            decimalMarker = 0;
        else decimalMarker = 1;
        isSeparator = false;
        separatorType = 0;
        roundingType = 0;
        precision = 20;
        removeBackground = false;
        increase = true;
        showScrollbars = true;
        languageCode = 0;
        textSizeMultiplier = 20;
        noCenterCalc = true;
        showCenterCalcHelp = true;
        keepScreenOn = false;
        versionNumber = 0;
        lightTheme = true;
        singleColorPaste = Color.RED;
        showFolderPasteHint = true;
        showFolderBackHint = true;
        showIconSizeHint = true;
        showFolderOptionsHint = true;
        showNewFolderHint = true;
        showSaveFolderSelectHint = true;
        // Without a stored value, interTime is the moment the defaults were set.
        interTime = System.currentTimeMillis();
        interBlock = true;
        rewarded = false;
        rewardTime = 0;

        // Reset the saved folder data
        saveFolderUri = null;
        singleColorFolders = null;
        allColorsFolders = null;
    }

}
