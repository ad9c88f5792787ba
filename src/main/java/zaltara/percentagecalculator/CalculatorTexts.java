/*
 * Holds the single shared source of localized strings for the calculator and the list of languages
 * the user can pick. The constructor builds parallel arrays of language codes and display names,
 * adding some languages only when the device's system assets list that language. A language
 * setting is stored as an index into those arrays: setResources turns it into a Locale and keeps a
 * Resources object for it, and the set...Texts methods then read every label from that object and
 * push it into the settings screen, action bar and dialogs. setUpCalculatorTexts must run before
 * getInstance returns anything but null.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CalculatorTexts {
    /**
     * Each code is a fixed number for one language; order in the picker comes from the
     * constructor, not from these values, and AUTOMATIC means follow the device locale.
     */
    public static final int AUTOMATIC = 0;
    public static final int ENGLISH = 100;
    public static final int SPANISH = 200;
    public static final int CHINESE = 300;
    public static final int FRENCH = 400;
    public static final int ARABIC = 450;
    public static final int GERMAN = 500;
    public static final int GREEK = 600;
    public static final int ITALIAN = 700;
    public static final int JAPANESE = 800;
    public static final int KOREAN = 850;
    public static final int DUTCH = 875;
    public static final int POLISH = 960;
    public static final int PORTUGUESE = 900;
    public static final int RUSSIAN = 1000;
    public static final int TURKISH = 1200;
    public static final int INDONESIAN = 650;
    public static final int MALAY = 860;
    public static final int HINDI = 1100;
    public static final int VIETNAMESE = 1300;
    public static final int THAI = 1050;
    public static final int PERSIAN = 930;

    /**
     * Created once by setUpCalculatorTexts and never replaced afterwards.
     */
    private static CalculatorTexts calculatorTexts;

    /**
     * Language codes in picker order; position i here matches name i in langTexts, and a stored
     * language setting is an index into this array.
     */
    public final Integer[] langCodes;
    private final String[] langTexts;
    /**
     * Used for every lookup; starts as the creating context's resources and is replaced by
     * setResources.
     */
    public Resources resources;

    public static void setUpCalculatorTexts(Context context) {
        // Later calls are ignored, so the first context passed decides the language list and the
        // initial names.
        if (calculatorTexts == null) {
            calculatorTexts = new CalculatorTexts(context);
        }
    }

    public static CalculatorTexts getInstance() {
        return calculatorTexts;
    }
    
    //Use the language setting to find the corresponding language code
    public int getInitialLanguage(int initialLanguageSetting) {
        // Returns the position of the given code, e.g. FRENCH is at index 3 when Chinese is absent
        // and 4 when it is present; an unknown code gives 0, the automatic entry.
        for (int i = 0; i < langCodes.length; ++i) {
            if (langCodes[i] == initialLanguageSetting) {
                return i;
            }
        }

        return 0;
    }
    
    private CalculatorTexts(Context context) {
        ArrayList<Integer> finalLangCodes = new ArrayList<>();
        ArrayList<String> finalLangTexts = new ArrayList<>();

        //Try to list all languages available on the phone
        try {
            // Locales of the system assets; entries are reduced to their language part below so
            // they can be matched against two-letter codes such as "zh".
            String[] availableLocales = Resources.getSystem().getAssets().getLocales();

            for (int i = 0; i < availableLocales.length; ++i) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A tag such as "en-US" becomes "en".
                    availableLocales[i] = Locale.forLanguageTag(availableLocales[i])
                            .getLanguage();
                } else if (availableLocales[i].length() >= 2) {
                    // Older platforms lack forLanguageTag, so the first two characters are taken;
                    // shorter entries are left as they are.
                    availableLocales[i] = availableLocales[i].substring(0, 2);
                }
            }

            // Sorting is required because binarySearch gives undefined results on an unsorted
            // array.
            Arrays.sort(availableLocales);

            // Entries are added in picker order; the automatic entry must stay first because index
            // 0 is treated as automatic by getInitialLanguage, setResources and
            // setCalculatorOptionsTexts.
            finalLangCodes.add(AUTOMATIC);
            finalLangTexts.add(context.getString(R.string.automatic));

            finalLangCodes.add(ENGLISH);
            finalLangTexts.add(context.getString(R.string.english));

            finalLangCodes.add(SPANISH);
            finalLangTexts.add(context.getString(R.string.spanish));

            // Optional languages such as this one are offered only when the system assets include
            // them; the others in this branch are added unconditionally.
            if (Arrays.binarySearch(availableLocales, "zh") >= 0) {
                finalLangCodes.add(CHINESE);
                finalLangTexts.add(context.getString(R.string.chinese));
            }

            finalLangCodes.add(FRENCH);
            finalLangTexts.add(context.getString(R.string.french));

            if (Arrays.binarySearch(availableLocales, "ar") >= 0) {
                finalLangCodes.add(ARABIC);
                finalLangTexts.add(context.getString(R.string.arabic));
            }

            finalLangCodes.add(GERMAN);
            finalLangTexts.add(context.getString(R.string.german));

            finalLangCodes.add(GREEK);
            finalLangTexts.add(context.getString(R.string.greek));

            finalLangCodes.add(INDONESIAN);
            finalLangTexts.add(context.getString(R.string.indonesian));

            finalLangCodes.add(ITALIAN);
            finalLangTexts.add(context.getString(R.string.italian));

            if (Arrays.binarySearch(availableLocales, "ja") >= 0) {
                finalLangCodes.add(JAPANESE);
                finalLangTexts.add(context.getString(R.string.japanese));
            }

            if (Arrays.binarySearch(availableLocales, "ko") >= 0) {
                finalLangCodes.add(KOREAN);
                finalLangTexts.add(context.getString(R.string.korean));
            }

            finalLangCodes.add(MALAY);
            finalLangTexts.add(context.getString(R.string.malay));

            finalLangCodes.add(DUTCH);
            finalLangTexts.add(context.getString(R.string.dutch));

            finalLangCodes.add(PORTUGUESE);
            finalLangTexts.add(context.getString(R.string.portuguese));

            if (Arrays.binarySearch(availableLocales, "fa") >= 0) {
                finalLangCodes.add(PERSIAN);
                finalLangTexts.add(context.getString(R.string.persian));
            }

            finalLangCodes.add(POLISH);
            finalLangTexts.add(context.getString(R.string.polish));

            finalLangCodes.add(RUSSIAN);
            finalLangTexts.add(context.getString(R.string.russian));

            if (Arrays.binarySearch(availableLocales, "hi") >= 0) {
                finalLangCodes.add(HINDI);
                finalLangTexts.add(context.getString(R.string.hindi));
            }

            if (Arrays.binarySearch(availableLocales, "th") >= 0) {
                finalLangCodes.add(THAI);
                finalLangTexts.add(context.getString(R.string.thai));
            }

            finalLangCodes.add(TURKISH);
            finalLangTexts.add(context.getString(R.string.turkish));

            if (Arrays.binarySearch(availableLocales, "vi") >= 0) {
                finalLangCodes.add(VIETNAMESE);
                finalLangTexts.add(context.getString(R.string.vietnamese));
            }
        } catch (Exception e) {
            // Fresh lists discard any entries added before the failure, then a fixed list of
            // fourteen entries is used, the same ones the main branch adds unconditionally.
            finalLangCodes = new ArrayList<>();
            finalLangTexts = new ArrayList<>();

            finalLangCodes.add(AUTOMATIC);
            finalLangTexts.add(context.getString(R.string.automatic));

            finalLangCodes.add(ENGLISH);
            finalLangTexts.add(context.getString(R.string.english));

            finalLangCodes.add(SPANISH);
            finalLangTexts.add(context.getString(R.string.spanish));

            finalLangCodes.add(FRENCH);
            finalLangTexts.add(context.getString(R.string.french));

            finalLangCodes.add(GERMAN);
            finalLangTexts.add(context.getString(R.string.german));

            finalLangCodes.add(GREEK);
            finalLangTexts.add(context.getString(R.string.greek));

            finalLangCodes.add(INDONESIAN);
            finalLangTexts.add(context.getString(R.string.indonesian));

            finalLangCodes.add(ITALIAN);
            finalLangTexts.add(context.getString(R.string.italian));

            finalLangCodes.add(MALAY);
            finalLangTexts.add(context.getString(R.string.malay));

            finalLangCodes.add(DUTCH);
            finalLangTexts.add(context.getString(R.string.dutch));

            finalLangCodes.add(PORTUGUESE);
            finalLangTexts.add(context.getString(R.string.portuguese));

            finalLangCodes.add(POLISH);
            finalLangTexts.add(context.getString(R.string.polish));

            finalLangCodes.add(RUSSIAN);
            finalLangTexts.add(context.getString(R.string.russian));

            finalLangCodes.add(TURKISH);
            finalLangTexts.add(context.getString(R.string.turkish));
        }

        // The lists become fixed-size arrays; langTexts keeps the names read from the creating
        // context until its first entry is rewritten in setCalculatorOptionsTexts.
        langCodes = finalLangCodes.toArray(new Integer[0]);
        langTexts = finalLangTexts.toArray(new String[0]);
        resources = context.getResources();
    }
    
    /**
     * language is an index into langCodes, not a code; the code found there is mapped to a Locale,
     * and a Resources object for that Locale replaces the current one.
     */
    public void setResources(MainActivity activity, int language) {
        Locale locale;
        // The index must lie between 0 and langCodes.length - 1.
        switch (langCodes[language]) {
            case ENGLISH:
                locale = Locale.US;
                break;
            case CHINESE:
                // The device's country is kept, so a device set to country TW yields zh_TW and the
                // matching regional strings where the app provides them.
                locale = new Locale("zh", Locale.getDefault().getCountry());
                break;
            case SPANISH:
                locale = new Locale("es");
                break;
            case FRENCH:
                locale = Locale.FRENCH;
                break;
            case ARABIC:
                locale = new Locale("ar");
                break;
            case GERMAN:
                locale = Locale.GERMAN;
                break;
            case GREEK:
                locale = new Locale("el");
                break;
            case ITALIAN:
                locale = Locale.ITALIAN;
                break;
            case JAPANESE:
                locale = Locale.JAPANESE;
                break;
            case KOREAN:
                locale = Locale.KOREAN;
                break;
            case DUTCH:
                locale = new Locale("nl");
                break;
            case PORTUGUESE:
                locale = new Locale("pt");
                break;
            case RUSSIAN:
                locale = new Locale("ru");
                break;
            case TURKISH:
                locale = new Locale("tr");
                break;
            case POLISH:
                locale = new Locale("pl");
                break;
            case INDONESIAN:
                // Indonesian uses "in", the code Java's Locale reports for that language.
                locale = new Locale("in");
                break;
            case MALAY:
                locale = new Locale("ms");
                break;
            case HINDI:
                locale = new Locale("hi");
                break;
            case THAI:
                locale = new Locale("th");
                break;
            case VIETNAMESE:
                locale = new Locale("vi");
                break;
            case PERSIAN:
                locale = new Locale("fa");
                break;
            default:
                // AUTOMATIC and any unmatched code fall back to the device's default locale.
                locale = Locale.getDefault();
                break;
        }

        // Index 0 is the automatic entry, so the activity's own resources, which follow the device
        // locale, are used directly.
        if (language == 0) {
            resources = activity.getResources();
        } else {
            // The configuration is copied so setting its locale leaves the activity's own
            // configuration unchanged; only the new context's resources are kept.
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            config.setLocale(locale);
            resources = activity.createConfigurationContext(config).getResources();
        }
    }

    /**
     * Looks up through the Resources chosen by the last setResources call, so results follow the
     * selected language.
     */
    public String getString(int id) {
        return resources.getString(id);
    }

    /**
     * Relabels the settings rows, the select, cut, copy and paste menu items and the settings
     * title with the current resources; call it after setResources so a language change shows at
     * once.
     */
    public void setCalculatorTexts(MainActivity activity) {
        activity.settings.getSettingsElement(R.id.language).setTitleText(resources.getString(R.string.language));
        activity.settings.getSettingsElement(R.id.rewardedAd).setTitleText(resources.getString(R.string.rewarded_ad));
        activity.settings.getSettingsElement(R.id.volume).setTitleText(resources.getString(R.string.volume_noise));
        activity.settings.getSettingsElement(R.id.hapticFeedback).setTitleText(resources.getString(R.string.haptic));
        activity.settings.getSettingsElement(R.id.dps).setTitleText(resources.getString(R.string.dps));
        activity.settings.getSettingsElement(R.id.textSize).setTitleText(resources.getString(R.string.text_size));
        activity.settings.getSettingsElement(R.id.roundingMethod).setTitleText(resources.getString(R.string.rounding_type_title));
        activity.settings.getSettingsElement(R.id.decimalMarker).setTitleText(resources.getString(R.string.decimal_marker));
        activity.settings.getSettingsElement(R.id.thouSep).setTitleText(resources.getString(R.string.thou_sep));
        activity.settings.getSettingsElement(R.id.thouSepType).setTitleText(resources.getString(R.string.sep_type));
        activity.settings.getSettingsElement(R.id.backgroundRemove).setTitleText(resources.getString(R.string.text_remove_title));
        activity.settings.getSettingsElement(R.id.scrollbarButton).setTitleText(resources.getString(R.string.scrollbar));
        activity.settings.getSettingsElement(R.id.themeColor).setTitleText(resources.getString(R.string.theme_color));
        activity.settings.getSettingsElement(R.id.themeTextColor).setTitleText(resources.getString(R.string.theme_text_color));
        activity.settings.getSettingsElement(R.id.backgroundColor).setTitleText(resources.getString(R.string.background_color));
        activity.settings.getSettingsElement(R.id.buttonTextColor).setTitleText(resources.getString(R.string.button_text_color));
        activity.settings.getSettingsElement(R.id.cursorColor).setTitleText(resources.getString(R.string.cursor_color));
        activity.settings.getSettingsElement(R.id.backgroundTextColor).setTitleText(resources.getString(R.string.background_text_color));
        activity.settings.getSettingsElement(R.id.fieldLinesColor).setTitleText(resources.getString(R.string.field_lines_color));
        activity.settings.getSettingsElement(R.id.inputFieldColor).setTitleText(resources.getString(R.string.input_field_color));
        activity.settings.getSettingsElement(R.id.calculatedFieldColor).setTitleText(resources.getString(R.string.calculated_field_color));
        activity.settings.getSettingsElement(R.id.resetLight).setTitleText(resources.getString(R.string.reset_to_light_theme));
        activity.settings.getSettingsElement(R.id.resetDark).setTitleText(resources.getString(R.string.reset_to_dark_theme));

        activity.actionBar.getMenu().findItem(R.id.selecAll).setTitle(resources.getString(R.string.select_all));
        activity.actionBar.getMenu().findItem(R.id.cut).setTitle(resources.getString(R.string.cut));
        activity.actionBar.getMenu().findItem(R.id.copy).setTitle(resources.getString(R.string.copy));
        activity.actionBar.getMenu().findItem(R.id.paste).setTitle(resources.getString(R.string.paste));

        // These views may be absent, so each is checked for null; the settings title view is not
        // checked and must exist.
        if (activity.linksLabel != null) {
            activity.linksLabel.setTitleText(resources.getString(R.string.Also_Available));
            activity.linksLabel.setSecondLabel(resources.getString(R.string.AlsoavailableExp));
        }

        if (activity.adFreeLink != null) {
            activity.adFreeLink.setTitleText(resources.getString(R.string.link_1_text));
            activity.adFreeLink.setDeveloperText(resources.getString(R.string.developer));
        }

        if (activity.sciCalcLink != null) {
            activity.sciCalcLink.setTitleText(resources.getString(R.string.link_sci_text));
            activity.sciCalcLink.setDeveloperText(resources.getString(R.string.developer));
        }

        if (activity.consentChange != null) {
            activity.consentChange.setText(resources.getString(R.string.advertising_consent));
        }

        if (activity.privacyPolicy != null) {
            activity.privacyPolicy.setText(resources.getString(R.string.privacy_policy));
        }

        TitleView titleView = activity.findViewById(R.id.settingsTitle);
        titleView.setTitle(resources.getString(R.string.app_title));
    }

    public void setCalculatorOptionsTexts(MainActivity activity) {
        // Only the automatic entry is re-read in the current language; the other names stay as
        // loaded in the constructor. The array is changed in place and handed to the language row
        // with the current index.
        langTexts[0] = resources.getString(R.string.automatic);
        activity.settings.getSettingsElement(R.id.language).setTextValueStringArray(langTexts, activity.language);
        // Option order sets the stored value: roundingType 0, 1 and 2 label midpoint, down and up;
        // decimalMarker 0 and 1 label point and comma.
        activity.settings.getSettingsElement(R.id.roundingMethod).setTextValueStringArray(new String[] {resources.getString(R.string.midpoint), resources.getString(R.string.down), resources.getString(R.string.up)}, activity.roundingType);
        activity.settings.getSettingsElement(R.id.decimalMarker).setTextValueStringArray(new String[] {resources.getString(R.string.point), resources.getString(R.string.comma)}, activity.decimalMarker);

        // The second separator choice is the mark not used as the decimal marker: with a point
        // marker the choices are space and comma, with a comma marker space and point.
        if (activity.decimalMarker == MainActivity.POINT) {
            activity.settings.getSettingsElement(R.id.thouSepType).setTextValueStringArray(new String[] {resources.getString(R.string.space), resources.getString(R.string.comma)}, activity.separatorType);
        } else {
            activity.settings.getSettingsElement(R.id.thouSepType).setTextValueStringArray(new String[] {resources.getString(R.string.space), resources.getString(R.string.point)}, activity.separatorType);
        }
    }

    //Sets all the text on the rate this app screen dialog
    public void setRateAppTexts(View dialog) {
        // Each label is found by view id, so the dialog layout must contain all five ids.
        TextView titleBar = dialog.findViewById(R.id.titleBar);
        titleBar.setText(resources.getString(R.string.app_title));

        TextView rateText = dialog.findViewById(R.id.rateText);
        rateText.setText(resources.getString(R.string.rate_app));

        TextView dontShowRate = dialog.findViewById(R.id.dontShowRate);
        dontShowRate.setText(resources.getString(R.string.dont_show_again));

        TextView rateButton = dialog.findViewById(R.id.rateButton);
        rateButton.setText(resources.getString(R.string.rate_now));

        TextView closeRate = dialog.findViewById(R.id.closeRate);
        closeRate.setText(resources.getString(R.string.close));
    }

    //Sets all the text on the yes or no dialog
    public void setYesNoTexts(View dialog, int yesNoText) {
        // yesNoText is a string resource id for the question; the title and button labels are
        // fixed strings.
        TextView titleBar = dialog.findViewById(R.id.titleBar);
        titleBar.setText(resources.getString(R.string.app_title));

        TextView yesNoTextView = dialog.findViewById(R.id.yesNoText);
        yesNoTextView.setText(resources.getString(yesNoText));

        TextView yes = dialog.findViewById(R.id.yes);
        yes.setText(resources.getString(R.string.yes));

        TextView no = dialog.findViewById(R.id.no);
        no.setText(resources.getString(R.string.no));
    }

    //Sets all the text on the help dialog
    public void setHelpTexts(View dialog, int helpText) {
        TextView titleBar = dialog.findViewById(R.id.titleBar);
        titleBar.setText(resources.getString(R.string.app_title));

        // helpText is a string resource id shown as the body.
        TextView helpTextView = dialog.findViewById(R.id.helpText);
        helpTextView.setText(resources.getString(helpText));

        TextView dontShowHelp = dialog.findViewById(R.id.dontShowHelp);
        dontShowHelp.setText(resources.getString(R.string.dont_show_again));

        TextView closeHelp = dialog.findViewById(R.id.closeHelp);
        closeHelp.setText(resources.getString(R.string.close));
    }

    //Sets all the text on the message dialog
    public void setInterMessageTexts(View dialog, int messageText) {
        TextView titleBar = dialog.findViewById(R.id.titleBar);
        // Unlike the other dialogs, the title uses app_name rather than app_title, and the body
        // and close button reuse the helpText and closeHelp ids, so the layout must provide them.
        titleBar.setText(resources.getString(R.string.app_name));

        TextView helpTextView = dialog.findViewById(R.id.helpText);
        helpTextView.setText(resources.getString(messageText));

        TextView closeHelp = dialog.findViewById(R.id.closeHelp);
        closeHelp.setText(resources.getString(R.string.close));
    }
}
