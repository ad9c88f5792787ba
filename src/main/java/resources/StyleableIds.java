/*
 * Constant arrays of attribute ids, one per custom settings or text view. A view hands its array
 * to obtainStyledAttributes when it reads its XML attributes, and the class keeps no other state.
 */
package resources;

import zaltara.percentagecalculator.R;

/**
 * Attribute arrays for obtainStyledAttributes, one per custom view; the index of an attribute is
 * its place in the array. Each array must be in ascending id order, which public_newer.xml pins.
 */
public class StyleableIds {
    public static final int[] settingsDoubleLineButton = {R.attr.smallText, R.attr.smallTextColor};
    public static final int[] settingsColor = {R.attr.initialColor};
    /**
     * The same attribute can sit at a different index in each array: textColor is index 1 here, 0
     * in SETTINGS_SWITCHER and 3 in SETTINGS_LABEL.
     */
    public static final int[] dialogIconText = {R.attr.textSize, R.attr.textColor, R.attr.text, R.attr.tintIcon, R.attr.iconImage};
    public static final int[] SETTINGS_GOOGLE_LINK = {R.attr.developerText, R.attr.developerTextColor, R.attr.iconImage};
    public static final int[] SettingsToggle = {R.attr.checked, R.attr.toggleColor};
    public static final int[] SETTINGS_SWITCHER = {R.attr.textColor, R.attr.valueText, R.attr.valueIndex};
    public static final int[] SETTINGS_LABEL = {R.attr.align, R.attr.secondAlign, R.attr.secondLabel, R.attr.textColor};
    public static final int[] SettingsTitle = {R.attr.backgroundColor, R.attr.image, R.attr.titleText, R.attr.titleColor};
    /**
     * The view using this array reads indexes 0 to 6, and inserting an attribute shifts every
     * later index.
     */
    public static final int[] SETTINGS_NUMBER = {R.attr.persistSecond, R.attr.persistFirst, R.attr.wrapAround, R.attr.max, R.attr.min, R.attr.textColor, R.attr.value};
    public static final int[] SINGLE_COLOR_SELECTOR = {R.attr.textColor, R.attr.titleText, R.attr.initialColor};
    public static final int[] ParagraphTextView = {R.attr.textSize, R.attr.textColor};
    public static final int[] SimpleImageView = {R.attr.drawable};
    public static final int[] TitleView = {R.attr.textSize, R.attr.textColor, R.attr.text};
}
