/*
 * Robolectric tests of two screen classes and the floating icon, each run in a bare Activity whose
 * frames come from Start.idle. Both screen classes get the same cursor case and must agree on it.
 * The icon is shown, hidden and then shown again while it fades out.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** The text screens and the floating icon, in cases that the screens' own input does not reach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenViewsTest {

    /**
     * Pausing the choreographer means frames come only from Start.idle, which moves the clock in
     * 20 ms steps and draws at each one, so idle(100) gives five frames for the window to attach.
     */
    static Activity activity() {
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Start.idle(100);
        return activity;
    }

    @Test
    public void rightArrowBeforeATrailingSeparatorStopsAtTheEnd() {
        Activity activity = activity();
        // Each screen gets three characters with the cursor at 2. The right arrow must move the
        // end to 3, the text length, instead of stopping before the trailing thin-space separator.
        GarteTro.Screen newer = new GarteTro.Screen(activity, null);
        newer.setScrollView(new ZendaTix.MyHorizontalScrollView(activity, null));
        newer.setText("12\u2009");
        newer.setSelectionRange(2, 2, true);
        newer.setSelectionFromKeyboard(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, (int) ReflectionHelpers.getField(newer, "selectionEnd"));
        Screen older = new Screen(activity, null);
        older.attachParent(new MyHorizontalScrollView(activity, null));
        older.setText("12\u2009");
        older.setCursorPosition(2, 2, true);
        older.setSelectionFromKeyboard(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, older.cursorEnd);
    }

    @Test
    public void iconWithoutADrawableIsDrawnAndShownAgainWhileItFadesOut() {
        Activity activity = activity();
        View window = activity.getWindow().getDecorView();
        FloatingIcon icon = new FloatingIcon(activity, 20, 20, 0);
        icon.showAt(0, 0, window);
        Start.idle(300);
        icon.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // Only 100 ms pass between hide and the next showAt, so the second show arrives during the
        // fade-out. After 400 ms more the icon must still be showing, at full alpha.
        icon.hide();
        Start.idle(100);
        icon.showAt(10, 10, window);
        Start.idle(400);
        assertTrue(icon.container.isShowing());
        assertEquals(1f, icon.getAlpha(), 0.01f);
    }
}
