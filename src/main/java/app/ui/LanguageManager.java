/*
 * Keeps the app's language choices and the Resources used for all localised text, as a single
 * shared instance created by init. The constructor builds two parallel arrays, numeric locale
 * codes and display labels. Some languages are added only when the system assets report that
 * language. applyLocale turns a chosen list index into a Locale and swaps in Resources for it. The
 * setup methods then read labels from those Resources into the calculator screen, the file-select
 * screen and the about panel. A language change therefore needs applyLocale first, followed by the
 * setup calls for the visible screen.
 */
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

public class LanguageManager {
    /**
     * Set by the first init call; getInstance returns null until then.
     */
    private static LanguageManager instance;

    /**
     * Public, and replaced by applyLocale. getString and every setup method read whichever
     * Resources was set last.
     */
    public Resources resources;
    /**
     * Codes in display order; entry i pairs with localeLabels[i]. Both the normal path and the
     * fallback put code 0, the automatic choice, at index 0.
     */
    public final Integer[] localeCodes;
    /**
     * Labels are resolved once in the constructing context's language. Later, only entry 0 is
     * rewritten, by setupMenuLabels and setupFileSelectLabels.
     */
    private final String[] localeLabels;

    private LanguageManager(Context context) {
        ArrayList<Integer> codeList = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();

        // Any exception while probing the system locales sends construction to the fixed fallback
        // list in the catch block.
        try {
            // get list of supported languages
            android.content.res.Resources system = Resources.getSystem();
            AssetManager assets = system.getAssets();
            // getLocales returns the locale tags held by the system's asset manager.
            String[] supportedLanguageCodes = assets.getLocales();

            // get simple language codes
            for (int i = 0; i < supportedLanguageCodes.length; i++) {
                // Reduces each tag to its language part, so a tag with a region such as zh-TW
                // becomes zh, and the plain-language searches below can find it.
                Locale locale = Locale.forLanguageTag(supportedLanguageCodes[i]);
                supportedLanguageCodes[i] = locale.getLanguage();
            }

            // prepare for language support testing
            Arrays.sort(supportedLanguageCodes);

            // assemble arrays of language codes and labels
            codeList.add(0);
            // Code and label are always added as a pair, which keeps their indices aligned.
            labelList.add(context.getString(R.string.automatic));

            codeList.add(100);
            labelList.add(context.getString(R.string.english));

            codeList.add(200);
            labelList.add(context.getString(R.string.spanish));

            // Chinese is listed only when a zh locale is present. The same presence test guards
            // Arabic, Japanese, Korean, Persian, Hindi, Thai and Vietnamese.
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
                // Thai (1050) is added after Hindi (1100), so the codes are not in numeric order.
                // indexOfLocale searches linearly and does not depend on that order.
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
            // The fallback discards any partly built lists and rebuilds 14 fixed entries without
            // the conditional languages. Each add(i, x) inserts at the current size, so it behaves
            // as a plain append.
            codeList = new ArrayList<>();
            labelList = new ArrayList<>();

            codeList.add(0, 0);
            labelList.add(context.getString(R.string.automatic));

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

        // From here the code array keeps its length and contents. The label array keeps its
        // length, but entry 0 is refreshed later.
        localeCodes = codeList.toArray(new Integer[0]);
        localeLabels = labelList.toArray(new String[0]);

        // Starts as the constructing context's Resources until applyLocale replaces it.
        resources = context.getResources();
    }

    public static LanguageManager getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls are ignored, whatever context they
     * pass.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new LanguageManager(context);
    }

    /**
     * Linear search from a code to its list index. An unknown code, such as one for a language not
     * listed on this device, maps to 0, the automatic entry. For example, with Chinese listed,
     * code 400 returns 4 from the list 0, 100, 200, 300, 400; without Chinese it returns 3.
     */
    public int indexOfLocale(int code) {
        for (int i = 0; i < localeCodes.length; i++)
            if (localeCodes[i] == code)
                return i;

        return 0;
    }

    /**
     * Reads from whichever Resources applyLocale last installed.
     */
    public String getString(int resId) {
        return resources.getString(resId);
    }

    /**
     * Fills the about panel. Most blocks are a bold heading, a blank line and a body at 90 percent
     * size; others are texts loaded from raw HTML resources through HtmlText. Headings and bodies
     * come from the current resources field, while the title size comes from the passed context.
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

        // The same three span objects are attached to each block below.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.90f);

        int titleSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_title_text_size);
        AbsoluteSizeSpan titleSpan = new AbsoluteSizeSpan(titleSize);

        // app name
        String name = resources.getString(R.string.name);
        String nameText = name + "\n\n" + version;

        SpannableString nameBlock = new SpannableString(nameText);
        // Offsets come from the heading length. For a heading of 4 characters, bold covers 0 to 4
        // and the title-size span covers index 5, the second newline, so the blank line takes the
        // title text height. The 90 percent span covers index 6 to the end.
        nameBlock.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameBlock.setSpan(sizeSpan, name.length() + 2, nameBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameBlock.setSpan(titleSpan, name.length() + 1, name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.nameToggleLabel.setText(nameBlock);

        HtmlText nameHtml = new HtmlText(resources, R.raw.name_value);
        SpannableString nameValue = nameHtml.toSpannable(context);
        // Drops the converted text's last character. The text must not be empty, since
        // subSequence(0, -1) would throw.
        fileOptionsPanel.nameValue.setText(nameValue.subSequence(0, nameValue.length() -1));

        // size
        String size = resources.getString(R.string.size);
        String sizeText = size + "\n\n" + resources.getString(R.string.no_more_than);

        SpannableString sizeBlock = new SpannableString(sizeText);
        // Same layout as the name block, with offsets taken from the size heading's length.
        sizeBlock.setSpan(boldSpan, 0, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeBlock.setSpan(sizeSpan, size.length() + 2, sizeBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeBlock.setSpan(titleSpan, size.length() + 1, size.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.sizeToggleLabel.setText(sizeBlock);

        HtmlText sizeHtml = new HtmlText(resources, R.raw.size_value);
        SpannableString sizeValue = sizeHtml.toSpannable(context);
        fileOptionsPanel.sizeValue.setText(sizeValue);

        // email
        String email = resources.getString(R.string.email);
        String emailText = email + "\n\n" + resources.getString(R.string.no_ads);

        SpannableString emailBlock = new SpannableString(emailText);
        // Same layout again, measured on the email heading's length. This block has no HTML body.
        emailBlock.setSpan(boldSpan, 0, email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailBlock.setSpan(sizeSpan, email.length() + 2, emailBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailBlock.setSpan(titleSpan, email.length() + 1, email.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.emailLabel.setText(emailBlock);

        // shared
        String shared = resources.getString(R.string.shared_resources);
        String sharedText = shared + "\n\n" + resources.getString(R.string.shared_items);

        SpannableString sharedBlock = new SpannableString(sharedText);
        sharedBlock.setSpan(boldSpan, 0, shared.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sharedBlock.setSpan(sizeSpan, shared.length() + 2, sharedBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sharedBlock.setSpan(titleSpan, shared.length() + 1, shared.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.sharedToggleLabel.setText(sharedBlock);

        // The custom resources and path headings are bold across their whole length and have no
        // body line.
        SpannableString customBlock = new SpannableString(resources.getString(R.string.custom_resources));
        customBlock.setSpan(boldSpan, 0, customBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.sharedToggleLabel2.setText(customBlock);

        fileOptionsPanel.pathValue.setText(resources.getString(R.string.from_folder));

        // path
        SpannableString pathBlock = new SpannableString(resources.getString(R.string.path));
        pathBlock.setSpan(boldSpan, 0, pathBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fileOptionsPanel.pathToggleLabel.setText(pathBlock);

        HtmlText pathHtml = new HtmlText(resources, R.raw.path_value);
        SpannableString pathValue = pathHtml.toSpannable(context);
        // The path HTML goes into descriptionText, while pathValue holds the plain from-folder
        // string set above.
        fileOptionsPanel.descriptionText.setText(pathValue);
    }

    /**
     * Refreshes option labels in the calculator's settings panel from the current Resources. Each
     * item is given the stored setting as its current selection.
     */
    public void setupMenuLabels(CalculatorActivity activity) {
        // refresh option labels
        localeLabels[0] = resources.getString(R.string.automatic);
        activity.settingsPanel.findItem(R.id.languageItem).setOptions(localeLabels, activity.settings.languageCode);

        String[] roundingOptions = {resources.getString(R.string.midpoint), resources.getString(R.string.down), resources.getString(R.string.up)};
        activity.settingsPanel.findItem(R.id.roundingItem).setOptions(roundingOptions, activity.settings.roundingType);

        String[] decimalMarkerOptions = {resources.getString(R.string.point), resources.getString(R.string.comma)};
        activity.settingsPanel.findItem(R.id.decimalMarkerItem).setOptions(decimalMarkerOptions, activity.settings.decimalMarker);

        // The separator options leave out the decimal marker: a point (0) offers space or comma,
        // a comma offers space or point.
        if (activity.settings.decimalMarker == 0) {
            String[] separatorOptions = {resources.getString(R.string.space), resources.getString(R.string.comma)};
            activity.settingsPanel.findItem(R.id.css_separator_type).setOptions(separatorOptions, activity.settings.separatorType);
        } else {
            String[] separatorOptions = {resources.getString(R.string.space), resources.getString(R.string.point)};
            activity.settingsPanel.findItem(R.id.css_separator_type).setOptions(separatorOptions, activity.settings.separatorType);
        }
    }

    /**
     * Same language-label refresh for the file-select screen's settings panel.
     */
    public void setupFileSelectLabels(FileSelectActivity activity) {
        // refresh option labels
        localeLabels[0] = resources.getString(R.string.automatic);
        activity.settingsPanel.findItem(R.id.languageItem).setOptions(localeLabels, activity.settings.languageCode);
    }

    /**
     * Re-reads every settings title, the toolbar menu titles, the settings heading and the help
     * button from the current Resources. It then has the activity reset its display and relabel
     * itself with the same Resources. Call it after applyLocale so the new language shows.
     */
    public void setupTitles(CalculatorActivity activity) {
        activity.settingsPanel.findItem(R.id.languageItem).setTitleText(resources.getString(R.string.language));
        activity.settingsPanel.findItem(R.id.css_volume).setTitleText(resources.getString(R.string.volume_noise));
        activity.settingsPanel.findItem(R.id.css_vibration).setTitleText(resources.getString(R.string.haptic));
        activity.settingsPanel.findItem(R.id.onlineHelp).setTitleText(resources.getString(R.string.save_folder));
        activity.settingsPanel.findItem(R.id.css_precision).setTitleText(resources.getString(R.string.dps));
        activity.settingsPanel.findItem(R.id.css_text_size_multiplier).setTitleText(resources.getString(R.string.text_size));
        activity.settingsPanel.findItem(R.id.css_keep_screen_on).setTitleText(resources.getString(R.string.keep_screen_on));
        activity.settingsPanel.findItem(R.id.roundingItem).setTitleText(resources.getString(R.string.rounding_type_title));
        activity.settingsPanel.findItem(R.id.decimalMarkerItem).setTitleText(resources.getString(R.string.decimal_marker));
        activity.settingsPanel.findItem(R.id.css_digit_separator).setTitleText(resources.getString(R.string.thou_sep));
        activity.settingsPanel.findItem(R.id.css_separator_type).setTitleText(resources.getString(R.string.sep_type));
        activity.settingsPanel.findItem(R.id.css_remove_background).setTitleText(resources.getString(R.string.text_remove_title));
        activity.settingsPanel.findItem(R.id.css_show_scrollbars).setTitleText(resources.getString(R.string.scrollbar));
        activity.settingsPanel.findItem(R.id.css_center_calculator).setTitleText(resources.getString(R.string.centre_calculation));
        activity.settingsPanel.findItem(R.id.themeColorItem).setTitleText(resources.getString(R.string.theme_color));
        activity.settingsPanel.findItem(R.id.themeTextColorItem).setTitleText(resources.getString(R.string.theme_text_color));
        activity.settingsPanel.findItem(R.id.backgroundColorItem).setTitleText(resources.getString(R.string.background_color));
        activity.settingsPanel.findItem(R.id.buttonTextColorItem).setTitleText(resources.getString(R.string.button_text_color));
        activity.settingsPanel.findItem(R.id.cursorColorItem).setTitleText(resources.getString(R.string.cursor_color));
        activity.settingsPanel.findItem(R.id.backgroundTextColorItem).setTitleText(resources.getString(R.string.background_text_color));
        activity.settingsPanel.findItem(R.id.fieldOutlinesColorItem).setTitleText(resources.getString(R.string.field_lines_color));
        activity.settingsPanel.findItem(R.id.inputFieldColorItem).setTitleText(resources.getString(R.string.input_field_color));
        activity.settingsPanel.findItem(R.id.calculatedFieldColorItem).setTitleText(resources.getString(R.string.calculated_field_color));
        activity.settingsPanel.findItem(R.id.accountSaveCalculation).setTitleText(resources.getString(R.string.save_calculation_message));
        activity.settingsPanel.findItem(R.id.enableLightMode).setTitleText(resources.getString(R.string.reset_to_light_theme));
        activity.settingsPanel.findItem(R.id.enableDarkMode).setTitleText(resources.getString(R.string.reset_to_dark_theme));
        // Toolbar menu items take setTitle, while settings items take setTitleText.
        activity.toolbar.getMenu().findItem(R.id.selecAll).setTitle(resources.getString(R.string.select_all));
        activity.toolbar.getMenu().findItem(R.id.cut).setTitle(resources.getString(R.string.cut));
        activity.toolbar.getMenu().findItem(R.id.copy).setTitle(resources.getString(R.string.copy));
        activity.toolbar.getMenu().findItem(R.id.paste).setTitle(resources.getString(R.string.paste));

        ((SettingsTitle) activity.findViewById(R.id.css_title)).setTitle(resources.getString(R.string.settings));

        activity.helpButton.setText(resources.getString(R.string.help));

        // The activity's own refresh comes after all titles above are set.
        activity.resetDisplay();

        activity.setLabels(resources);
    }

    /**
     * Relabels the file-select screen from the current Resources. This covers its settings titles,
     * toolbar title, confirm and help buttons and loading message, then lets the activity refresh
     * its controls and labels.
     */
    public void setupFileSelectTitles(FileSelectActivity activity) {
        activity.settingsPanel.findItem(R.id.languageItem).setTitleText(resources.getString(R.string.language));
        activity.settingsPanel.findItem(R.id.css_volume).setTitleText(resources.getString(R.string.volume_noise));
        activity.settingsPanel.findItem(R.id.css_vibration).setTitleText(resources.getString(R.string.haptic));
        activity.settingsPanel.findItem(R.id.itemsPerRowCount).setTitleText(resources.getString(R.string.items_per_row));
        activity.settingsPanel.findItem(R.id.enableLightMode).setTitleText(resources.getString(R.string.reset_to_light_theme));
        activity.settingsPanel.findItem(R.id.enableDarkMode).setTitleText(resources.getString(R.string.reset_to_dark_theme));
        activity.settingsPanel.findItem(R.id.themeColorItem).setTitleText(resources.getString(R.string.theme_color));
        activity.settingsPanel.findItem(R.id.themeTextColorItem).setTitleText(resources.getString(R.string.theme_text_color));
        activity.settingsPanel.findItem(R.id.backgroundColorItem).setTitleText(resources.getString(R.string.background_color));
        activity.settingsPanel.findItem(R.id.folderColorItem).setTitleText(resources.getString(R.string.folder_color));
        activity.settingsPanel.findItem(R.id.folderOverlayColorItem).setTitleText(resources.getString(R.string.folder_overlay_color));
        activity.settingsPanel.findItem(R.id.folderTextColorItem).setTitleText(resources.getString(R.string.folder_text_color));
        activity.settingsPanel.findItem(R.id.currentFolderColorItem).setTitleText(resources.getString(R.string.current_folder_color));

        int submenuTextId;
        // Action 0 saves and any other action opens, whatever the file type.
        if (activity.actionType == 0)
            if (activity.xmlFileType == 1)
                submenuTextId = R.string.save;
            else
                submenuTextId = R.string.save;
        else
            if (activity.xmlFileType == 1)
                submenuTextId = R.string.open;
            else
                submenuTextId = R.string.open;

        // The toolbar title follows the save or open choice made above.
        activity.toolbar.setTitle(resources.getString(submenuTextId));

        // The confirm button is relabelled only for actions 0 and 1; any other action leaves its
        // text as it was. It reads through getInstance, which is this same object once init has
        // run.
        if (activity.actionType == 0)
            activity.confirmButton.setText(LanguageManager.getInstance().getString(R.string.save));
        else if (activity.actionType == 1)
            activity.confirmButton.setText(LanguageManager.getInstance().getString(R.string.open));

        activity.helpButton.setText(resources.getString(R.string.help));

        ((SettingsTitle) activity.findViewById(R.id.css_title)).setTitle(resources.getString(R.string.settings));

        // refreshControls runs after the titles and before the loading message and the activity's
        // own labels.
        activity.refreshControls();

        activity.fileList.setLoadingMessage(resources.getString(R.string.loading_files));

        activity.setLabels(resources);

        activity.helpButton.setText(resources.getString(R.string.help));
    }

    /**
     * Maps the code at localeIndex to a Locale and replaces resources. localeIndex must lie within
     * localeCodes, or the array access throws. For example, index 2 always holds code 200, which
     * gives Spanish ("es").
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
                // Chinese keeps the device's current country, so the region part follows the
                // default locale.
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
            // Covers code 0 and any code without a case.
            default:
                locale = Locale.getDefault();
                break;
        }

        // Index 0, the automatic choice, takes the activity's own Resources and ignores the locale
        // chosen above.
        if (localeIndex == 0) {
            resources = activity.getResources();
        } else {
            // Copies the activity's configuration so that only the locale changes.
            // createConfigurationContext returns Resources for that configuration and leaves the
            // activity's own configuration as it is.
            Configuration overrideConfiguration = new Configuration(activity.getResources().getConfiguration());
            overrideConfiguration.setLocale(locale);
            resources = activity.createConfigurationContext(overrideConfiguration).getResources();
        }
    }
}
