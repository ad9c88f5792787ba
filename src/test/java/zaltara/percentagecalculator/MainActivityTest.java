package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    static void press(MainActivity activity, int... keys) {
        for (int key : keys) activity.findViewById(key).performClick();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static String text(MainActivity activity, int id) {
        return ((Screen) activity.findViewById(id)).text;
    }

    /** The screen runs a TimeAnimator on every frame, so frames come only as the clock moves. */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.idle(100);
        return activity;
    }

    @Test
    public void initialAndPercentGiveChangeAndFinal() {
        MainActivity activity = start();
        press(activity, R.id.key_2, R.id.key_0, R.id.key_0);
        tap(activity.findViewById(R.id.percentagevaluebox));
        press(activity, R.id.key_1, R.id.key_5);
        assertEquals("30", text(activity, R.id.changevaluebox));
        assertEquals("230", text(activity, R.id.finalvaluebox));
    }
}
