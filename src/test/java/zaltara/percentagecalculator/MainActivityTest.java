package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    static ActivityController<MainActivity> controller;

    static void press(MainActivity activity, int... keys) {
        for (int key : keys) activity.findViewById(key).performClick();
    }

    /** Presses the keys of the calculator for each character: digits and '.'. */
    static void type(MainActivity activity, String keys) {
        for (char c : keys.toCharArray())
            press(activity, c == '.' ? R.id.key_dp : activity.getResources().getIdentifier("key_" + c, "id", activity.getPackageName()));
    }

    /** Taps a field at its end, past its text. */
    static void tap(View view) {
        touch(view, view.getWidth() - 1, 5, 0);
    }

    static void touch(View view, float x, float y, long holdMs) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Start.idle(holdMs);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Start.idle(300); // past the double-tap timeout
    }

    /** A tap, or a press held for holdMs, on a view found by its id name in the topmost window that has it. */
    static void click(MainActivity activity, String name, long holdMs) {
        Start.touch(Start.find(activity, name), holdMs);
        Start.idle(100);
    }

    static void click(MainActivity activity, String name) {
        click(activity, name, 0);
    }

    /** A key of a hardware keyboard, to the focused view. */
    static void key(android.app.Activity activity, int code, int meta) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
    }

    /** Keyboard use leaves touch mode; then a view can take the focus. */
    static void focus(View view) {
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Start.idle(40);
        assertTrue(view.requestFocus());
    }

    static String text(MainActivity activity, int id) {
        return ((Screen) activity.findViewById(id)).text;
    }

    static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int background(MainActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    static String clip(MainActivity activity) {
        return UtilitiesPackage.Clipboard.getClip(activity);
    }

    /** The screen runs a TimeAnimator on every frame, so frames come only as the clock moves. */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Start.idle(100);
        return controller.get();
    }

    /** Leaves the screen as a user does (its settings are saved in onPause) and starts it anew. */
    static MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    @Test
    public void fourFieldsGiveEachOther() {
        MainActivity a = start();
        int initial = R.id.initialvaluebox, percent = R.id.percentagevaluebox, change = R.id.changevaluebox, fin = R.id.finalvaluebox;
        type(a, "200");
        tap(a.findViewById(percent));
        type(a, "15");
        assertEquals("30", text(a, change));
        assertEquals("230", text(a, fin));
        press(a, R.id.incDecBox);
        Start.idle(200);
        assertEquals("170", text(a, fin));
        press(a, R.id.incDecBox);
        Start.idle(200);
        // final and %: 2300 at 15 % up came from 2000; deleting the 0 again gives 200
        tap(a.findViewById(fin));
        type(a, "0");
        assertEquals("2000", text(a, initial));
        assertEquals("300", text(a, change));
        click(a, "key_delete");
        assertEquals("200", text(a, initial));
        // initial and final: 200 to 170 is a decrease of 30, 15 %
        tap(a.findViewById(initial));
        press(a, R.id.key_AC, R.id.incDecBox);
        Start.idle(200);
        type(a, "200");
        tap(a.findViewById(fin));
        type(a, "170");
        assertEquals("30", text(a, change));
        assertEquals("15", text(a, percent));
        // change and final: 30 down to 170 came from 200
        tap(a.findViewById(change));
        press(a, R.id.key_AC);
        type(a, "30");
        tap(a.findViewById(fin));
        type(a, "170");
        assertEquals("200", text(a, initial));
        assertEquals("15", text(a, percent));
        // initial and change: 80 up by 20 is 25 % and 100; from 0 the percentage is infinite
        press(a, R.id.incDecBox);
        Start.idle(200);
        tap(a.findViewById(change));
        press(a, R.id.key_AC);
        type(a, "20");
        tap(a.findViewById(initial));
        type(a, "80");
        assertEquals("25", text(a, percent));
        assertEquals("100", text(a, fin));
        press(a, R.id.key_AC);
        type(a, "0");
        tap(a.findViewById(change));
        type(a, "5");
        assertEquals("\u221e", text(a, percent));
        // an input that is no number blanks the outputs and brings back their placeholders
        type(a, "..");
        assertEquals("", text(a, percent));
        assertEquals("", text(a, fin));
        assertEquals("Final value", label(a, R.id.finalBackground));
    }

    @Test
    public void fieldsAreChosenSwappedAndMarked() {
        MainActivity a = start();
        int input = a.getResources().getColor(R.color.green), calculated = a.getResources().getColor(R.color.red);
        assertEquals("Increase \u25BC", label(a, R.id.incDecBox));
        assertEquals(input, background(a, R.id.forwardbox));
        assertEquals(input, background(a, R.id.frompercentagebox));
        assertEquals(calculated, background(a, R.id.reversebox));
        // tapping percent, then final, makes them the inputs
        tap(a.findViewById(R.id.percentagevaluebox));
        tap(a.findViewById(R.id.finalvaluebox));
        type(a, "115");
        assertEquals(calculated, background(a, R.id.forwardbox));
        assertEquals(input, background(a, R.id.frompercentagebox));
        assertEquals(input, background(a, R.id.reversebox));
        assertEquals(calculated, background(a, R.id.fromchangebox));
        // Enter moves the typing to the other input, percent
        press(a, R.id.key_enter);
        type(a, "15");
        assertEquals("115", text(a, R.id.finalvaluebox));
        assertEquals("100", text(a, R.id.initialvaluebox));
        press(a, R.id.incDecBox);
        Start.idle(200);
        assertEquals("Decrease \u25BC", label(a, R.id.incDecBox));
        assertEquals("135.29411764705882352941", text(a, R.id.initialvaluebox));
    }

    @Test
    public void keysEditTheSelectedField() {
        MainActivity a = start();
        int initial = R.id.initialvaluebox;
        type(a, "12.5");
        assertEquals("\u00b7", label(a, R.id.key_dp));
        click(a, "key_left");
        type(a, "3");
        assertEquals("12.35", text(a, initial));
        // held, delete repeats after 500 ms and then every 100 ms: 3, '.' and 2 go
        click(a, "key_delete", 600);
        assertEquals("15", text(a, initial));
        click(a, "key_left", 600);
        click(a, "key_right");
        type(a, "0");
        assertEquals("105", text(a, initial));
        press(a, R.id.key_AC);
        assertEquals("", text(a, initial));
        assertEquals("Initial value", label(a, R.id.initialBackground));
        // a hardware keyboard: the first key on a frame selects its field; ',' gives the marker
        focus(a.findViewById(R.id.percentFrame));
        for (int code : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL})
            key(a, code, 0);
        assertEquals("7.5", text(a, R.id.percentagevaluebox));
        key(a, KeyEvent.KEYCODE_ENTER, 0);
        assertTrue(((Screen) a.findViewById(initial)).hasCursor);
        assertFalse(((Screen) a.findViewById(R.id.percentagevaluebox)).hasCursor);
        key(a, KeyEvent.KEYCODE_2, 0);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        key(a, KeyEvent.KEYCODE_4, 0);
        assertEquals("42", text(a, initial));
        assertEquals("3.15", text(a, R.id.changevaluebox));
        key(a, KeyEvent.KEYCODE_FORWARD_DEL, 0);
        assertEquals("", text(a, R.id.percentagevaluebox));
    }

    @Test
    public void selectionCutCopyPaste() {
        MainActivity a = start();
        Screen box = a.findViewById(R.id.initialvaluebox);
        View bar = a.findViewById(R.id.contextualAction);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        type(a, "1234");
        // a long press opens the editing bar with anchors; dragging the start anchor to the field's start selects all
        touch(box, box.getWidth() - 1, 5, 700);
        assertTrue(box.editing);
        Start.idle(300);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int[] at = new int[2];
        box.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        box.startAnchor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 300, at[1], 0));
        box.startAnchor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0] - 100, at[1], 0));
        box.startAnchor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] - 100, at[1], 0));
        assertTrue(a.actionBar.getMenu().performIdentifierAction(R.id.copy, 0));
        assertEquals("1234", clip(a));
        // Shift+Right from the cursor at the start selects "234"; cut removes it
        focus(a.findViewById(R.id.initialFrame));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        a.actionBar.getMenu().performIdentifierAction(R.id.cut, 0);
        assertEquals("234", clip(a));
        assertEquals("1", text(a, R.id.initialvaluebox));
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "1,234.5"));
        a.actionBar.getMenu().performIdentifierAction(R.id.paste, 0);
        assertEquals("11234.5", text(a, R.id.initialvaluebox));
        // select all works while editing; Ctrl+X cuts it
        touch(box, box.getWidth() - 1, 5, 700);
        a.actionBar.getMenu().performIdentifierAction(R.id.selecAll, 0);
        key(a, KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        assertEquals("11234.5", clip(a));
        assertEquals("", text(a, R.id.initialvaluebox));
        // Back ends editing and hides the bar
        touch(box, box.getWidth() - 1, 5, 700);
        a.onBackPressed();
        Start.idle(300);
        assertFalse(box.editing);
        assertEquals(View.GONE, bar.getVisibility());
        // Shift+Right selects from where a tap put the cursor
        type(a, "12");
        touch(box, 1, 5, 0);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        assertEquals(0, a.cursorStart);
        assertEquals(1, a.cursorEnd);
    }
}
