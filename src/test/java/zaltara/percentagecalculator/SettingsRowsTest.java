/*
 * Robolectric tests of two settings rows built outside the drawers. A label's height must not
 * depend on whether it was measured before its second line was set. A colour picker must take its
 * starting colour from its layout attributes.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import SettingsPackage.SettingsLabel;
import SettingsPackage.SingleColorSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Settings rows with input that the drawers do not give them: a label measured before its second line is set, a picker given its colour in the layout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRowsTest {

    /**
     * Measures at an exact width of 300 px with unbounded height, so the result is the height the
     * row asks for.
     */
    static int measure(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight();
    }

    @Test
    public void aLabelMeasuredBeforeItsSecondLineIsAsTallAsOneWithItFromTheStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsLabel first = new SettingsLabel(activity, null), second = new SettingsLabel(activity, null);
        first.setTitleText("Labels");
        // The first label is measured once with only its title. The assertion then needs a fresh
        // measure to give the two-line height, equal to that of the label that had both lines from
        // the start.
        measure(first);
        first.setSecondLabel("Theme");
        second.setTitleText("Labels");
        second.setSecondLabel("Theme");
        assertEquals(measure(second), measure(first));
    }

    @Test
    public void aPickerStartsWithTheColourItsLayoutGives() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set carries a text colour and an initial colour. Only the initial one must
        // end up in valueColor.
        SingleColorSelector picker = new SingleColorSelector(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#ff000000").addAttribute(R.attr.initialColor, "#ff00ff00").build());
        assertEquals(0xff00ff00, (int) ReflectionHelpers.<Integer>getField(picker, "valueColor"));
    }
}
