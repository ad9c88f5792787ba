/*
 * Keeps one shared set of packed ARGB colors for a calculator screen and a file-selection screen,
 * and fills it in three stages. First, theme defaults come from color resources. Second, saved
 * overrides come from SharedPreferences. Third, the values are pushed onto the activity's views.
 * For each screen the order is loadXPreferences (which first calls loadXColorResources) and then
 * applyXTheme, while the save methods write fields back under the same keys the load methods read.
 * Both screens use the same instance, so loading one screen overwrites the fields both loaders
 * set, such as themeColor, menuText and the dialog colors, and leaves the other screen's own
 * fields as they were.
 */
package app.ui;

import SettingsPackage.SettingsNumber;
import SettingsPackage.SettingsTitle;
import SettingsPackage.SettingsToggle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import zaltara.percentagecalculator.CalculatorActivity;
import zaltara.percentagecalculator.FileSelectActivity;
import zaltara.percentagecalculator.R;

/**
 * Singleton holder for the theme colors of the Calculator and File Select screens.
 *
 * <p>Fields are public. Defaults come from the color resources of the current theme and are
 * then overridden by saved values when preferences are loaded via
 * {@link #loadCalculatorPreferences} and {@link #loadFileSelectPreferences}.
 *
 * <p>To write current color values back to a SharedPreferences.Editor, use
 * {@link #savePreferences(SharedPreferences.Editor)} for the Calculator view or
 * {@link #saveFileSelectPreferences(SharedPreferences.Editor)} for the File Select view.
 *
 * <p>To apply a loaded color set to its corresponding activity's UI components, use
 * {@link #applyCalculatorTheme(CalculatorActivity)} (Calculator activity) or
 * {@link #applyFileSelectTheme(FileSelectActivity)} (File Select activity).
 *
 * <p>Call {@link #initialize()} before accessing {@link #getInstance()}.
 */
public class ThemeColors {

    /**
     * Stays null until initialize runs, and nothing in this class clears or replaces it afterward,
     * so every caller of getInstance reads and writes the same set of color fields.
     */
    private static ThemeColors instance;

    /**
     * Every color field is a packed ARGB int that starts at 0, which is fully transparent, until a
     * resource loader assigns it. A field read before loadCalculatorColorResources or
     * loadFileSelectColorResources has run therefore yields transparent black.
     */
    public int calculatedFieldColor;
    public int dialogBackground;
    public int dialogCheckText;
    public int dialogDividers;
    public int dialogText;
    public int inputFieldColor;
    public int menuBackground;
    public int menuDividers;
    public int menuLightText;
    public int menuPlusMinus;
    public int menuText;
    public int menuToggleOff;
    /**
     * Cursor color for the four calculator number screens. In both themes,
     * loadCalculatorPreferences replaces the resource default with a darkened copy of themeColor
     * before it reads any saved value, so the dark-theme resource value only lasts until that
     * method runs.
     */
    public int new2CursorColor;
    /**
     * These three link-state colors are set by both resource loaders from the dialog link, focused
     * and pressed resources. No load or save method in this class reads them from or writes them
     * to SharedPreferences.
     */
    public int primaryColorStates;
    public int secondaryColorStates;
    public int tertiaryColorStates;
    /**
     * Shared by both screens: both resource loaders set it, both preference loaders read it, and
     * both save methods write it under the key themeColor.
     */
    public int themeColor;
    public int themeTextColor;

    /**
     * The first four fields from here are calculator colors. The fileSelect and folder fields are
     * set only by loadFileSelectColorResources and loadFileSelectPreferences.
     */
    public int backgroundColor;
    public int backgroundTextColor;
    public int buttonTextColor;
    public int fieldOutlinesColor;
    public int fileSelectBackgroundColor;
    public int fileSelectDividers;
    public int currentFolderColor;
    public int fileSelectMenuBackground;
    public int fileSelectPlusMinusColor;
    public int fileSelectToggleOffColor;
    public int folderColor;
    public int folderOverlayColor;
    public int folderTextColor;

    /** Private constructor — use {@link #getInstance()} to obtain the singleton. */
    private ThemeColors() {}

    /** Returns the singleton instance. {@link #initialize()} must be called first. */
    public static ThemeColors getInstance() {
        // Returns null if initialize has not yet run, so any caller that dereferences the result
        // depends on initialize having been called first.
        return instance;
    }

    /** Creates the singleton instance if it does not already exist. */
    public static void initialize() {
        // The null check makes repeated calls harmless. A second call keeps the existing instance
        // and its colors instead of creating a fresh one with every field back at 0.
        if (instance == null) {
            instance = new ThemeColors();
        }
    }

    /**
     * Wraps a base context with the light or dark theme wrapper
     * based on the current theme setting in AppSettings.
     *
     * @param baseContext The context to wrap (typically an Activity context).
     * @return A ContextThemeWrapper with the appropriate theme applied.
     */
    public Context createThemedContext(Context baseContext) {
        // Reads the light flag from the AppSettings singleton, while the two resource loaders read
        // it from the activity's own settings field. Each call builds a new wrapper that applies
        // EditTextLight or EditTextDark over the given context.
        return AppSettings.getInstance().lightTheme
                ? new ContextThemeWrapper(baseContext, R.style.EditTextLight)
                : new ContextThemeWrapper(baseContext, R.style.EditTextDark);
    }

    /**
     * Resets the calculator fields to the current theme's resource defaults, then replaces each
     * one that has a saved int under its own key name, keeping the default where the key is
     * absent. Fields outside the key list, such as the three link-state colors, keep the resource
     * values. Call this before applyCalculatorTheme so the views receive the merged values.
     */
    public void loadCalculatorPreferences(SharedPreferences settings, CalculatorActivity context) {
        loadCalculatorColorResources(context);
        // themeColor is read first because the derived cursor default below is computed from it. A
        // saved theme color therefore also shifts the default cursor.
        this.themeColor = settings.getInt("themeColor", this.themeColor);
        // Default cursor color is the theme color darkened by 20%
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(this.themeColor, hsv);
        // Only the value component is scaled, so hue and saturation are kept. For example, opaque
        // pure red 0xFFFF0000 has hue 0, saturation 1 and value 1. Its value becomes 0.8, and
        // HSVToColor returns 0xFFCC0000, since 0.8 × 255 = 204. HSVToColor builds an opaque color,
        // so any alpha in themeColor does not carry into the cursor.
        hsv[2] *= 0.8f;
        this.new2CursorColor = android.graphics.Color.HSVToColor(hsv);
        this.themeTextColor = settings.getInt("themeTextColor", this.themeTextColor);
        this.buttonTextColor = settings.getInt("buttonTextColor", this.buttonTextColor);
        this.backgroundTextColor = settings.getInt("backgroundTextColor", this.backgroundTextColor);
        this.fieldOutlinesColor = settings.getInt("fieldOutlinesColor", this.fieldOutlinesColor);
        this.backgroundColor = settings.getInt("backgroundColor", this.backgroundColor);
        // A saved cursor color overrides the derived default. The darkened theme color remains
        // only when the key new2CursorColor is missing.
        this.new2CursorColor = settings.getInt("new2CursorColor", this.new2CursorColor);
        this.inputFieldColor = settings.getInt("inputFieldColor", this.inputFieldColor);
        this.calculatedFieldColor = settings.getInt("calculatedFieldColor", this.calculatedFieldColor);
        this.menuBackground = settings.getInt("menuBackground", this.menuBackground);
        this.menuText = settings.getInt("menuText", this.menuText);
        this.menuLightText = settings.getInt("menuLightText", this.menuLightText);
        this.menuPlusMinus = settings.getInt("menuPlusMinus", this.menuPlusMinus);
        this.menuToggleOff = settings.getInt("menuToggleOff", this.menuToggleOff);
        this.menuDividers = settings.getInt("menuDividers", this.menuDividers);
        this.dialogBackground = settings.getInt("dialogBackground", this.dialogBackground);
        this.dialogText = settings.getInt("dialogText", this.dialogText);
        this.dialogDividers = settings.getInt("dialogDividers", this.dialogDividers);
        this.dialogCheckText = settings.getInt("dialogCheckText", this.dialogCheckText);
    }

    /**
     * Uses the same reset-then-override pattern as the calculator loader, but with only seven
     * keys. After this call the menu, divider, plus-minus, toggle-off and dialog colors hold the
     * theme resource values. Call this before applyFileSelectTheme.
     */
    public void loadFileSelectPreferences(SharedPreferences settings, FileSelectActivity context) {
        loadFileSelectColorResources(context);
        // themeColor and themeTextColor use the same key names as the calculator loader and both
        // savers. Whether the two screens end up with one theme color depends only on whether they
        // pass the same SharedPreferences.
        this.themeColor = settings.getInt("themeColor", this.themeColor);
        this.themeTextColor = settings.getInt("themeTextColor", this.themeTextColor);
        this.fileSelectBackgroundColor = settings.getInt("fileSelectBackgroundColor", this.fileSelectBackgroundColor);
        this.folderColor = settings.getInt("folderColor", this.folderColor);
        this.folderOverlayColor = settings.getInt("folderOverlayColor", this.folderOverlayColor);
        this.folderTextColor = settings.getInt("folderTextColor", this.folderTextColor);
        this.currentFolderColor = settings.getInt("currentFolderColor", this.currentFolderColor);
    }

    /**
     * Writes the current Calculator view color values to the given SharedPreferences editor.
     * Only includes colors used by the Calculator activity and its settings panel.
     *
     * @param settings The SharedPreferences editor to write to.
     */
    public void savePreferences(SharedPreferences.Editor settings) {
        // Each key here must match the key read in loadCalculatorPreferences exactly, or the saved
        // value is never found and the theme default comes back on the next load. putInt only
        // stages values in the editor, so the caller still has to apply or commit it.
        settings.putInt("themeColor", this.themeColor);
        settings.putInt("themeTextColor", this.themeTextColor);
        settings.putInt("buttonTextColor", this.buttonTextColor);
        settings.putInt("backgroundTextColor", this.backgroundTextColor);
        settings.putInt("fieldOutlinesColor", this.fieldOutlinesColor);
        settings.putInt("backgroundColor", this.backgroundColor);
        settings.putInt("new2CursorColor", this.new2CursorColor);
        settings.putInt("inputFieldColor", this.inputFieldColor);
        settings.putInt("calculatedFieldColor", this.calculatedFieldColor);
        settings.putInt("menuBackground", this.menuBackground);
        settings.putInt("menuText", this.menuText);
        settings.putInt("menuLightText", this.menuLightText);
        settings.putInt("menuPlusMinus", this.menuPlusMinus);
        settings.putInt("menuToggleOff", this.menuToggleOff);
        settings.putInt("menuDividers", this.menuDividers);
        settings.putInt("dialogBackground", this.dialogBackground);
        settings.putInt("dialogText", this.dialogText);
        settings.putInt("dialogDividers", this.dialogDividers);
        settings.putInt("dialogCheckText", this.dialogCheckText);
    }

    /**
     * Writes the current File Select view color values to the given SharedPreferences editor.
     * Only includes colors used by the File Select activity and its settings panel.
     *
     * @param settings The SharedPreferences editor to write to.
     */
    public void saveFileSelectPreferences(SharedPreferences.Editor settings) {
        // Writes the seven keys that loadFileSelectPreferences reads. themeColor and
        // themeTextColor have the same names as in savePreferences, so in a shared preferences
        // file the later save from either screen wins for those two.
        settings.putInt("themeColor", this.themeColor);
        settings.putInt("themeTextColor", this.themeTextColor);
        settings.putInt("fileSelectBackgroundColor", this.fileSelectBackgroundColor);
        settings.putInt("folderColor", this.folderColor);
        settings.putInt("folderOverlayColor", this.folderOverlayColor);
        settings.putInt("folderTextColor", this.folderTextColor);
        settings.putInt("currentFolderColor", this.currentFolderColor);
    }

    // Applies this object's loaded Calculator colors to the Calculator UI components:
    // settings panel, number screens, calculator buttons, toolbar and drawer.
    public void applyCalculatorTheme(CalculatorActivity activity) {
        // Reads every color from this object's fields, so loadCalculatorPreferences must have run
        // first. Otherwise most views get 0, which is transparent. The casts below require
        // css_volume, css_vibration, css_precision and css_text_size_multiplier to be
        // SettingsNumber items, and the toggles to be SettingsToggle items, or a
        // ClassCastException is thrown.
        activity.settingsPanel.setBackgroundColor(this.menuBackground);
        activity.settingsPanel.findItem(R.id.languageItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.languageItem).setSmallTextColor(this.menuLightText);
        activity.settingsPanel.findItem(R.id.css_volume).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_volume).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.css_volume)).setPlusMinusColor(this.menuPlusMinus);
        activity.settingsPanel.findItem(R.id.css_vibration).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_vibration).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.css_vibration)).setPlusMinusColor(this.menuPlusMinus);
        activity.settingsPanel.findItem(R.id.onlineHelp).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_precision).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_precision).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.css_precision)).setPlusMinusColor(this.menuPlusMinus);
        activity.settingsPanel.findItem(R.id.css_text_size_multiplier).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_text_size_multiplier).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.css_text_size_multiplier)).setPlusMinusColor(this.menuPlusMinus);
        activity.settingsPanel.findItem(R.id.css_keep_screen_on).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_keep_screen_on).setToggleColor(this.themeColor);
        ((SettingsToggle) activity.settingsPanel.findItem(R.id.css_keep_screen_on)).setToggleOffColor(this.menuToggleOff);
        activity.settingsPanel.findItem(R.id.roundingItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.roundingItem).setSmallTextColor(this.menuLightText);
        activity.settingsPanel.findItem(R.id.decimalMarkerItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.decimalMarkerItem).setSmallTextColor(this.menuLightText);
        activity.settingsPanel.findItem(R.id.css_digit_separator).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_digit_separator).setToggleColor(this.themeColor);
        ((SettingsToggle) activity.settingsPanel.findItem(R.id.css_digit_separator)).setToggleOffColor(this.menuToggleOff);
        activity.settingsPanel.findItem(R.id.css_separator_type).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_separator_type).setSmallTextColor(this.menuLightText);
        activity.settingsPanel.findItem(R.id.css_remove_background).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_remove_background).setToggleColor(this.themeColor);
        ((SettingsToggle) activity.settingsPanel.findItem(R.id.css_remove_background)).setToggleOffColor(this.menuToggleOff);
        activity.settingsPanel.findItem(R.id.css_show_scrollbars).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_show_scrollbars).setToggleColor(this.themeColor);
        ((SettingsToggle) activity.settingsPanel.findItem(R.id.css_show_scrollbars)).setToggleOffColor(this.menuToggleOff);
        activity.settingsPanel.findItem(R.id.css_center_calculator).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_center_calculator).setToggleColor(this.themeColor);
        ((SettingsToggle) activity.settingsPanel.findItem(R.id.css_center_calculator)).setToggleOffColor(this.menuToggleOff);
        // The color-picker rows only get their label color here; their swatches are set further
        // down with setValueColor.
        activity.settingsPanel.findItem(R.id.themeColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.themeTextColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.backgroundColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.buttonTextColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.cursorColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.backgroundTextColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.fieldOutlinesColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.inputFieldColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.calculatedFieldColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.accountSaveCalculation).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.enableLightMode).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.enableDarkMode).setTextColor(this.menuText);
        // LinearLayout sizes its dividers from the drawable's intrinsic size, which this drawable
        // reports only after setSize. The height taken from the dimension resource becomes the
        // divider thickness.
        final GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setColor(this.menuDividers);
        // A fresh drawable is built on every call, so a later call with a different menuDividers
        // does not alter a drawable set earlier. For example, a dimension resolving to 2 px gives
        // 2 px dividers in item_container, and 1000 is simply the width the drawable reports.
        shapeDrawable.setSize(1000, activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        ((LinearLayout) activity.findViewById(R.id.item_container)).setDividerDrawable(shapeDrawable);
        // All four number screens share one cursor color. After loadCalculatorPreferences that
        // color is either the saved value or the darkened theme color.
        activity.firstScreen.setCursorColor(this.new2CursorColor);
        activity.secondScreen.setCursorColor(this.new2CursorColor);
        activity.thirdScreen.setCursorColor(this.new2CursorColor);
        activity.fourthScreen.setCursorColor(this.new2CursorColor);
        // The panel's title can be null. In that case this step is skipped, and nothing later in
        // this method colors the title.
        if (activity.settingsPanel.title != null) {
            activity.settingsPanel.title.applyBackgroundAndTitleColor(this.themeColor, this.themeTextColor);
        }
        activity.settingsPanel.findItem(R.id.css_digit_separator).setToggleColor(this.themeColor);
        activity.settingsPanel.findItem(R.id.css_keep_screen_on).setToggleColor(this.themeColor);
        activity.settingsPanel.findItem(R.id.css_remove_background).setToggleColor(this.themeColor);
        // Each color-picker row shows a swatch taken from one color field. Calling this method
        // again after a field changes refreshes the swatches along with the rest of the screen.
        activity.settingsPanel.findItem(R.id.themeColorItem).setValueColor(this.themeColor);
        activity.settingsPanel.findItem(R.id.themeTextColorItem).setValueColor(this.themeTextColor);
        activity.settingsPanel.findItem(R.id.backgroundColorItem).setValueColor(this.backgroundColor);
        activity.settingsPanel.findItem(R.id.buttonTextColorItem).setValueColor(this.buttonTextColor);
        activity.settingsPanel.findItem(R.id.cursorColorItem).setValueColor(this.new2CursorColor);
        activity.settingsPanel.findItem(R.id.backgroundTextColorItem).setValueColor(this.backgroundTextColor);
        activity.settingsPanel.findItem(R.id.fieldOutlinesColorItem).setValueColor(this.fieldOutlinesColor);
        activity.settingsPanel.findItem(R.id.inputFieldColorItem).setValueColor(this.calculatedFieldColor);
        activity.settingsPanel.findItem(R.id.calculatedFieldColorItem).setValueColor(this.inputFieldColor);
        activity.settingsPanel.findItem(R.id.css_show_scrollbars).setToggleColor(this.themeColor);
        activity.settingsPanel.findItem(R.id.css_center_calculator).setToggleColor(this.themeColor);
        // Items drawn on the theme-colored bars take themeTextColor, the same pairing with
        // themeColor that is used for the panel title and the toolbar icons.
        activity.signToggle.setTextColor(this.themeTextColor);
        activity.rootView.setBackgroundColor(this.backgroundColor);
        // All digit and edit keys share buttonTextColor, and the number screens below reuse it for
        // their text as well.
        activity.digit0Button.setTextColor(this.buttonTextColor);
        activity.digit1Button.setTextColor(this.buttonTextColor);
        activity.digit2Button.setTextColor(this.buttonTextColor);
        activity.digit3Button.setTextColor(this.buttonTextColor);
        activity.digit4Button.setTextColor(this.buttonTextColor);
        activity.digit5Button.setTextColor(this.buttonTextColor);
        activity.digit6Button.setTextColor(this.buttonTextColor);
        activity.digit7Button.setTextColor(this.buttonTextColor);
        activity.digit8Button.setTextColor(this.buttonTextColor);
        activity.digit9Button.setTextColor(this.buttonTextColor);
        activity.clearButton.setTextColor(this.buttonTextColor);
        activity.backspaceButton.setTextColor(this.buttonTextColor);
        activity.enterButton.setTextColor(this.buttonTextColor);
        activity.leftButton.setTextColor(this.buttonTextColor);
        activity.rightButton.setTextColor(this.buttonTextColor);
        activity.decimalButton.setTextColor(this.buttonTextColor);
        // The outline lines are recolored through setBackgroundColor, which replaces each view's
        // background with a solid fill. All nineteen ids, outline_1 through outline_19, get
        // fieldOutlinesColor.
        activity.findViewById(R.id.outline_1).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_11).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_13).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_14).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_15).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_16).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_17).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_18).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_19).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_2).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_3).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_4).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_5).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_6).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_7).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_8).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_9).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_10).setBackgroundColor(this.fieldOutlinesColor);
        activity.findViewById(R.id.outline_12).setBackgroundColor(this.fieldOutlinesColor);
        // Labels take backgroundTextColor while the screens' digits take buttonTextColor, so the
        // panel can set the two apart.
        activity.firstLabel.setTextColor(this.backgroundTextColor);
        activity.fourthLabel.setTextColor(this.backgroundTextColor);
        activity.secondLabel.setTextColor(this.backgroundTextColor);
        activity.thirdLabel.setTextColor(this.backgroundTextColor);
        activity.firstScreen.setTextColor(this.buttonTextColor);
        activity.fourthScreen.setTextColor(this.buttonTextColor);
        activity.secondScreen.setTextColor(this.buttonTextColor);
        activity.thirdScreen.setTextColor(this.buttonTextColor);
        // The activity's cell coloring runs at this point, after the label and screen text colors
        // are in place and before the bars are recolored.
        activity.updateCellColors();
        ((TextView) activity.findViewById(R.id.plusMinusModeButton)).setTextColor(this.themeTextColor);
        activity.findViewById(R.id.topBar).setBackgroundColor(this.themeColor);
        activity.toolbar.setBackgroundColor(this.themeColor);
        // Toolbar.getNavigationIcon returns null when the toolbar has no navigation button, so the
        // tint is applied only when an icon exists. SRC_IN keeps the icon's shape from its alpha
        // and fills it with themeTextColor.
        Drawable navigationIcon = activity.toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(this.themeTextColor, PorterDuff.Mode.SRC_IN);
        }
        // Each of these ids must be present in the toolbar menu, because getIcon is called
        // directly on the findItem result. A null icon is skipped. The compat blend-mode filter
        // gives the same SRC_IN tint as the PorterDuff overload used for the navigation icon.
        Drawable drawable3 = activity.toolbar.getMenu().findItem(R.id.selecAll).getIcon();
        if (drawable3 != null) {
            drawable3.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.themeTextColor, BlendModeCompat.SRC_IN));
        }
        Drawable drawable4 = activity.toolbar.getMenu().findItem(R.id.cut).getIcon();
        if (drawable4 != null) {
            drawable4.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.themeTextColor, BlendModeCompat.SRC_IN));
        }
        Drawable drawable5 = activity.toolbar.getMenu().findItem(R.id.copy).getIcon();
        if (drawable5 != null) {
            drawable5.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.themeTextColor, BlendModeCompat.SRC_IN));
        }
        Drawable drawable6 = activity.toolbar.getMenu().findItem(R.id.paste).getIcon();
        if (drawable6 != null) {
            drawable6.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.themeTextColor, BlendModeCompat.SRC_IN));
        }
        // The status bar and navigation bar backgrounds follow themeColor, as the top bar and
        // toolbar do.
        activity.drawerLayout.setStatusBarBackgroundColor(this.themeColor);
        activity.insetsLayout.setNavigationBackground(this.themeColor);
        activity.helpButton.setTextColor(this.menuText);
        // applyTheme runs last with null, after every calculator color has been applied to the
        // views.
        activity.applyTheme(null);
    }

    // Applies this object's loaded File Select colors to the File Select UI components:
    // toolbar, settings panel, folder views and drawer.
    public void applyFileSelectTheme(FileSelectActivity activity) {
        // Every field read here is set by loadFileSelectColorResources, so calling
        // loadFileSelectPreferences first is enough. Without it, the fields may still be 0 or hold
        // values left by the calculator loader.
        activity.toolbar.setBackgroundColor(this.themeColor);
        activity.toolbar.setTitleTextColor(this.themeTextColor);
        Drawable navIcon = activity.toolbar.getNavigationIcon();
        if (navIcon != null) {
            navIcon.setColorFilter(this.themeTextColor, PorterDuff.Mode.SRC_IN);
        }
        if (activity.settingsPanel.title != null) {
            activity.settingsPanel.title.applyBackgroundAndTitleColor(this.themeColor, this.themeTextColor);
        }
        // backgroundColorItem shows fileSelectBackgroundColor here rather than the calculator's
        // backgroundColor, because this screen keeps its own background field.
        activity.settingsPanel.findItem(R.id.themeColorItem).setValueColor(this.themeColor);
        activity.settingsPanel.findItem(R.id.themeTextColorItem).setValueColor(this.themeTextColor);
        activity.settingsPanel.findItem(R.id.backgroundColorItem).setValueColor(this.fileSelectBackgroundColor);
        activity.settingsPanel.findItem(R.id.folderColorItem).setValueColor(this.folderColor);
        activity.settingsPanel.findItem(R.id.folderOverlayColorItem).setValueColor(this.folderOverlayColor);
        activity.settingsPanel.findItem(R.id.folderTextColorItem).setValueColor(this.folderTextColor);
        activity.settingsPanel.findItem(R.id.currentFolderColorItem).setValueColor(this.currentFolderColor);
        // Builds the divider the same way as on the calculator screen, using menuDividers. On this
        // screen that value comes from the theme resources, since loadFileSelectPreferences does
        // not read it.
        final GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setColor(this.menuDividers);
        shapeDrawable.setSize(1000, activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        ((LinearLayout) activity.findViewById(R.id.item_container)).setDividerDrawable(shapeDrawable);
        // The panel background uses fileSelectMenuBackground rather than menuBackground, and the
        // number items use fileSelectPlusMinusColor. Both follow the file-select loader even when
        // the calculator loader has also run.
        activity.settingsPanel.setBackgroundColor(this.fileSelectMenuBackground);
        activity.settingsPanel.findItem(R.id.languageItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.languageItem).setSmallTextColor(this.menuLightText);
        activity.settingsPanel.findItem(R.id.css_volume).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_volume).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.css_volume)).setPlusMinusColor(this.fileSelectPlusMinusColor);
        activity.settingsPanel.findItem(R.id.css_vibration).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.css_vibration).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.css_vibration)).setPlusMinusColor(this.fileSelectPlusMinusColor);
        activity.settingsPanel.findItem(R.id.itemsPerRowCount).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.itemsPerRowCount).setSmallTextColor(this.menuLightText);
        ((SettingsNumber) activity.settingsPanel.findItem(R.id.itemsPerRowCount)).setPlusMinusColor(this.fileSelectPlusMinusColor);
        activity.settingsPanel.findItem(R.id.enableLightMode).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.enableDarkMode).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.themeColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.themeTextColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.backgroundColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.folderColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.folderOverlayColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.folderTextColorItem).setTextColor(this.menuText);
        activity.settingsPanel.findItem(R.id.currentFolderColorItem).setTextColor(this.menuText);
        // The three rule views take folderTextColor, the same color as the folder labels, the
        // crumbs and the buttons below.
        activity.findViewById(R.id.rule_1).setBackgroundColor(this.folderTextColor);
        activity.findViewById(R.id.rule_2).setBackgroundColor(this.folderTextColor);
        activity.findViewById(R.id.rule_3).setBackgroundColor(this.folderTextColor);
        activity.findViewById(R.id.rootLayout).setBackgroundColor(this.fileSelectBackgroundColor);
        // The list tint takes both folder colors at once. The three buttons below set the same
        // pair layer by layer, with index 0 for folderColor and index 1 for folderOverlayColor.
        activity.fileList.setIconTint(this.folderColor, this.folderOverlayColor);
        activity.fileList.setTextColor(this.folderTextColor);
        // Layer indexes 0 and 1 must match layers that each button's drawable actually has; the
        // button's own code decides how an index maps to a layer.
        activity.upButton.setLayerColor(this.folderColor, 0);
        activity.upButton.setLayerColor(this.folderOverlayColor, 1);
        activity.createFolderButton.setLayerColor(this.folderColor, 0);
        activity.createFolderButton.setLayerColor(this.folderOverlayColor, 1);
        activity.pasteButton.setLayerColor(this.folderColor, 0);
        activity.pasteButton.setLayerColor(this.folderOverlayColor, 1);
        // The activity holds its own copies of these two colors. Assign them before
        // highlightLastCrumb is called.
        activity.crumbColor = this.folderTextColor;
        activity.currentCrumbColor = this.currentFolderColor;
        // Reads activity.crumbColor after it was assigned just above, so it equals
        // folderTextColor. Moving this line above that assignment would use the activity's
        // previous crumb color.
        activity.sortLabel.setTextColor(activity.crumbColor);
        activity.confirmButton.setTextColor(this.folderTextColor);
        activity.nameEditText.setTextColor(this.folderTextColor);
        // These three buttons take a single color through setColor, unlike the folder buttons,
        // which are colored per layer.
        activity.ascendingButton.setColor(this.folderTextColor);
        activity.layoutTypeButton.setColor(this.folderTextColor);
        activity.extraButton.setColor(this.folderTextColor);
        activity.highlightLastCrumb();
        // The system bars follow themeColor, as on the calculator screen.
        activity.drawerLayout.setStatusBarBackgroundColor(this.themeColor);
        activity.insetsLayout.setNavigationBackground(this.themeColor);
        activity.helpButton.setTextColor(this.menuText);
        // This is called last, after every File Select color has been applied. Unlike the
        // Calculator screen, it passes fileList.
        activity.applyTheme(activity.fileList);
    }

    // Sets the default Calculator colors for the current theme from resources.
    // Does not read from SharedPreferences.
    public void loadCalculatorColorResources(CalculatorActivity context) {
        // The activity's settings.lightTheme picks the branch. The light branch returns early, so
        // each call writes only one theme's defaults.
        if (context.settings.lightTheme) {
            this.backgroundColor = context.getResources().getColor(R.color.standardBackground);
            this.buttonTextColor = context.getResources().getColor(R.color.originalTextColor);
            this.fieldOutlinesColor = context.getResources().getColor(R.color.mainBorder);
            this.backgroundTextColor = context.getResources().getColor(R.color.faintText);
            this.themeColor = context.getResources().getColor(R.color.red_theme);
            this.themeTextColor = context.getResources().getColor(R.color.white);
            this.calculatedFieldColor = context.getResources().getColor(R.color.green);
            this.inputFieldColor = context.getResources().getColor(R.color.red);
            this.menuBackground = context.getResources().getColor(R.color.standardBackground);
            this.menuDividers = context.getResources().getColor(R.color.highlightMenuDividers);
            this.dialogBackground = context.getResources().getColor(R.color.highlightDialogBackground);
            this.dialogText = context.getResources().getColor(R.color.highlightDialogText);
            this.dialogDividers = context.getResources().getColor(R.color.highlightDialogDivider);
            this.dialogCheckText = context.getResources().getColor(R.color.highlightDialogCheckText);
            // These four are fixed platform constants rather than resources: BLACK for menu text,
            // GRAY for small text, DKGRAY for plus-minus and LTGRAY for toggle-off. A change to
            // the color resources does not affect them.
            this.menuText = android.graphics.Color.BLACK;
            this.menuLightText = android.graphics.Color.GRAY;
            this.menuPlusMinus = android.graphics.Color.DKGRAY;
            this.menuToggleOff = android.graphics.Color.LTGRAY;
            // Uses the same ×0.8 darkening of the value component as loadCalculatorPreferences,
            // applied to the red_theme resource color. The dark branch below reads a separate
            // darkScreenCursor resource instead.
            float[] hsv = new float[3];
            android.graphics.Color.colorToHSV(this.themeColor, hsv);
            hsv[2] = hsv[2] * 0.8f;
            this.new2CursorColor = android.graphics.Color.HSVToColor(hsv);
            // ResourcesCompat.getColor with a null theme resolves the color without any theme. The
            // other lines use Resources.getColor(int), which takes no theme either.
            this.primaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogLink, null);
            this.secondaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogLinkFocused, null);
            this.tertiaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogLinkPressed, null);
            return;
        }
        // In the dark defaults every value comes from a color resource, including the menu text
        // colors and the cursor, so all of them can be changed in resources alone.
        this.backgroundColor = context.getResources().getColor(R.color.darkScreen);
        this.buttonTextColor = context.getResources().getColor(R.color.darkScreenText);
        this.fieldOutlinesColor = context.getResources().getColor(R.color.darkKeyDivider);
        this.backgroundTextColor = context.getResources().getColor(R.color.darkFaintText);
        this.themeColor = context.getResources().getColor(R.color.darkTheme);
        this.themeTextColor = context.getResources().getColor(R.color.darkThemeText);
        this.calculatedFieldColor = context.getResources().getColor(R.color.darkGreen);
        this.inputFieldColor = context.getResources().getColor(R.color.darkRed);
        this.menuBackground = context.getResources().getColor(R.color.darkElementBackground);
        this.menuDividers = context.getResources().getColor(R.color.darkMenuDividers);
        this.dialogBackground = context.getResources().getColor(R.color.darkDialogBackground);
        this.dialogText = context.getResources().getColor(R.color.darkDialogText);
        this.dialogDividers = context.getResources().getColor(R.color.darkDialogDivider);
        this.dialogCheckText = context.getResources().getColor(R.color.darkDialogCheckText);
        this.menuText = context.getResources().getColor(R.color.darkElementText);
        this.menuLightText = context.getResources().getColor(R.color.darkElementSmallText);
        this.menuPlusMinus = context.getResources().getColor(R.color.darkElementPlusMinus);
        this.menuToggleOff = context.getResources().getColor(R.color.darkToggleOffColor);
        this.new2CursorColor = context.getResources().getColor(R.color.darkScreenCursor);
        this.primaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogLink, null);
        this.secondaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogLinkFocused, null);
        this.tertiaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogLinkPressed, null);
    }

    // Sets the default File Select colors for the current theme from resources.
    // Does not read from SharedPreferences.
    public void loadFileSelectColorResources(FileSelectActivity context) {
        // Follows the same branch rule as the calculator loader: the activity's
        // settings.lightTheme selects the block, and the light block returns early.
        // Calculator-only fields such as backgroundColor and buttonTextColor are not touched and
        // keep whatever values they held.
        if (context.settings.lightTheme) {
            this.themeColor = context.getResources().getColor(R.color.red_theme);
            this.themeTextColor = context.getResources().getColor(R.color.white);
            this.fileSelectMenuBackground = ResourcesCompat.getColor(context.getResources(), R.color.standardBackground, null);
            // These are the same colors as the Calculator light defaults.
            this.menuText = android.graphics.Color.BLACK;
            this.menuLightText = android.graphics.Color.GRAY;
            this.fileSelectPlusMinusColor = android.graphics.Color.DKGRAY;
            this.menuDividers = ResourcesCompat.getColor(context.getResources(), R.color.highlightMenuDividers, null);
            this.fileSelectToggleOffColor = android.graphics.Color.LTGRAY;
            this.dialogBackground = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogBackground, null);
            this.dialogText = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogText, null);
            // Copies the resource theme color as it stands at this moment. A saved themeColor read
            // later in loadFileSelectPreferences does not reach this field.
            this.fileSelectDividers = this.themeColor;
            this.dialogCheckText = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogCheckText, null);
            this.dialogDividers = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogDivider, null);
            this.primaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogLink, null);
            this.secondaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogLinkFocused, null);
            this.tertiaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.highlightDialogLinkPressed, null);
            // In the light theme, background, overlay, text and current-folder defaults are the
            // platform constants WHITE, WHITE, BLACK and BLUE, while folderColor comes from the
            // lightFolder resource.
            this.fileSelectBackgroundColor = android.graphics.Color.WHITE;
            this.folderColor = ResourcesCompat.getColor(context.getResources(), R.color.lightFolder, null);
            this.folderOverlayColor = android.graphics.Color.WHITE;
            this.folderTextColor = android.graphics.Color.BLACK;
            this.currentFolderColor = android.graphics.Color.BLUE;
            return;
        }
        this.themeColor = context.getResources().getColor(R.color.darkTheme);
        this.themeTextColor = context.getResources().getColor(R.color.darkThemeText);
        this.fileSelectMenuBackground = ResourcesCompat.getColor(context.getResources(), R.color.darkElementBackground, null);
        this.menuText = ResourcesCompat.getColor(context.getResources(), R.color.darkElementText, null);
        this.menuLightText = ResourcesCompat.getColor(context.getResources(), R.color.darkElementSmallText, null);
        this.fileSelectPlusMinusColor = ResourcesCompat.getColor(context.getResources(), R.color.darkElementPlusMinus, null);
        this.menuDividers = ResourcesCompat.getColor(context.getResources(), R.color.darkMenuDividers, null);
        this.fileSelectToggleOffColor = ResourcesCompat.getColor(context.getResources(), R.color.darkToggleOffColor, null);
        this.dialogBackground = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogBackground, null);
        this.dialogText = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogText, null);
        this.fileSelectDividers = ResourcesCompat.getColor(context.getResources(), R.color.darkFileDivider, null);
        this.dialogCheckText = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogCheckText, null);
        this.dialogDividers = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogDivider, null);
        this.primaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogLink, null);
        this.secondaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogLinkFocused, null);
        this.tertiaryColorStates = ResourcesCompat.getColor(context.getResources(), R.color.darkDialogLinkPressed, null);
        this.fileSelectBackgroundColor = ResourcesCompat.getColor(context.getResources(), R.color.darkFileBackground, null);
        this.folderColor = ResourcesCompat.getColor(context.getResources(), R.color.darkFolder, null);
        // folderOverlayColor is WHITE in both themes; every other value in the dark branch comes
        // from a color resource.
        this.folderOverlayColor = android.graphics.Color.WHITE;
        this.folderTextColor = ResourcesCompat.getColor(context.getResources(), R.color.darkFolderText, null);
        this.currentFolderColor = ResourcesCompat.getColor(context.getResources(), R.color.darkCurrentFolder, null);
    }
}
