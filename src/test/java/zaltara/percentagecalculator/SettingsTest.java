/*
 * Robolectric tests of the settings drawer in MainActivity, using the helpers of MainActivityTest
 * to start, type, tap and restart. Each test changes settings through the rows' own clicks and
 * keys and checks the visible effect at once. It then calls restart and checks that the same
 * values are read back. element looks a row up by id, and step drives number rows with the arrow
 * keys.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static zaltara.percentagecalculator.MainActivityTest.background;
import static zaltara.percentagecalculator.MainActivityTest.click;
import static zaltara.percentagecalculator.MainActivityTest.label;
import static zaltara.percentagecalculator.MainActivityTest.press;
import static zaltara.percentagecalculator.MainActivityTest.restart;
import static zaltara.percentagecalculator.MainActivityTest.start;
import static zaltara.percentagecalculator.MainActivityTest.tap;
import static zaltara.percentagecalculator.MainActivityTest.text;
import static zaltara.percentagecalculator.MainActivityTest.touch;
import static zaltara.percentagecalculator.MainActivityTest.type;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The settings drawer: each change shows, is saved in onPause and is read back on the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    static SettingsElement element(MainActivity activity, int id) {
        return activity.settings.getSettingsElement(id);
    }

    /** Steps a number setting with the arrow keys on it. */
    static void step(MainActivity activity, int id, int by) {
        // Sends |by| presses, right arrow for a positive value and left for a negative one; by 0
        // sends none. Each press looks the row up again through element.
        for (int i = 0; i < Math.abs(by); i++)
            element(activity, id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, by > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT));
    }

    @Test
    public void settingsShowAndAreReadBack() {
        MainActivity a = start();
        press(a, R.id.settings_button);
        Start.idle(100);
        // Each click moves the language on by one. The loop stops once the initial value label
        // reads the German text. The cap of 8 clicks ends the loop otherwise, and the assert below
        // then fails.
        for (int i = 0; i < 8 && !label(a, R.id.initialBackground).equals("Anfangswert"); i++)
            element(a, R.id.language).performClick();
        assertEquals("Anfangswert", label(a, R.id.initialBackground));
        assertEquals("Zunahme \u25BC", label(a, R.id.incDecBox));
        step(a, R.id.dps, -18);
        // Volume and vibration length are static fields, so their values are taken before the
        // steps. After restart they are checked as one less and one more.
        int volume = MainActivity.volume;
        long haptic = MainActivity.vibLength;
        step(a, R.id.volume, -1);
        step(a, R.id.hapticFeedback, 1);
        step(a, R.id.textSize, -5);
        // 3 up by 2 at 2 places: rounded down 66.66, up 66.67
        type(a, "3");
        tap(a.findViewById(R.id.changevaluebox));
        type(a, "2");
        assertEquals("66.67", text(a, R.id.percentagevaluebox));
        // Two clicks of the rounding row show the rounded-down result and then the first result,
        // 66.67, again.
        element(a, R.id.roundingMethod).performClick();
        assertEquals("66.66", text(a, R.id.percentagevaluebox));
        element(a, R.id.roundingMethod).performClick();
        assertEquals("66.67", text(a, R.id.percentagevaluebox));
        element(a, R.id.decimalMarker).performClick();
        assertEquals("66,67", text(a, R.id.percentagevaluebox));
        // With the comma marker the decimal key's label changes too, and after restart the key
        // must show the same label.
        assertEquals("\u1808", label(a, R.id.key_dp));
        element(a, R.id.backgroundRemove).performClick();
        assertEquals("", label(a, R.id.initialBackground));
        element(a, R.id.scrollbarButton).performClick();
        assertEquals(false, a.findViewById(R.id.initialScrollView).isHorizontalScrollBarEnabled());
        // each colour: open its picker and touch the hue strip
        int[] colours = {R.id.themeColor, R.id.themeTextColor, R.id.backgroundColor, R.id.buttonTextColor, R.id.cursorColor,
                R.id.backgroundTextColor, R.id.fieldLinesColor, R.id.inputFieldColor, R.id.calculatedFieldColor};
        for (int id : colours) {
            SettingsColor picker = (SettingsColor) element(a, id);
            picker.performClick();
            Start.idle(100);
            // The x coordinate shifts by id % 7 pixels per picker, so each picker is touched at a
            // slightly different point of the hue strip. The y coordinate is one pixel below the
            // header and gap, the strip's first row. The second click closes the picker.
            touch(picker, picker.getWidth() / 3f + id % 7, picker.headerHeight + picker.stripGap + 1, 0);
            picker.performClick();
        }
        // The picked colours must reach the views at once: the background, the field lines, the
        // input field and the key text.
        assertEquals(((SettingsColor) element(a, R.id.backgroundColor)).color, background(a, R.id.top_level));
        assertEquals(((SettingsColor) element(a, R.id.fieldLinesColor)).color, background(a, R.id.outline_bar_20));
        assertEquals(((SettingsColor) element(a, R.id.inputFieldColor)).color, background(a, R.id.forwardbox));
        assertEquals(((SettingsColor) element(a, R.id.buttonTextColor)).color, ((TextView) a.findViewById(R.id.key_7)).getCurrentTextColor());
        int[] chosen = new int[colours.length];
        for (int i = 0; i < colours.length; i++) chosen[i] = ((SettingsColor) element(a, colours[i])).color;

        a = restart();
        assertEquals("Anfangswert", label(a, R.id.initialBackground));
        assertEquals(2, a.precision);
        assertEquals(2, a.roundingType);
        assertEquals(MainActivity.COMMA, a.decimalMarker);
        assertEquals("\u1808", label(a, R.id.key_dp));
        assertEquals(15, a.textSizeMultiplier);
        assertTrue(a.removeBackground);
        assertEquals(false, a.findViewById(R.id.initialScrollView).isHorizontalScrollBarEnabled());
        assertEquals(volume - 1, MainActivity.volume);
        assertEquals(haptic + 1, MainActivity.vibLength);
        for (int i = 0; i < colours.length; i++) {
            assertNotEquals(0, chosen[i]);
            assertEquals(chosen[i], ((SettingsColor) element(a, colours[i])).color);
        }
        assertEquals(chosen[2], background(a, R.id.top_level));
    }

    @Test
    public void thousandsSeparatorsKeepTheCursor() {
        MainActivity a = start();
        // Separators are turned on only after 1234 is typed, and then 5 is typed. This checks that
        // the inserted separator leaves the cursor at the end, giving groups of three, 12 345.
        type(a, "1234");
        element(a, R.id.thouSep).performClick();
        // Turning separators on makes the separator type row visible.
        assertEquals(View.VISIBLE, element(a, R.id.thouSepType).getVisibility());
        type(a, "5");
        assertEquals("12\u2009345", text(a, R.id.initialvaluebox));
        // Clicking the type row swaps the separator character in the shown text. After restart,
        // comma must be read back as the type.
        element(a, R.id.thouSepType).performClick();
        assertEquals("12\ue921345", text(a, R.id.initialvaluebox));
        a = restart();
        assertTrue(a.isSeparator);
        assertEquals(MainActivity.COMMA, a.separatorType);
    }

    @Test
    public void themesResetThroughTheDialog() {
        MainActivity a = start();
        int link = a.getResources().getColor(R.color.link);
        // The privacy policy link colour is checked before and after the dark reset, so a theme
        // reset must leave it at R.color.link.
        assertEquals(link, ((TextView) a.findViewById(R.id.privacyPolicyShow)).getCurrentTextColor());
        element(a, R.id.resetDark).performClick();
        // The idle lets the dialog appear before its button is clicked. Answering no leaves the
        // standard background in place.
        Start.idle(100);
        click(a, "no");
        assertEquals(a.getResources().getColor(R.color.standardBackground), background(a, R.id.top_level));
        element(a, R.id.resetDark).performClick();
        Start.idle(100);
        click(a, "yes");
        assertEquals(a.getResources().getColor(R.color.darkScreen), background(a, R.id.top_level));
        assertEquals(a.getResources().getColor(R.color.darkTheme), background(a, R.id.action_bar));
        assertEquals(link, ((TextView) a.findViewById(R.id.privacyPolicyShow)).getCurrentTextColor());
        a = restart();
        assertEquals(a.getResources().getColor(R.color.darkScreen), background(a, R.id.top_level));
        // After restart the dark theme is still applied, and the light reset with yes brings back
        // the standard background.
        element(a, R.id.resetLight).performClick();
        Start.idle(100);
        click(a, "yes");
        assertEquals(a.getResources().getColor(R.color.standardBackground), background(a, R.id.top_level));
    }
}
