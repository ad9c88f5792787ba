/*
 * Static helpers for the calculator's number text and for touches. The constants name the special
 * characters mixed into displayed numbers. isDouble and toBigDecimal clean text in the same way,
 * first dropping spacer characters and then turning commas into dots, so text that isDouble
 * accepts is meant to be passed on to toBigDecimal.
 */
package zaltara.percentagecalculator;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

// Static helpers for general validity and formatting checks.

public class Validity {

    /**
     * The three spacer strings are the ones isSpacer recognises and the number parsers strip out
     * before parsing.
     */
    static final String spacerDot = "\ue922";
    static final String spacerComma = "\ue921";
    static final String spacer = "\u2009";
    public static final String rtlMark = "\u200f";
    public static final String ltrMark = "\u200e";
    static final String buttonPoint = "\u00b7";
    static final String buttonComma = "\u1808";
    static final String cursorShort = "\ue86b";
    static final String cursorLong = "\ue86c";
    static final String cursor = "|";
    static final String infinity = "\u221e";

    /**
     * Compares the whole string, so callers pass one character at a time, as the parsers do with
     * substring(i, i + 1).
     */
    public static boolean isSpacer(String string) {
        return string.equals(spacer) || string.equals(spacerComma) ||
                string.equals(spacerDot);
    }

    /**
     * True only for a single ASCII digit; longer strings such as "12" give false.
     */
    public static boolean isNumberDigit(String string) {
        return string.equals("0") || string.equals("1") || string.equals("2") ||
               string.equals("3") || string.equals("4") || string.equals("5") ||
               string.equals("6") || string.equals("7") || string.equals("8") ||
               string.equals("9");
    }

    /**
     * Both comma and dot count as decimal markers; the parsers below turn every comma into a dot.
     */
    public static boolean isDecimalMarker(String string) {
        return string.equals(",") || string.equals(".");
    }

    /**
     * Example: "1" + spacer + "2,5" loses its spacer to give "12,5", which becomes "12.5", and
     * that parses, so the result is true.
     */
    public static boolean isDouble(String string) {
        // Removes spacers:
        String doubleString = string;
        // The string shrinks as spacers are cut out, so the loop re-reads length() on each pass.
        for (int i = 0; i < doubleString.length(); i++) {
            String thisString = doubleString.substring(i, i + 1);
            if (isSpacer(thisString)) {
                // Removes if spacer:
                String preString =  doubleString.substring(0, i);
                String postString =  doubleString.substring(i + 1, doubleString.length());
                doubleString = preString + postString;
            }
        }
        // Replaces commas with dot:
        for (int i = 0; i < doubleString.length(); i++) {
            char thisChar = doubleString.charAt(i);
            if (thisChar == ',') {
                String preString =  doubleString.substring(0, i);
                String postString =  doubleString.substring(i + 1, doubleString.length());
                doubleString = preString + "." + postString;
            }
        }

        // Parsing is used only as a test and its value is thrown away; any exception, including
        // one for empty text, gives false.
        try {
            Double.parseDouble(doubleString);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Precondition: the text already passed isDouble; otherwise the BigDecimal constructor throws
     * NumberFormatException.
     */
    public static BigDecimal toBigDecimal(String string) {
        // Assumes string is isDouble string.
        // Removes spacers:
        String doubleString = string;
        for (int i = 0; i < doubleString.length(); i++) {
            String thisString = doubleString.substring(i, i + 1);
            if (isSpacer(thisString)) {
                // Removes if spacer:
                String preString =  doubleString.substring(0, i);
                String postString =  doubleString.substring(i + 1, doubleString.length());
                doubleString = preString + postString;
            }
        }
        // Replaces commas with dot:
        for (int i = 0; i < doubleString.length(); i++) {
            char thisChar = doubleString.charAt(i);
            if (thisChar == ',') {
                String preString =  doubleString.substring(0, i);
                String postString =  doubleString.substring(i + 1, doubleString.length());
                doubleString = preString + "." + postString;
            }
        }
        // Building from the cleaned string keeps the decimal digits exactly as written, with no
        // rounding through double.
        return new BigDecimal(doubleString);
    }

    /**
     * Event coordinates are relative to the view, so a touch outside its box lies below zero or
     * past its size; a touch exactly on an edge still counts as inside.
     */
    public static boolean outOfBounds(View view, MotionEvent event) {
        return event.getX() < 0 || event.getX() > view.getWidth() ||
                event.getY() < 0 || event.getY() > view.getHeight();
    }

}
