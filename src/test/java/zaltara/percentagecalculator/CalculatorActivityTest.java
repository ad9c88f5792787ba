package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AppSettings;
import app.ui.LanguageManager;
import app.ui.ThemeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorActivityTest {
    static ActivityController<CalculatorActivity> controller;

    /** Starts the screen as in a new process: the app's singletons are made anew from the preferences. */
    static CalculatorActivity start() {
        for (Class<?> type : new Class<?>[]{AppSettings.class, ThemeColors.class, LanguageManager.class})
            ReflectionHelpers.setStaticField(type, "instance", null);
        BaseColorActivity.startupDone = false;
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        Start.idle(500);
        return controller.get();
    }

    static String text(CalculatorActivity activity, int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "text");
    }

    /** Taps the keys named btn_X for each character X (a digit), '.' as the decimal key. */
    static void type(CalculatorActivity activity, String keys) {
        for (char c : keys.toCharArray())
            activity.findViewById(c == '.' ? R.id.decimal_point
                    : activity.getResources().getIdentifier("btn_" + c, "id", activity.getPackageName())).performClick();
        Start.idle(40);
    }

    /** The shown TextView whose text starts with the given text, in the topmost window that has one. */
    static TextView shown(String text) {
        View[] roots = Start.roots();
        for (int i = roots.length - 1; i >= 0; i--) {
            TextView view = find(roots[i], text);
            if (view != null) return view;
        }
        return null;
    }

    static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps OK on the open hint and waits until it has closed. */
    static void ok() {
        shown("OK").performClick();
        Start.idle(800);
    }

    static int color(CalculatorActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void hintsThenCalculationAmongTheFourFields() {
        CalculatorActivity activity = start();
        // First run: the settings hint, and after it has closed, the one at the toggle.
        assertNotNull(shown("Tap here to open the settings."));
        assertNull(shown("Tap here to switch"));
        ok();
        assertNull(shown("Tap here to open the settings."));
        assertNotNull(shown("Tap here to switch"));
        ok();
        assertNull(shown("Tap here to switch"));

        type(activity, "200");
        MainActivityTest.tap(activity.findViewById(R.id.secondScreen));
        type(activity, "15");
        assertEquals("30", text(activity, R.id.thirdScreen));
        assertEquals("230", text(activity, R.id.fourthScreen));
        // The strips of the input fields take the input colour (green), the others the calculated one.
        int input = activity.getResources().getColor(R.color.green), calculated = activity.getResources().getColor(R.color.red);
        assertEquals(input, color(activity, R.id.cellOne));
        assertEquals(input, color(activity, R.id.cellThree));
        assertEquals(calculated, color(activity, R.id.cellFour));
        assertEquals(calculated, color(activity, R.id.cellTwo));

        MainActivityTest.tap(activity.findViewById(R.id.signToggle));
        Start.idle(200);
        assertEquals("Decrease ▼", ((TextView) activity.findViewById(R.id.signToggle)).getText().toString());
        assertEquals("170", text(activity, R.id.fourthScreen));

        // Enter swaps the inputs: the first field takes the keys again.
        activity.findViewById(R.id.enterButton).performClick();
        for (int i = 0; i < 3; i++) hold(activity, R.id.backspaceButton, 0);
        type(activity, "0");
        assertEquals("0", text(activity, R.id.thirdScreen));
        MainActivityTest.tap(activity.findViewById(R.id.thirdScreen));
        type(activity, "5");
        assertEquals("∞", text(activity, R.id.secondScreen));
        assertEquals("-5", text(activity, R.id.fourthScreen));

        // With centre calculation off, percent and change are never the input pair; the first time a hint says so.
        MainActivityTest.tap(activity.findViewById(R.id.secondScreen));
        assertNotNull(shown("With centre calculation off"));
        ok();
        hold(activity, R.id.backspaceButton, 0);
        type(activity, "10");
        // The pair is now initial value and percent: with change as an input, the initial value would be 50.
        assertEquals("0", text(activity, R.id.firstScreen));
        assertEquals("0", text(activity, R.id.thirdScreen));
        MainActivityTest.tap(activity.findViewById(R.id.thirdScreen));
        MainActivityTest.tap(activity.findViewById(R.id.secondScreen));
        assertNull(shown("With centre calculation off"));
    }

    static void hold(CalculatorActivity activity, int id, long ms) {
        Start.touch(activity.findViewById(id), ms);
    }

    @Test
    public void editingWithTheKeysAndAKeyboard() {
        CalculatorActivity activity = start();
        ok();
        ok();
        type(activity, "12345.6");
        hold(activity, R.id.leftArrowButton, 0);
        hold(activity, R.id.leftArrowButton, 0);
        hold(activity, R.id.backspaceButton, 0);
        assertEquals("1234.6", text(activity, R.id.firstScreen));
        Start.key(activity, KeyEvent.KEYCODE_7);
        Start.key(activity, KeyEvent.KEYCODE_8);
        Start.key(activity, KeyEvent.KEYCODE_DEL);
        assertEquals("12347.6", text(activity, R.id.firstScreen));
        // Held, the arrow repeats to the start.
        hold(activity, R.id.leftArrowButton, 1000);
        type(activity, "9");
        assertEquals("912347.6", text(activity, R.id.firstScreen));
        hold(activity, R.id.rightArrowButton, 0);
        hold(activity, R.id.backspaceButton, 0);
        assertEquals("92347.6", text(activity, R.id.firstScreen));
        // A key once released stops: the repeats run only while it is held.
        Start.idle(1000);
        assertEquals("92347.6", text(activity, R.id.firstScreen));
        activity.findViewById(R.id.clear_entry).performClick();
        assertEquals("", text(activity, R.id.firstScreen));
        type(activity, "123456");
        hold(activity, R.id.backspaceButton, 700);
        assertEquals("12", text(activity, R.id.firstScreen));
        // Shift+Right selects from where a tap put the caret.
        View screen = activity.findViewById(R.id.firstScreen);
        MainActivityTest.touch(screen, 1, screen.getHeight() / 2f, 0);
        MainActivityTest.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        assertEquals(0, activity.selectionStart);
        assertEquals(1, activity.selectionEnd);
    }

    static void row(CalculatorActivity activity, int id) {
        activity.findViewById(id).performClick();
        Start.idle(100);
    }

    /** Starts the screen, closes the two first-run hints and opens the settings with their button. */
    static CalculatorActivity openSettings() {
        CalculatorActivity activity = start();
        ok();
        ok();
        Start.touch(activity.findViewById(R.id.plusMinusModeButton), 0);
        Start.idle(500);
        return activity;
    }

    static String label(CalculatorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsRowsActAndAreReadBack() {
        CalculatorActivity activity = openSettings();
        row(activity, R.id.css_digit_separator);
        row(activity, R.id.decimalMarkerItem);
        row(activity, R.id.css_keep_screen_on);
        row(activity, R.id.css_center_calculator);
        for (int i = 0; i < 10 && !label(activity, R.id.firstLabel).equals("Anfangswert"); i++) row(activity, R.id.languageItem);
        assertEquals("Hilfe", label(activity, R.id.help_button));
        assertEquals("Endwert", label(activity, R.id.fourthLabel));
        activity.onBackPressed();
        Start.idle(500);
        type(activity, "1234567.5");
        MainActivityTest.tap(activity.findViewById(R.id.secondScreen));
        type(activity, "3");
        assertEquals("1 234 567,5", text(activity, R.id.firstScreen).replace('\u2009', ' '));
        assertEquals("37 037,025", text(activity, R.id.thirdScreen).replace('\u2009', ' '));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // With centre calculation on, percent and change are the inputs.
        MainActivityTest.tap(activity.findViewById(R.id.thirdScreen));
        assertNull(shown("With centre calculation off"));
        assertEquals("1 234 567,5", text(activity, R.id.firstScreen).replace('\u2009', ' '));

        controller.pause().stop().destroy();
        activity = start();
        assertEquals("Anfangswert", label(activity, R.id.firstLabel));
        type(activity, "1234.5");
        assertEquals("1 234,5", text(activity, R.id.firstScreen).replace('\u2009', ' '));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    static void tapShown(String text) {
        Start.touch(shown(text), 0);
        Start.idle(500);
    }

    @Test
    public void themeResetAndColourSchemeBehindThePurchase() {
        CalculatorActivity activity = openSettings();
        row(activity, R.id.enableDarkMode);
        tapShown("Yes");
        assertEquals(activity.getResources().getColor(R.color.darkGreen), color(activity, R.id.cellOne));
        assertEquals(activity.getResources().getColor(R.color.darkRed), color(activity, R.id.cellFour));
        row(activity, R.id.enableLightMode);
        tapShown("Yes");
        assertEquals(activity.getResources().getColor(R.color.green), color(activity, R.id.cellOne));

        // Unpaid, saving the colour scheme shows the hint and then the folder picker, not the file screen.
        row(activity, R.id.accountSaveCalculation);
        Start.touch(Start.find(activity, "yes_dialog_action"), 0);
        Start.idle(500);
        assertNotNull(shown("Choose the folder where colour files are kept."));
        ok();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void saveFolderRowShowsItsHintThenKeepsTheChosenTree() throws Exception {
        new java.io.File(colourFolder(), "chosen").mkdir();
        CalculatorActivity activity = openSettings();
        row(activity, R.id.onlineHelp);
        assertNotNull(shown("Choose the folder where colour files are kept."));
        ok();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, intent.getAction());
        android.net.Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri(storage.FolderDocumentsProvider.AUTHORITY, "primary:chosen");
        shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, new Intent().setData(tree));
        controller.pause().stop().destroy();
        activity = start();
        assertEquals("chosen", activity.selectedFolder.getDisplayName());
        // The hint was shown once: the row now goes straight to the system folder picker.
        row(activity, R.id.onlineHelp);
        assertNull(shown("Choose the folder where colour files are kept."));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    static String clip(CalculatorActivity activity) {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static void item(CalculatorActivity activity, String name) {
        Start.touch(Start.find(activity, name), 0);
        Start.idle(300);
    }

    @Test
    public void selectionCutCopyPasteThroughTheToolbar() {
        CalculatorActivity activity = start();
        ok();
        ok();
        type(activity, "1234.5");
        View toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        // A long press shows the toolbar; cut takes the whole selection to the clipboard.
        longPress(activity, R.id.firstScreen);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        item(activity, "selecAll");
        item(activity, "cut");
        assertEquals("", text(activity, R.id.firstScreen));
        assertEquals("1234.5", clip(activity));
        longPress(activity, R.id.secondScreen);
        item(activity, "paste");
        assertEquals("1234.5", text(activity, R.id.secondScreen));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "9"));
        longPress(activity, R.id.secondScreen);
        item(activity, "selecAll");
        item(activity, "copy");
        assertEquals("1234.5", clip(activity));
        // Back ends the selection and hides the toolbar.
        activity.onBackPressed();
        Start.idle(300);
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    static void longPress(CalculatorActivity activity, int id) {
        View view = activity.findViewById(id);
        MainActivityTest.touch(view, 5, view.getHeight() / 2f, 1000);
    }

    @Test
    public void consentThenBannerAndStoreLinksInTheDrawer() {
        CalculatorActivity activity = openSettings();
        // Consent is asked on a first start; once the form has given it, the banner loads in the drawer.
        ViewGroup banner = activity.findViewById(R.id.adBackground);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The store links below it open the store's page of each app.
        row(activity, R.id.freeLink);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("com.example.percentagecalculatoradfree"));
        row(activity, R.id.proLink);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("com.example.scientificcalculatorprof"));
    }

    @Test
    public void adWhoseRetryAPauseRemovedLoadsOnceOnResume() {
        CalculatorActivity activity = start();
        AppSettings.getInstance().interTime -= 11 * 60 * 1000;
        Start.idle(100);
        // The stand-in loads every ad: the failure is its flag, set as the load's failure sets it.
        activity.rewardedFailed = true;
        controller.pause().resume();
        Start.idle(100);
        Object ad = activity.rewardedAd;
        assertNotNull(ad);
        controller.pause().resume();
        Start.idle(100);
        assertTrue(ad == activity.rewardedAd);
    }

    @Test
    public void helpPanelWithItsTextsAndTheEmailRow() {
        CalculatorActivity activity = openSettings();
        activity.findViewById(R.id.help_button).performClick();
        Start.idle(500);
        assertNotNull(shown("Name"));
        assertTrue(shown("Name").getText().toString().contains("6.0.4"));
        assertNotNull(shown("Size"));
        item(activity, "about_email_label");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void emailRowWithoutAMailAppDoesNothing() {
        CalculatorActivity activity = openSettings();
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.help_button).performClick();
        Start.idle(500);
        item(activity, "about_email_label");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shown("Name"));
    }

    @Test
    public void rewardedAdThroughTheConfirmDialogGivesAWeekWithoutTheBanner() {
        CalculatorActivity activity = openSettings();
        View button = activity.findViewById(R.id.rewardedAdButton);
        assertEquals("Remove the banner for 7 days", ReflectionHelpers.getField(button, "title"));
        assertEquals("Ad ready", ReflectionHelpers.getField(button, "smallText"));
        row(activity, R.id.rewardedAdButton);
        assertNotNull(shown("Watch an ad"));
        // The dialog grows from the button; a tap lands on Yes once it has opened.
        Start.idle(500);
        tapShown("Yes");
        Start.idle(1000);
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.adBackground)).getChildAt(0).getVisibility());
        assertTrue(ReflectionHelpers.<String>getField(button, "smallText").startsWith("Ad-free for 7 d "));
        assertTrue(!button.isEnabled());
    }

    /** Taps the plus or minus of a number row until it shows the value. */
    static void number(android.app.Activity activity, int id, int value) {
        View row = activity.findViewById(id);
        while (ReflectionHelpers.<Integer>getField(row, "value") != value) {
            android.graphics.RectF at = ReflectionHelpers.getField(row, ReflectionHelpers.<Integer>getField(row, "value") < value ? "plusBounds" : "minusBounds");
            MainActivityTest.touch(row, at.centerX(), at.centerY(), 0);
        }
    }

    static float textSize(CalculatorActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.firstScreen), "textSizeMultiplier");
    }

    /** 5.5 % of 1234 at precision 1, rounded down, grouped by the point-style glyph, without background text, smaller, without scrollbars. */
    static void check(CalculatorActivity activity) {
        type(activity, "1234");
        MainActivityTest.tap(activity.findViewById(R.id.secondScreen));
        type(activity, "5.5");
        assertEquals("1\ue921234", text(activity, R.id.firstScreen));
        assertEquals("67.8", text(activity, R.id.thirdScreen));
        assertEquals("1\ue921301.8", text(activity, R.id.fourthScreen));
        assertEquals("", label(activity, R.id.firstLabel));
        assertEquals(0.8f, textSize(activity), 0.001f);
        assertTrue(!activity.findViewById(R.id.firstScroll).isHorizontalScrollBarEnabled());
    }

    @Test
    public void numberRowsAndTogglesActOnTheScreensAndAreReadBack() {
        CalculatorActivity activity = openSettings();
        number(activity, R.id.css_volume, 3);
        number(activity, R.id.css_vibration, 2);
        number(activity, R.id.css_precision, 1);
        number(activity, R.id.css_text_size_multiplier, 15);
        row(activity, R.id.roundingItem);
        row(activity, R.id.css_digit_separator);
        row(activity, R.id.css_separator_type);
        row(activity, R.id.css_remove_background);
        row(activity, R.id.css_show_scrollbars);
        activity.onBackPressed();
        Start.idle(500);
        check(activity);
        assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        controller.pause().stop().destroy();
        AppSettings.volume = 7;
        AppSettings.vibLength = 0;
        check(start());
        assertEquals(3, AppSettings.volume);
        assertEquals(2, AppSettings.vibLength);
    }

    @Test
    public void aTapBetweenMinusAndPlusStepsTheNearerOne() {
        CalculatorActivity activity = openSettings();
        View row = activity.findViewById(R.id.css_volume);
        float gap = ReflectionHelpers.getField(row, "gap"), plusLeft = row.getWidth()
                - ReflectionHelpers.<Float>getField(row, "paddingEnd") - ReflectionHelpers.<Float>getField(row, "plusWidth");
        float y = ReflectionHelpers.<android.graphics.RectF>getField(row, "minusBounds").centerY();
        MainActivityTest.touch(row, plusLeft - gap * 0.6f, y, 0);
        assertEquals(6, (int) ReflectionHelpers.<Integer>getField(row, "value"));
        MainActivityTest.touch(row, plusLeft - gap * 0.4f, y, 0);
        assertEquals(7, (int) ReflectionHelpers.<Integer>getField(row, "value"));
    }

    static void drag(View view, float x, float y, float dy) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        Start.idle(100);
    }

    @Test
    public void colourPickerHueAndValueChangeTheInputColour() {
        CalculatorActivity activity = openSettings();
        row(activity, R.id.inputFieldColorItem);
        Start.idle(500);
        View picker = Start.find(activity, "singleColorSelector"), panel = picker.getRootView();
        // The host draws no frames; the knob takes its place when the picker is drawn. The panel has the
        // theme's outline and fill, and fits the screen.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        panel.draw(new android.graphics.Canvas(drawn));
        assertEquals(ThemeColors.getInstance().themeColor, drawn.getPixel(1, panel.getHeight() / 2));
        assertEquals(ThemeColors.getInstance().dialogBackground, ReflectionHelpers.<android.graphics.Paint>getField(((ViewGroup) panel).getChildAt(0).getBackground(), "fillPaint").getColor());
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + panel.getWidth() <= 320 && at[1] + panel.getHeight() <= BaseColorActivity.savedViewHeight);
        android.graphics.RectF hue = ReflectionHelpers.getField(picker, "hueRect"), slider = ReflectionHelpers.getField(picker, "sliderRect");
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(color(activity, R.id.cellOne), hsv);
        float value = hsv[2];
        // The right rim of the wheel is full red, at the same value.
        drag(picker, hue.right - 1, hue.centerY(), 0);
        android.graphics.Color.colorToHSV(color(activity, R.id.cellOne), hsv);
        assertEquals(0f, hsv[0], 1f);
        assertEquals(1f, hsv[1], 0.02f);
        assertEquals(value, hsv[2], 0.01f);
        // The knob of the value slider dragged half the way up darkens it.
        android.graphics.RectF knob = ReflectionHelpers.getField(picker, "outerSliderRect");
        drag(picker, knob.centerX(), knob.centerY(), -(slider.height() - slider.width()) * 0.5f);
        android.graphics.Color.colorToHSV(color(activity, R.id.cellOne), hsv);
        assertEquals(0f, hsv[0], 1f);
        assertEquals(value - 0.5f, hsv[2], 0.02f);
    }

    @Test
    public void colourCopiedFromOneRowIsPastedIntoAnotherAndReadBack() {
        CalculatorActivity activity = openSettings();
        int input = color(activity, R.id.cellOne);
        row(activity, R.id.inputFieldColorItem);
        Start.idle(500);
        Start.find(activity, "singleCopyColors").performClick();
        row(activity, R.id.calculatedFieldColorItem);
        Start.idle(500);
        Start.find(activity, "singleCopyPaste").performClick();
        Start.idle(100);
        assertEquals(input, color(activity, R.id.cellTwo));
        controller.pause().stop().destroy();
        activity = start();
        assertEquals(input, color(activity, R.id.cellTwo));
    }

    @Test
    public void consentMessageInTheDrawerShowsTheFormAgain() {
        CalculatorActivity activity = openSettings();
        // The stand-in form gives consent when shown; a withdrawn consent (REQUIRED) is given again.
        android.content.SharedPreferences consent = activity.getSharedPreferences("consent", Context.MODE_PRIVATE);
        consent.edit().putInt("status", 2).commit();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adMessageLayout).getVisibility());
        row(activity, R.id.adMessageLayout);
        assertEquals(3, consent.getInt("status", 0));
        // Before a form has loaded (a failed load), a tap does nothing.
        ReflectionHelpers.setField(activity, "consentForm", null);
        row(activity, R.id.adMessageLayout);
        assertEquals(3, consent.getInt("status", 0));
    }

    /**
     * A new folder of the stand-in documents provider as the save folder, with the access that the system folder
     * picker gave, and no toast or folder settings of an earlier test.
     */
    static java.io.File colourFolder() throws java.io.IOException {
        app.ui.ToastView.showing = false;
        app.document.DocumentEntry.xmlStore = util.XmlColorDocument.create("folder_info");
        java.io.File dir = java.nio.file.Files.createTempDirectory("colours").toFile();
        Start.useFolder(dir);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(android.provider.DocumentsContract.buildTreeDocumentUri(
                storage.FolderDocumentsProvider.AUTHORITY, storage.FolderDocumentsProvider.ROOT_ID), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return dir;
    }

    /**
     * Runs the file screen on the intent that the stopped activity started and hands its result back: with a name
     * that name is typed, else the name the screen offers is confirmed.
     */
    static void pick(CalculatorActivity activity, String name) throws InterruptedException {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        ActivityController<FileSelectActivity> picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup();
        FileSelectActivityTest.settle();
        if (name != null) FileSelectActivityTest.type(picker.get(), name);
        FileSelectActivityTest.tap(picker.get().findViewById(R.id.confirmButton), 0);
        shadowOf(activity).receiveResult(intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        controller.restart().resume();
        Start.idle(500);
    }

    /** Opens the file row of the input colour's picker and taps Save (yes) or Open (no) in its choice dialog. */
    static void colourFile(CalculatorActivity activity, String choice) {
        row(activity, R.id.inputFieldColorItem);
        Start.idle(500);
        item(activity, "custom_file_section");
        Start.idle(500);
        item(activity, choice);
    }

    @Test
    public void oneColourSavedToAFileThroughThePickerAndOpenedAgain() throws Exception {
        java.io.File dir = colourFolder();
        CalculatorActivity activity = openSettings();
        int input = color(activity, R.id.cellOne);
        colourFile(activity, "yes_dialog_action");
        pick(activity, "one");
        try (java.io.InputStream in = new java.io.FileInputStream(new java.io.File(dir, "one.xml"))) {
            assertEquals(String.valueOf(input), util.XmlColorDocument.parse(in).getValue("color"));
        }
        row(activity, R.id.enableDarkMode);
        tapShown("Yes");
        assertEquals(activity.getResources().getColor(R.color.darkGreen), color(activity, R.id.cellOne));
        // The picker opens where the colour was saved, with its name: the returned folders were kept.
        colourFile(activity, "no_dialog_action");
        pick(activity, null);
        assertEquals(input, color(activity, R.id.cellOne));
    }

    /** Makes the purchase paid, by the tests alone: purchase data and a billing connection that is ready. */
    static void paid(CalculatorActivity activity) {
        AppSettings.getInstance().purchaseData = "test purchase";
        activity.billingConnection = new billing.BillingConnection(activity) {
            @Override
            public boolean isReady() {
                return true;
            }
        };
    }

    /** Taps the colour scheme row and Save (yes) or Open (no) in its choice dialog. */
    static void scheme(CalculatorActivity activity, String choice) {
        row(activity, R.id.accountSaveCalculation);
        Start.idle(500);
        item(activity, choice);
    }

    /** The nine colours of the scheme. */
    static String colours(CalculatorActivity activity) {
        ThemeColors c = activity.colorScheme;
        return java.util.Arrays.toString(new int[]{c.themeColor, c.themeTextColor, c.backgroundColor, c.buttonTextColor,
                c.new2CursorColor, c.backgroundTextColor, c.fieldOutlinesColor, c.calculatedFieldColor, c.inputFieldColor});
    }

    @Test
    public void paidColourSchemeExportedToAFileAndImportedBack() throws Exception {
        java.io.File dir = colourFolder();
        CalculatorActivity activity = openSettings();
        paid(activity);
        String light = colours(activity);
        scheme(activity, "yes_dialog_action");
        pick(activity, "scheme");
        assertTrue(new java.io.File(dir, "scheme.xml").exists());
        row(activity, R.id.enableDarkMode);
        tapShown("Yes");
        assertTrue(!light.equals(colours(activity)));
        // Opened where it was saved, with its name; all nine colours come back, none missing.
        scheme(activity, "no_dialog_action");
        pick(activity, null);
        assertEquals(light, colours(activity));
        assertEquals(activity.getResources().getColor(R.color.green), color(activity, R.id.cellOne));
        assertNull(shown("Some colours"));
    }

    /** Asserts the toast is shown, then waits until it has gone, as a toast shown meanwhile is dropped. */
    static void toast(String text) {
        assertNotNull(shown(text));
        Start.idle(2500);
    }

    @Test
    public void failedOpenAndSaveOfColourFilesShowToasts() throws Exception {
        java.io.File dir = colourFolder();
        java.nio.file.Files.write(new java.io.File(dir, "notes.xml").toPath(), "not a colour file".getBytes());
        CalculatorActivity activity = openSettings();
        paid(activity);
        scheme(activity, "no_dialog_action");
        pick(activity, "notes");
        toast("The colours could not be loaded.");
        colourFile(activity, "no_dialog_action");
        pick(activity, "notes");
        toast("The file could not be opened.");
        // A file that cannot be written: its folder is gone.
        android.net.Uri gone = android.provider.DocumentsContract.buildDocumentUriUsingTree(android.provider.DocumentsContract.buildTreeDocumentUri(
                storage.FolderDocumentsProvider.AUTHORITY, storage.FolderDocumentsProvider.ROOT_ID), "primary:gone/scheme.xml");
        scheme(activity, "yes_dialog_action");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(gone));
        Start.idle(500);
        toast("The colours could not be saved.");
        colourFile(activity, "yes_dialog_action");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(gone));
        Start.idle(500);
        toast("The file could not be saved.");
    }

    /** Drags a selection handle of the screen so that it stands before the character at index. */
    static void dragHandle(GarteTro.Screen screen, String name, int index) {
        ui.SettingsBaseView handle = ReflectionHelpers.getField(screen, name);
        int[] at = new int[2];
        screen.getLocationOnScreen(at);
        String text = ReflectionHelpers.getField(screen, "text");
        float x = at[0] + ReflectionHelpers.<android.graphics.Paint>getField(screen, "textPaint").measureText(text, 0, index) - handle.getOffset();
        long now = android.os.SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 0, 0));
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, x, 0, 0));
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, x, 0, 0));
        Start.idle(100);
    }

    @Test
    public void longPressThenBothHandlesDraggedSelectDigitsToCopy() {
        CalculatorActivity activity = start();
        ok();
        ok();
        type(activity, "12345");
        longPress(activity, R.id.firstScreen);
        GarteTro.Screen screen = activity.findViewById(R.id.firstScreen);
        dragHandle(screen, "endIcon", 4);
        dragHandle(screen, "startIcon", 1);
        item(activity, "copy");
        assertEquals("234", clip(activity));
    }

    /** Comes back from the file picker the way the program joins it: through its launcher's result. */
    static void returnFromPicker(CalculatorActivity activity) {
        activity.openFileLauncher.launch(new Intent(activity, FileSelectActivity.class));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        Start.idle(100);
    }

    @Test
    public void interstitialOnReturnFromThePickerOnlyAfterTenMinutes() {
        CalculatorActivity activity = start();
        AppSettings settings = AppSettings.getInstance();
        // Consent is given through the stand-in form on start; the first ten minutes are blocked. The program
        // reads the real clock (System.currentTimeMillis), so the start time is moved back instead.
        settings.interTime -= 9 * 60 * 1000;
        Start.idle(100);
        returnFromPicker(activity);
        assertTrue(!activity.rewardEarned);
        settings.interTime -= 61 * 1000;
        Start.idle(100);
        assertTrue(!settings.interBlock);
        returnFromPicker(activity);
        // The stand-in ad ran its callbacks: shown blocks the next ten minutes from now, dismissed sets rewardEarned.
        assertTrue(activity.rewardEarned);
        assertTrue(settings.interBlock);
        assertTrue(System.currentTimeMillis() - settings.interTime < 60 * 1000);
    }
}
