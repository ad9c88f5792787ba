package zaltara.percentagecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.ui.AppSettings;
import storage.FolderDocumentsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Starts a screen of the app under Robolectric, applies the actions given in the system property
 * start.actions (separated by spaces) and prints the texts on the screen. Actions:
 * click:ID, long:ID (ID is a view id name), type:TEXT (key presses), key:NAME (KEYCODE_NAME),
 * drag:X1,Y1,X2,Y2[,HOLD_MS] (screen pixels), back, wait:MS, shot:FILE.png (screenshot). With start.folder=DIR the stand-in documents provider shows DIR
 * as the save folder, and the file picker opens in start.mode (save or open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("start.screen", "MainActivity");
        Class<? extends Activity> type = Class.forName("zaltara.percentagecalculator." + screen).asSubclass(Activity.class);
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (!System.getProperty("start.folder", "").isEmpty()) {
            useFolder(new File(System.getProperty("start.folder")));
            intent.putExtra("type", "open".equals(System.getProperty("start.mode")) ? 1 : 0);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(100); // the window is attached at its first frame, and then takes the window focus as on a device
        Activity activity = controller.windowFocusChanged(true).get();
        for (String action : System.getProperty("start.actions", "").trim().split("\\s+")) {
            if (action.isEmpty()) continue;
            String name = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
            switch (action.contains(":") ? action.substring(0, action.indexOf(':')) : action) {
                case "click": touch(find(activity, name), 0); break;
                case "long": touch(find(activity, name), 1000); break;
                case "type":
                    for (char c : name.toCharArray()) key(activity, KeyEvent.keyCodeFromString("KEYCODE_" + (c == '.' ? "PERIOD" : c == ',' ? "COMMA" : String.valueOf(Character.toUpperCase(c)))));
                    break;
                case "key": key(activity, KeyEvent.keyCodeFromString("KEYCODE_" + name)); break;
                case "drag": drag(name.split(",")); break;
                case "back": activity.onBackPressed(); break;
                case "wait": idle(Long.parseLong(name)); break;
                case "shot": shot(name); break;
                default: throw new IllegalArgumentException("unknown action " + action);
            }
            idle(600); // a user's pace: animations such as the drawer's slide (600 ms at most) settle before the next action
        }
        for (View root : roots()) print(root);
    }

    /** Registers the stand-in documents provider over dir and makes its root the save folder, as the user's choice of a folder does. */
    static Uri useFolder(File dir) {
        return useFolder(dir, FolderDocumentsProvider.class);
    }

    /** The same with this subclass of the stand-in provider (a test's). */
    static Uri useFolder(File dir, Class<? extends FolderDocumentsProvider> provider) {
        FolderDocumentsProvider.folder = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(provider).create(info);
        Uri tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.ROOT_ID);
        Uri root = DocumentsContract.buildDocumentUriUsingTree(tree, FolderDocumentsProvider.ROOT_ID);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit().putString("saveFolderUri", root.toString()).commit();
        if (AppSettings.getInstance() != null) AppSettings.getInstance().saveFolderUri = root;
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xml", "text/xml");
        return root;
    }

    static View[] roots() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        View[] views = new View[names.length];
        for (int i = 0; i < names.length; i++) views[i] = global.getRootView(names[i]);
        return views;
    }

    static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View[] views = roots();
        for (int i = views.length - 1; i >= 0; i--) {
            View view = views[i].findViewById(id);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    static void touch(View view, long holdMs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMs + 50);
        long up = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags from X1,Y1 to X2,Y2 in four steps, after holding HOLD_MS if given. */
    static void drag(String[] to) throws InterruptedException {
        float x = Float.parseFloat(to[0]), y = Float.parseFloat(to[1]), dx = Float.parseFloat(to[2]) - x, dy = Float.parseFloat(to[3]) - y;
        View[] views = roots();
        int[] at = new int[2];
        for (int i = views.length - 1; i >= 0; i--) {
            views[i].getLocationOnScreen(at);
            if (x < at[0] || y < at[1] || x >= at[0] + views[i].getWidth() || y >= at[1] + views[i].getHeight()) continue;
            long down = SystemClock.uptimeMillis();
            for (int step = 0; step <= 6; step++) { // the first move stays at the start, so the view under it claims the gesture
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                        x + dx * Math.max(0, Math.min(step - 1, 4)) / 4, y + dy * Math.max(0, Math.min(step - 1, 4)) / 4, 0);
                event.offsetLocation(-at[0], -at[1]);
                views[i].dispatchTouchEvent(event);
                if (step == 0 && to.length > 4) { Thread.sleep(Long.parseLong(to[4])); idle(Long.parseLong(to[4])); } // the picker times a hold on the wall clock, the app's posts and animations on the looper's
                idle(20);
            }
            return;
        }
    }

    /** Presses a key as a device's input does: through the view root of the top window that takes keys, which has the window focus. */
    static void key(Activity activity, int code) {
        View window = activity.getWindow().getDecorView();
        for (View view : roots())
            if ((((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) window = view;
        if (!window.hasWindowFocus()) window.getViewRootImpl().windowFocusChanged(true);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.getViewRootImpl().dispatchInputEvent(new KeyEvent(action, code));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Moves the clock in frame-sized steps and draws a frame at each, as a display does: with paused frames, layout waits for the clock, and drawing moves animations and scrolling on. */
    static void idle(long ms) {
        for (long step = 0; step < ms; step += 20) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Bitmap frame = draw();
            if (frame != null) frame.recycle();
        }
    }

    /** Draws every window at its place on the screen, the activity's first, dimming behind those that dim; null while no window has a size. */
    static Bitmap draw() {
        View[] views = roots();
        if (views.length == 0) return null;
        View largest = java.util.Collections.max(java.util.Arrays.asList(views), java.util.Comparator.comparingInt(v -> v.getWidth() * v.getHeight()));
        java.util.Arrays.sort(views, java.util.Comparator.comparing(v -> v != largest)); // the others stacked as they were added
        if (views[0].getWidth() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(views[0].getWidth(), views[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : views) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(android.graphics.Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            canvas.save();
            canvas.translate(at[0], at[1]);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    static void shot(String file) throws Exception {
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** Prints each shown text with its view id name: TextViews, and views that keep a String field "text". */
    static void print(View view) {
        if (!view.isShown()) return;
        String text = null;
        if (view instanceof TextView) text = ((TextView) view).getText().toString();
        else for (Class<?> c = view.getClass(); c != View.class && text == null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("text");
                field.setAccessible(true);
                if (field.get(view) instanceof CharSequence) text = field.get(view).toString();
            } catch (ReflectiveOperationException e) { /* no text field */ }
        }
        if (text != null && !text.isEmpty()) {
            String id = "-";
            if (view.getId() != View.NO_ID)
                try { id = view.getResources().getResourceEntryName(view.getId()); } catch (RuntimeException e) { /* no name */ }
            System.out.println(id + ": " + text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
