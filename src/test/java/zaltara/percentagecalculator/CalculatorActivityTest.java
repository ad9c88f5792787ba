package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorActivityTest {

    static String text(CalculatorActivity activity, int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "text");
    }

    @Test
    public void initialAndPercentGiveChangeAndFinal() {
        ShadowChoreographer.setPaused(true);
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        Start.idle(100);
        for (int key : new int[]{R.id.btn_2, R.id.btn_0, R.id.btn_0}) activity.findViewById(key).performClick();
        MainActivityTest.tap(activity.findViewById(R.id.secondScreen));
        for (int key : new int[]{R.id.btn_1, R.id.btn_5}) activity.findViewById(key).performClick();
        Start.idle(100);
        assertEquals("200", text(activity, R.id.firstScreen));
        assertEquals("15", text(activity, R.id.secondScreen));
        assertEquals("30", text(activity, R.id.thirdScreen));
        assertEquals("230", text(activity, R.id.fourthScreen));
    }
}
