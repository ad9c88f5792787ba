package app.ui;

import SettingsPackage.SettingsTitle;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import app.html.HtmlText;
import dialog.FileOptionsPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import zaltara.percentagecalculator.BaseColorActivity;
import zaltara.percentagecalculator.CalculatorActivity;
import zaltara.percentagecalculator.FileSelectActivity;
import zaltara.percentagecalculator.R;

/**
 * Holds the language list shown in settings and the Resources object that all UI text is read
 * from. One instance is shared, so switching language here changes text for every caller of
 * getString.
 */
public class LanguageManager {
    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static LanguageManager instance;

    public Resources resources;
    /**
     * Parallel to localeLabels, and the settings language index points into both. Index 0 is
     * always code 0, the "same as phone" entry.
     */
    public final Integer[] localeCodes;
    private final String[] localeLabels;

    private LanguageManager(Context context) {
        ArrayList<Integer> codeList = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();

        try {
            // get list of supported languages
            android.content.res.Resources system = Resources.getSystem();
            AssetManager assets = system.getAssets();
            // Entries can carry a region, such as "en-US". The loop below cuts each one to its
            // bare language so "zh" or "ar" can be matched.
            String[] supportedLanguageCodes = assets.getLocales();

            // get simple language codes
            for (int i = 0; i < supportedLanguageCodes.length; i++) {
                Locale locale = Locale.forLanguageTag(supportedLanguageCodes[i]);
                supportedLanguageCodes[i] = locale.getLanguage();
            }

            // prepare for language support testing
            Arrays.sort(supportedLanguageCodes);

            // assemble arrays of language codes and labels
            codeList.add(0);
            labelList.add(context.getString(R.string.as_phone));

            codeList.add(100);
            labelList.add(context.getString(R.string.english));

            codeList.add(200);
            labelList.add(context.getString(R.string.spanish));

            // Chinese is offered only when the system asset locales include "zh". The same test
            // gates Arabic, Japanese, Korean, Persian, Hindi, Thai and Vietnamese below.
            if (Arrays.binarySearch(supportedLanguageCodes, "zh") >= 0) {
                codeList.add(300);
                labelList.add(context.getString(R.string.chinese));
            }

            codeList.add(400);
            labelList.add(context.getString(R.string.french));

            if (Arrays.binarySearch(supportedLanguageCodes, "ar") >= 0) {
                codeList.add(450);
                labelList.add(context.getString(R.string.arabic));
            }

            codeList.add(500);
            labelList.add(context.getString(R.string.german));

            codeList.add(600);
            labelList.add(context.getString(R.string.greek));

            codeList.add(650);
            labelList.add(context.getString(R.string.indonesian));

            codeList.add(700);
            labelList.add(context.getString(R.string.italian));

            if (Arrays.binarySearch(supportedLanguageCodes, "ja") >= 0) {
                codeList.add(800);
                labelList.add(context.getString(R.string.japanese));
            }

            if (Arrays.binarySearch(supportedLanguageCodes, "ko") >= 0) {
                codeList.add(850);
                labelList.add(context.getString(R.string.korean));
            }

            codeList.add(860);
            labelList.add(context.getString(R.string.malay));

            codeList.add(875);
            labelList.add(context.getString(R.string.dutch));

            codeList.add(900);
            labelList.add(context.getString(R.string.portuguese));

            if (Arrays.binarySearch(supportedLanguageCodes, "fa") >= 0) {
                codeList.add(930);
                labelList.add(context.getString(R.string.persian));
            }

            codeList.add(960);
            labelList.add(context.getString(R.string.polish));

            codeList.add(1000);
            labelList.add(context.getString(R.string.russian));

            if (Arrays.binarySearch(supportedLanguageCodes, "hi") >= 0) {
                codeList.add(1100);
                labelList.add(context.getString(R.string.hindi));
            }

            if (Arrays.binarySearch(supportedLanguageCodes, "th") >= 0) {
                // List order is display order only. indexOfLocale scans linearly, so the codes
                // need not be ascending (1100 comes before 1050 here).
                codeList.add(1050);
                labelList.add(context.getString(R.string.thai));
            }

            codeList.add(1200);
            labelList.add(context.getString(R.string.turkish));

            if (Arrays.binarySearch(supportedLanguageCodes, "vi") >= 0) {
                codeList.add(1300);
                labelList.add(context.getString(R.string.vietnamese));
            }
        } catch (Exception e) {
            // Some entries may already have been added before the failure, so both lists are
            // rebuilt from scratch. Only the languages that need no system check are kept.
            codeList = new ArrayList<>();
            labelList = new ArrayList<>();

            codeList.add(0, 0);
            labelList.add(context.getString(R.string.as_phone));

            codeList.add(1, 100);
            labelList.add(context.getString(R.string.english));

            codeList.add(2, 200);
            labelList.add(context.getString(R.string.spanish));

            codeList.add(3, 400);
            labelList.add(context.getString(R.string.french));

            codeList.add(4, 500);
            labelList.add(context.getString(R.string.german));

            codeList.add(5, 600);
            labelList.add(context.getString(R.string.greek));

            codeList.add(6, 650);
            labelList.add(context.getString(R.string.indonesian));

            codeList.add(7, 700);
            labelList.add(context.getString(R.string.italian));

            codeList.add(8, 860);
            labelList.add(context.getString(R.string.malay));

            codeList.add(9, 875);
            labelList.add(context.getString(R.string.dutch));

            codeList.add(10, 900);
            labelList.add(context.getString(R.string.portuguese));

            codeList.add(11, 960);
            labelList.add(context.getString(R.string.polish));

            codeList.add(12, 1000);
            labelList.add(context.getString(R.string.russian));

            codeList.add(13, 1200);
            labelList.add(context.getString(R.string.turkish));
        }

        // The array lengths are fixed from here on. Only the label at index 0 is ever rewritten
        // later.
        localeCodes = codeList.toArray(new Integer[0]);
        localeLabels = labelList.toArray(new String[0]);

        // Starts as the context's resources. applyLocale replaces it.
        resources = context.getResources();
    }

    public static LanguageManager getInstance() {
        return instance;
    }

    /**
     * Later calls do nothing, even with a different context. Labels stay in the language in force
     * on the first call, apart from index 0.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new LanguageManager(context);
    }

    /**
     * Turns a stored language code into a list index. An unknown code falls back to 0, "same as
     * phone". For example, a saved 300 on a device without "zh" returns 0.
     */
    public int indexOfLocale(int code) {
        for (int i = 0; i < localeCodes.length; i++)
            if (localeCodes[i] == code)
                return i;

        return 0;
    }

    /**
     * Reads from the resources chosen by applyLocale, not the device locale.
     */
    public String getString(int resId) {
        return resources.getString(resId);
    }

    /**
     * Fills the about panel. Each block is a bold heading, two line breaks, then body text.
     */
    public void setupAboutText(Context context, FileOptionsPanel fileOptionsPanel) {
        // set title
        fileOptionsPanel.titleView.setTitle(resources.getString(R.string.about));

        // get version
        String appName = resources.getString(R.string.app_name);
        String versionName = " 6.0.4";
        String version = appName + versionName;

        // Style for boldface text
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.90f);

        int titleSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_title_text_size);
        AbsoluteSizeSpan titleSpan = new AbsoluteSizeSpan(titleSize);

        // app name
        String name = resources.getString(R.string.name);
        // With a 4-character name: bold covers 0-4, the title-size span covers index 5 (the second
        // break), and the 90% span covers 6 to the end. So the gap line takes the title height and
        // the version line is slightly smaller.
        String nameText = name + "\n\n" + version;

        SpannableString ss1 = new SpannableString(nameText);
        ss1.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(sizeSpan, name.length() + 2, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(titleSpan, name.length() + 1, name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.nameToggleLabel.setText(ss1);

        HtmlText html1 = new HtmlText(resources, R.raw.name_value);
        SpannableString nameValue = html1.toSpannable(context);
        // Drops the final character of the converted HTML. This needs at least one character,
        // because an empty result gives an end of -1 and subSequence throws.
        fileOptionsPanel.nameValue.setText(nameValue.subSequence(0, nameValue.length() -1));

        // size
        String size = resources.getString(R.string.size);
        String sizeText = size + "\n\n" + resources.getString(R.string.no_more_than);

        SpannableString ss2 = new SpannableString(sizeText);
        ss2.setSpan(boldSpan, 0, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(sizeSpan, size.length() + 2, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(titleSpan, size.length() + 1, size.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.sizeToggleLabel.setText(ss2);

        HtmlText html2 = new HtmlText(resources, R.raw.size_value);
        SpannableString sizeValue = html2.toSpannable(context);
        fileOptionsPanel.sizeValue.setText(sizeValue);

        // email
        String email = resources.getString(R.string.email);
        String emailText = email + "\n\n" + resources.getString(R.string.no_ads);

        SpannableString ss3 = new SpannableString(emailText);
        ss3.setSpan(boldSpan, 0, email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss3.setSpan(sizeSpan, email.length() + 2, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss3.setSpan(titleSpan, email.length() + 1, email.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.emailLabel.setText(ss3);

        // shared
        String shared = resources.getString(R.string.shared_resources);
        String sharedText = shared + "\n\n" + resources.getString(R.string.shared_items);

        SpannableString ss4 = new SpannableString(sharedText);
        ss4.setSpan(boldSpan, 0, shared.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss4.setSpan(sizeSpan, shared.length() + 2, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss4.setSpan(titleSpan, shared.length() + 1, shared.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.sharedToggleLabel.setText(ss4);

        SpannableString ss5 = new SpannableString(resources.getString(R.string.custom_resources));
        ss5.setSpan(boldSpan, 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.sharedToggleLabel2.setText(ss5);

        fileOptionsPanel.pathValue.setText(resources.getString(R.string.from_folder));

        // path
        SpannableString ss6 = new SpannableString(resources.getString(R.string.path));
        ss6.setSpan(boldSpan, 0, ss6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.pathToggleLabel.setText(ss6);

        HtmlText html3 = new HtmlText(resources, R.raw.path_value);
        SpannableString pathValue = html3.toSpannable(context);
        fileOptionsPanel.descriptionText.setText(pathValue);
    }

    /**
     * Pushes the option labels in the current language into the settings spinners. Each spinner's
     * selection is kept from settings.
     */
    public void setupMenuLabels(CalculatorActivity activity) {
        // refresh option labels
        localeLabels[0] = resources.getString(R.string.as_phone);
        activity.settingsPanel.findItem(R.id.languageSpinner).setOptions(localeLabels, activity.settings.languageIndex);

        String[] displayOptions1 = {resources.getString(R.string.fancy), resources.getString(R.string.simple), resources.getString(R.string.normal)};
        activity.settingsPanel.findItem(R.id.displaySpinner).setOptions(displayOptions1, activity.settings.displayStyle);

        String[] selectOptions = {resources.getString(R.string.light), resources.getString(R.string.dark)};
        activity.settingsPanel.findItem(R.id.selectSpinner).setOptions(selectOptions, activity.settings.theme);

        // The second window-style option is the opposite of the main theme. A light theme (0)
        // offers dark, any other theme offers light.
        if (activity.settings.theme == 0) {
            String[] multiSelectOptions = {resources.getString(R.string.same_as_theme), resources.getString(R.string.dark)};
            activity.settingsPanel.findItem(R.id.multiSelectSpinner).setOptions(multiSelectOptions, activity.settings.dialogTheme);
        } else {
            String[] multiSelectOptions = {resources.getString(R.string.same_as_theme), resources.getString(R.string.light)};
            activity.settingsPanel.findItem(R.id.multiSelectSpinner).setOptions(multiSelectOptions, activity.settings.dialogTheme);
        }
    }

    public void setupFileSelectLabels(FileSelectActivity activity) {
        // refresh option labels
        localeLabels[0] = resources.getString(R.string.as_phone);
        activity.settingsPanel.findItem(R.id.languageSpinner).setOptions(localeLabels, activity.settings.languageIndex);
    }

    /**
     * Re-applies every title after a language change. resetDisplay and updateTexts run last so
     * they read the new resources.
     */
    public void setupTitles(CalculatorActivity activity) {
        activity.settingsPanel.findItem(R.id.languageSpinner).setTitleText(resources.getString(R.string.language));
        activity.settingsPanel.findItem(R.id.systemKeyboardSettings).setTitleText(resources.getString(R.string.show_system_keyboard));
        activity.settingsPanel.findItem(R.id.fontTitle).setTitleText(resources.getString(R.string.font));
        activity.settingsPanel.findItem(R.id.marqueeSettings).setTitleText(resources.getString(R.string.marquee_speed));
        activity.settingsPanel.findItem(R.id.animationTitle).setTitleText(resources.getString(R.string.animation));
        activity.settingsPanel.findItem(R.id.vibrationSettings).setTitleText(resources.getString(R.string.vibration));
        activity.settingsPanel.findItem(R.id.largeTextSettings).setTitleText(resources.getString(R.string.large_text));
        activity.settingsPanel.findItem(R.id.displaySpinner).setTitleText(resources.getString(R.string.display_style));
        activity.settingsPanel.findItem(R.id.selectSpinner).setTitleText(resources.getString(R.string.theme));
        activity.settingsPanel.findItem(R.id.systemThemeSettings).setTitleText(resources.getString(R.string.system_settings_follows));
        activity.settingsPanel.findItem(R.id.multiSelectSpinner).setTitleText(resources.getString(R.string.window_style));
        activity.settingsPanel.findItem(R.id.iconStyleSettings).setTitleText(resources.getString(R.string.icon_style));
        activity.settingsPanel.findItem(R.id.buttonStyleSettings).setTitleText(resources.getString(R.string.button_style));
        activity.settingsPanel.findItem(R.id.functionKeysSettings).setTitleText(resources.getString(R.string.function_keys));
        activity.settingsPanel.findItem(R.id.largeFontSettings).setTitleText(resources.getString(R.string.large_font));
        activity.settingsPanel.findItem(R.id.multiSelectTitle).setTitleText(resources.getString(R.string.conversion_buttons));
        activity.settingsPanel.findItem(R.id.selectTitle).setTitleText(resources.getString(R.string.dialog_theme));
        activity.settingsPanel.findItem(R.id.settingsTitle1).setTitleText(resources.getString(R.string.input_number));
        activity.settingsPanel.findItem(R.id.displaySettings).setTitleText(resources.getString(R.string.results_box));
        activity.settingsPanel.findItem(R.id.digitsSettings).setTitleText(resources.getString(R.string.number_of_digits));
        activity.settingsPanel.findItem(R.id.digitsRoundSettings).setTitleText(resources.getString(R.string.digit_rounding));
        activity.settingsPanel.findItem(R.id.percentageSettings).setTitleText(resources.getString(R.string.percentage_rounding));
        activity.settingsPanel.findItem(R.id.currencySettings).setTitleText(resources.getString(R.string.currency_rounding));
        activity.settingsPanel.findItem(R.id.overflowSettings).setTitleText(resources.getString(R.string.only_show));
        activity.settingsPanel.findItem(R.id.rateSettings).setTitleText(resources.getString(R.string.rate_app));
        activity.settingsPanel.findItem(R.id.privacySettings).setTitleText(resources.getString(R.string.privacy_policy));
        activity.toolbar.getMenu().findItem(R.id.menu_reset_settings).setTitle(resources.getString(R.string.reset_settings));
        activity.toolbar.getMenu().findItem(R.id.menu_copy).setTitle(resources.getString(R.string.copy));
        activity.toolbar.getMenu().findItem(R.id.menu_clear).setTitle(resources.getString(R.string.clear));
        activity.toolbar.getMenu().findItem(R.id.menu_open).setTitle(resources.getString(R.string.open));

        ((SettingsTitle) activity.findViewById(R.id.mainSettingsTitle)).setTitle(resources.getString(R.string.settings));

        activity.helpButton.setText(resources.getString(R.string.help));

        activity.resetDisplay();

        activity.setLabels(resources);
    }

    /**
     * Re-applies titles on the file screen after a language change.
     */
    public void setupFileSelectTitles(FileSelectActivity activity) {
        activity.settingsPanel.findItem(R.id.languageSpinner).setTitleText(resources.getString(R.string.language));
        activity.settingsPanel.findItem(R.id.systemKeyboardSettings).setTitleText(resources.getString(R.string.show_system_keyboard));
        activity.settingsPanel.findItem(R.id.fontTitle).setTitleText(resources.getString(R.string.font));
        activity.settingsPanel.findItem(R.id.fileFontTitle).setTitleText(resources.getString(R.string.file_font));
        activity.settingsPanel.findItem(R.id.largeFontSettings).setTitleText(resources.getString(R.string.large_font));
        activity.settingsPanel.findItem(R.id.multiSelectTitle).setTitleText(resources.getString(R.string.conversion_buttons));
        activity.settingsPanel.findItem(R.id.selectTitle).setTitleText(resources.getString(R.string.files_dialog_theme));
        activity.settingsPanel.findItem(R.id.fileVibrationSettings).setTitleText(resources.getString(R.string.files_vibration));
        activity.settingsPanel.findItem(R.id.fileSelectTitle).setTitleText(resources.getString(R.string.files_select));
        activity.settingsPanel.findItem(R.id.fileOverflowSettings).setTitleText(resources.getString(R.string.files_only_show));
        activity.settingsPanel.findItem(R.id.resultsSettings).setTitleText(resources.getString(R.string.results));
        activity.settingsPanel.findItem(R.id.rateSettings).setTitleText(resources.getString(R.string.rate_app));
        activity.settingsPanel.findItem(R.id.privacySettings).setTitleText(resources.getString(R.string.privacy_policy));

        int submenuTextId;
        // selectionMode 0 with fileAction 1 gives manage_files, and mode 0 otherwise gives
        // load_op_a1s. Any other mode gives load_files for action 1 and manage_saved_files
        // otherwise.
        if (activity.selectionMode == 0)
            if (activity.fileAction == 1)
                submenuTextId = R.string.manage_files;
            else
                submenuTextId = R.string.load_op_a1s;
        else
            if (activity.fileAction == 1)
                submenuTextId = R.string.load_files;
            else
                submenuTextId = R.string.manage_saved_files;

        activity.submenuTitle.setTitle(resources.getString(submenuTextId));

        // Info text is set only for selection modes 0 and 1. Other modes keep their current text.
        if (activity.selectionMode == 0)
            activity.infoText.setText(LanguageManager.getInstance().getString(R.string.select_an_operation_to_begin));
        else if (activity.selectionMode == 1)
            activity.infoText.setText(LanguageManager.getInstance().getString(R.string.checked_items));

        activity.helpButton.setText(resources.getString(R.string.help));

        ((SettingsTitle) activity.findViewById(R.id.mainSettingsTitle)).setTitle(resources.getString(R.string.settings2));

        activity.refreshViews();

        activity.fileList.setLoadingMessage(resources.getString(R.string.loading_files));

        activity.setLabels(resources);

        activity.helpButton.setText(resources.getString(R.string.help));
    }

    /**
     * localeIndex is a position in localeCodes, not a code. A value outside the array throws.
     */
    public void applyLocale(BaseColorActivity activity, int localeIndex) {
        Locale locale;
        switch (localeCodes[localeIndex]) {
            case 100:
                locale = Locale.US;
                break;
            case 200:
                locale = new Locale("es");
                break;
            case 300:
                // Keeps the device's country, so region-specific Chinese resources are still
                // chosen.
                locale = new Locale("zh", Locale.getDefault().getCountry());
                break;
            case 400:
                locale = Locale.FRENCH;
                break;
            case 450:
                locale = new Locale("ar");
                break;
            case 500:
                locale = Locale.GERMAN;
                break;
            case 600:
                locale = new Locale("el");
                break;
            case 650:
                // Indonesian uses "in", the legacy tag that java.util.Locale uses for that
                // language.
                locale = new Locale("in");
                break;
            case 700:
                locale = Locale.ITALIAN;
                break;
            case 800:
                locale = Locale.JAPANESE;
                break;
            case 850:
                locale = Locale.KOREAN;
                break;
            case 860:
                locale = new Locale("ms");
                break;
            case 875:
                locale = new Locale("nl");
                break;
            case 900:
                locale = new Locale("pt");
                break;
            case 930:
                locale = new Locale("fa");
                break;
            case 960:
                locale = new Locale("pl");
                break;
            case 1000:
                locale = new Locale("ru");
                break;
            case 1050:
                locale = new Locale("th");
                break;
            case 1100:
                locale = new Locale("hi");
                break;
            case 1200:
                locale = new Locale("tr");
                break;
            case 1300:
                locale = new Locale("vi");
                break;
            case 2000:
                locale = new Locale("zh", "TW");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }

        // Index 0 follows the device setting, so the activity's own resources are used unchanged.
        if (localeIndex == 0) {
            resources = activity.getResources();
        } else {
            // Copies the current configuration so that only the locale differs. Orientation,
            // density and night mode carry over. The result is a snapshot and is not updated by
            // later configuration changes.
            Configuration overrideConfiguration = new Configuration(activity.getResources().getConfiguration());
            overrideConfiguration.setLocale(locale);
            resources = activity.createConfigurationContext(overrideConfiguration).getResources();
        }
    }
}
