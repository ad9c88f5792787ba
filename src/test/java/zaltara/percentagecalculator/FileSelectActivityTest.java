/*
 * Robolectric tests that drive FileSelectActivity with real touch and key events over a temporary
 * folder, then check the files on disk, the activity's rows, selection, dialogs, result intents
 * and saved settings. start() resets static state, points Start at the folder, pauses frame
 * drawing, builds the activity and waits for its first listing. The gesture helpers tap, hold,
 * drag and menu each send events to the view's root and then call settle(), so the app's
 * background threads and their posts finish before any assertion. KeptIdsProvider swaps in a
 * documents provider that keeps ids across moves. The settings tests restart the picker by
 * clearing the AppSettings instance, and some clear it again at the end for later tests.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import BrareRo.FileItemView;
import app.document.DocumentEntry;
import app.ui.IconView;
import app.ui.ToastView;
import ZendaTix.MyEditText;
import util.XmlColorDocument;
import storage.FolderDocumentsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native graphics mode lets views really draw into a bitmap canvas, which the drawer part of
 * the browsing test uses to let the drawer slide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSelectActivityTest {
    /**
     * Each test gets a new empty folder, deleted afterwards, so files made by one test never show
     * in another test's listing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Waits for the app's threads (listing, delete, paste, counting) and the posts that follow them. */
    static void settle() throws InterruptedException {
        // The loop ends after at least 20 rounds, once 8 rounds in a row found no app thread, and
        // it never runs more than 300 rounds. For example, if the threads stop in round 3, quiet
        // reaches 8 in round 10, yet the loop still runs until round 20.
        for (int quiet = 0, i = 0; (quiet < 8 || i < 20) && i < 300; i++) {
            // The sleep gives the app's threads wall-clock time to run, and the idle that follows
            // lets the work they posted run.
            Thread.sleep(30);
            Start.idle(60);
            // A running thread sets the quiet count back to zero, so a thread started by a post
            // restarts the count of quiet rounds.
            quiet = appThreadRuns() ? 0 : quiet + 1;
        }
    }

    static boolean appThreadRuns() {
        // A thread counts as the app's while any frame of its stack belongs to one of these
        // packages. The current thread is skipped because this test class is itself in the zaltara
        // package and would always match.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            if (thread.getKey() != Thread.currentThread())
                for (StackTraceElement frame : thread.getValue())
                    if (frame.getClassName().matches("(zaltara|app|dialog|BrareRo)\\..*")) return true;
        return false;
    }

    static FileSelectActivity start(File root, int type) throws InterruptedException {
        ToastView.showing = false; // a toast of an earlier test's app can't end now
        DocumentEntry.xmlStore = XmlColorDocument.create("folder_info"); // nor its folders' settings stay
        // The picker sees root as its top folder, and the document ids checked later, such as
        // primary:a.xml, name files relative to it.
        Start.useFolder(root);
        // With the choreographer paused, no frames draw by themselves, so animations only move
        // where a test draws frames by hand.
        ShadowChoreographer.setPaused(true);
        // The tests use type 0 when they save a new name, which creates the file on confirm, and
        // type 1 when they open an existing file by name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class).putExtra("type", type);
        // setup() takes the activity through create, start and resume, and settle() then waits for
        // the listing thread to fill the rows.
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The row of the item with this name. */
    static FileItemView item(FileSelectActivity activity, String name) {
        // This returns the first row whose display name matches exactly. A missing name fails the
        // test with that name rather than with a null pointer.
        for (FileItemView view : activity.itemViews) if (name.equals(view.displayName)) return view;
        throw new AssertionError("no item " + name);
    }

    /** A tap (or a press held for holdMs) on a view, then the posts and threads that follow it. */
    static void tap(View view, long holdMs) throws InterruptedException {
        // A holdMs of 0 gives a plain tap.
        Start.touch(view, holdMs);
        settle();
    }

    static void type(FileSelectActivity activity, String text) {
        // The touch and requestFocus make the name field the target of the key events that follow.
        // Clearing it means the typed text replaces any name already filled in.
        Start.touch(activity.nameEditText, 0);
        activity.nameEditText.requestFocus();
        activity.nameEditText.setText("");
        // Each character becomes the key code named KEYCODE_ plus its upper-case form, so this
        // helper only works for characters that have such a key.
        for (char c : text.toCharArray()) Start.key(activity, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)));
    }

    /** Whether a window on the screen shows this text. */
    static boolean shows(String text) {
        // Every window root is searched, so dialogs, menus and toasts in their own windows count
        // as well as the activity.
        for (View root : Start.roots()) if (shows(root, text)) return true;
        return false;
    }

    static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The shown text view with this text in a window. */
    static View find(View view, String text) {
        // A match needs a shown TextView (or a subclass such as a button) whose text equals the
        // wanted text char for char.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        // The search is depth first in child order and returns the first match, so the earliest
        // matching view in the tree wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (find(((ViewGroup) view).getChildAt(i), text) != null) return find(((ViewGroup) view).getChildAt(i), text);
        return null;
    }

    @Test
    public void browsesFoldersWithCrumbsUpAndBack() throws Exception {
        folder.newFile("a.xml");
        folder.newFolder("B", "C");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        LinearLayout crumbs = activity.findViewById(R.id.breadcrumbs);
        // At the top folder there is nothing above it, so the up button starts disabled.
        assertFalse(activity.upButton.isEnabled());

        tap(item(activity, "B"), 0);
        assertEquals("B", activity.currentFolder.getDisplayName());
        assertEquals(1, activity.itemViews.size());
        // There is one crumb per level: the top folder and B make 2, and C adds a third.
        assertEquals(2, crumbs.getChildCount());
        assertTrue(activity.upButton.isEnabled());
        tap(item(activity, "C"), 0);
        assertEquals(3, crumbs.getChildCount());

        tap(activity.upButton, 0);
        assertEquals("B", activity.currentFolder.getDisplayName());
        tap(item(activity, "C"), 0);
        // Tapping the first crumb jumps straight back to the top folder, so the crumbs shrink to 1
        // and both top-level items show again.
        tap(crumbs.getChildAt(0), 0);
        assertEquals(1, crumbs.getChildCount());
        assertEquals(2, activity.itemViews.size());
        assertFalse(activity.upButton.isEnabled());

        tap(item(activity, "B"), 0);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(activity.findViewById(R.id.drawerPanel), false);
        Start.idle(100);
        // With the drawer open, back closes the drawer instead of leaving B. The loop below draws
        // frames so the closing slide can finish.
        activity.onBackPressed();
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            activity.getWindow().getDecorView().draw(canvas); // the drawer slides as frames draw
            Start.idle(20);
        }
        assertEquals("B", activity.currentFolder.getDisplayName());
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.drawerPanel)));
        // With a selection active, back only clears the selection and stays in B.
        activity.fileList.selectAll();
        Start.idle(100);
        activity.onBackPressed();
        settle();
        assertTrue(activity.fileList.selectedItems.isEmpty());
        assertEquals("B", activity.currentFolder.getDisplayName());
        // The next back goes up to the top folder, with its 2 items.
        activity.onBackPressed();
        settle();
        assertEquals(2, activity.itemViews.size());
        // Back at the top folder finishes the picker with no result, that is, cancelled.
        activity.onBackPressed();
        Start.idle(1000);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Types a new name into the item being renamed and ends with Done. */
    static void rename(FileSelectActivity activity, String name) throws InterruptedException {
        MyEditText editor = activity.editingItem.nameEditor;
        // The editor must already have focus from a new folder or the rename row. Otherwise the
        // keys would go elsewhere.
        assertTrue(editor.hasFocus());
        editor.setText("");
        for (char c : name.toCharArray()) Start.key(activity, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)));
        // Done ends the rename. settle() then waits for the thread that renames the document and
        // for the refresh it posts.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** Holds a view down: an item times its hold by the wall clock. */
    static void hold(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The event point is the centre of the view in window coordinates, and it is sent to the
        // root so the touch reaches the view through the normal hierarchy.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold is timed by the wall clock, and 800 ms passes the 750 ms after which a press
        // counts as a hold rather than the start of a drag.
        Thread.sleep(800);
        Start.idle(800);
        // The up event keeps the same down time, so the view reads down and up as one gesture
        // lasting about 800 ms.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Holds an item down for its menu and picks the row with this id name. */
    static void menu(FileSelectActivity activity, String name, String row) throws InterruptedException {
        // The row is found by its id name. The action each id name starts is noted at each call:
        // for example action_copy renames and action_move selects all.
        hold(item(activity, name));
        tap(Start.find(activity, row), 0);
    }

    @Test
    public void createsAFolderAndRenamesFilesAndFoldersInPlace() throws Exception {
        folder.newFile("a.xml");
        folder.newFolder("New folder");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        tap(activity.findViewById(R.id.addFolderButton), 0);
        // A New folder already exists, so the added folder is named New folder 2.
        assertTrue(new File(folder.getRoot(), "New folder 2").isDirectory());
        rename(activity, "d");
        assertTrue(new File(folder.getRoot(), "d").isDirectory());
        // The rows are a.xml, New folder and the renamed d.
        assertEquals(3, activity.itemViews.size());

        menu(activity, "a.xml", "action_copy");
        // Renaming a.xml to b keeps the .xml extension, while the folder renamed to e below gets
        // none.
        rename(activity, "b");
        assertTrue(new File(folder.getRoot(), "b.xml").isFile());
        menu(activity, "d", "action_copy");
        rename(activity, "e");
        assertEquals("[New folder, b.xml, e]", sorted(folder.getRoot().list()));
        // The row's document follows the rename, so its display name is the new one.
        assertEquals("e", item(activity, "e").fileItem.getDisplayName());
    }

    @Test
    public void aRenameEndingJustBeforeTheFolderLoaderWaitsStillLetsTheFolderShow() throws Exception {
        folder.newFile("a.xml");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        tap(activity.findViewById(R.id.addFolderButton), 0); // the new folder's rename begins
        // The loader is built by hand so the test controls when it runs against the end of the
        // rename.
        Thread loader = activity.new FolderLoader(activity.currentFolder, 0); // a load of the folder, running as the rename ends
        // Holding editLock makes the loader block on the same lock the rename uses.
        synchronized (activity.editLock) {
            // The loop after this start waits until the loader thread is BLOCKED with its top
            // frame in FolderLoader, that is, waiting on editLock in its own code, before the
            // rename ends while the lock is still held.
            loader.start();
            while (loader.getState() != Thread.State.BLOCKED || !loader.getStackTrace()[0].getClassName().endsWith("FolderLoader")) Thread.sleep(10);
            activity.editingItem.nameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        settle();
        // The loader has finished rather than staying stuck behind the lock.
        assertFalse(loader.isAlive());
        assertEquals(4, activity.itemViews.size()); // the loaded a.xml and New folder join the two shown
    }

    /** The icon of this type on the icon bar of a selection (after the bar's own close icon). */
    static IconView icon(FileSelectActivity activity, int type) {
        // The search starts at child 1 to skip the close icon and returns the first IconView of
        // the wanted type.
        ViewGroup bar = activity.fileList.iconBar;
        for (int i = 1; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof IconView && ((IconView) bar.getChildAt(i)).getType() == type) return (IconView) bar.getChildAt(i);
        throw new AssertionError("no icon " + type);
    }

    @Test
    public void deletesAnItemAndASelectionAfterConfirming() throws Exception {
        folder.newFile("a.xml");
        folder.newFile("b.xml");
        folder.newFolder("C", "D");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // The action_recent row deletes. It asks first, and OK removes C together with D inside
        // it.
        menu(activity, "C", "action_recent");
        assertTrue(shows(activity.getString(2131689606)));
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals("[a.xml, b.xml]", sorted(folder.getRoot().list()));
        assertEquals(2, activity.itemViews.size());

        // This selects both files.
        menu(activity, "a.xml", "action_move"); // select all
        assertEquals(2, activity.fileList.selectedItems.size());
        assertTrue(activity.fileList.iconBar.isShown());
        // Tapping a selected item takes it out of the selection.
        tap(item(activity, "a.xml"), 0);
        assertEquals(1, activity.fileList.selectedItems.size());
        // Holding an item that is not selected adds it back, so the count returns to 2.
        hold(item(activity, "a.xml"));
        assertEquals(2, activity.fileList.selectedItems.size());
        tap(item(activity, "b.xml"), 0);
        // Tapping b.xml left 1 selected, and the icon of type 2 brings both files back into the
        // selection.
        tap(icon(activity, 2), 0);
        assertEquals(2, activity.fileList.selectedItems.size());
        // The icon of type 0 asks before deleting, and OK removes both files, their rows and the
        // selection.
        tap(icon(activity, 0), 0);
        assertTrue(shows(activity.getString(2131689480)));
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals(0, folder.getRoot().list().length);
        assertTrue(activity.itemViews.isEmpty());
        assertTrue(activity.fileList.selectedItems.isEmpty());
    }

    @Test
    public void aHoldOrADragOnASelectedItemKeepsItOnceInTheSelection() throws Exception {
        folder.newFile("a.xml");
        folder.newFile("b.xml");
        File d = folder.newFolder("D");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        tap(activity.findViewById(R.id.addFolderButton), 0); // a folder added alone, not with the listing
        rename(activity, "e");
        // This selects all 4 items: a.xml, b.xml, D and e. Tapping D then deselects it, leaving 3.
        menu(activity, "a.xml", "action_move"); // select all
        tap(item(activity, "D"), 0);
        // Holding an item that is already selected must not add it a second time, so the count
        // stays 3.
        for (String name : new String[] {"a.xml", "e"}) {
            hold(item(activity, name));
            assertEquals(3, activity.fileList.selectedItems.size());
        }
        // Dragging a selected item onto D moves the whole selection of 3 after the confirm, and
        // the drag itself leaves the count at 3.
        drag(item(activity, "e"), item(activity, "D"));
        assertEquals(3, activity.fileList.selectedItems.size());
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals("[a.xml, b.xml, e]", sorted(d.list()));

        tap(item(activity, "D"), 0);
        // Inside D this selects a.xml, b.xml and e, and tapping e takes it out, so the two files
        // are dragged into e.
        menu(activity, "a.xml", "action_move");
        tap(item(activity, "e"), 0);
        drag(item(activity, "a.xml"), item(activity, "e"));
        assertEquals(2, activity.fileList.selectedItems.size());
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals("[a.xml, b.xml]", sorted(new File(d, "e").list()));
    }

    @Test
    public void aTileSelectedAgainBeforeItsBackgroundIsBackGetsItBackWhenDeselected() throws Exception {
        folder.newFile("a.xml");
        FileItemView a = item(start(folder.getRoot(), 0), "a.xml");
        // The original drawable is kept so the test can check that deselecting puts that same
        // object back.
        android.graphics.drawable.Drawable background = a.getBackground();
        a.setMySelected(true);
        a.setMySelected(false);
        // A deselect posts a restore of the background. Selecting again before that post runs must
        // win, so the selected tile keeps no background.
        a.setMySelected(true); // before the restore that the deselection posted
        Start.idle(100);
        assertEquals(null, a.getBackground());
        a.setMySelected(false);
        Start.idle(100);
        // Only a real deselect brings back the original drawable.
        assertEquals(background, a.getBackground());
    }

    @Test
    public void copiesCutsAndPastesWithProgressButNotAFolderIntoItself() throws Exception {
        // The known content lets the test check that the copy keeps the bytes.
        Files.write(folder.newFile("a.xml").toPath(), "colours".getBytes());
        File b = folder.newFolder("B");
        folder.newFolder("C");
        folder.newFile("C/c.xml");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        View paste = activity.findViewById(R.id.pasteButton);
        // Paste stays disabled until something is copied or cut.
        assertFalse(paste.isEnabled());
        menu(activity, "a.xml", "action_download"); // copy
        assertTrue(paste.isEnabled());
        tap(item(activity, "B"), 0);
        closeHints(activity);
        paste.performClick(); // the copy's posts wait for the main looper, so the dialog can be seen
        // The progress dialog is checked before settle(), while the copy is still running.
        assertTrue(Start.find(activity, "progress_dialog_bar").isShown());
        settle();
        assertEquals("colours", new String(Files.readAllBytes(new File(b, "a.xml").toPath())));
        // B shows only the pasted a.xml.
        assertEquals(1, activity.itemViews.size());
        // A copy can be pasted again, so paste stays enabled. After the cut below it turns off.
        assertTrue(paste.isEnabled());
        tap(activity.upButton, 0);

        // The cut of C is pasted through B's own menu, so C moves into B with c.xml.
        menu(activity, "C", "action_delete"); // cut
        menu(activity, "B", "action_new_folder"); // paste into B
        assertEquals("[B, a.xml]", sorted(folder.getRoot().list()));
        assertEquals("[c.xml]", sorted(new File(b, "C").list()));
        assertFalse(paste.isEnabled());

        // B is copied and then pasted into B itself. This is refused with a message, and B's
        // contents stay as they were.
        menu(activity, "B", "action_download");
        menu(activity, "B", "action_new_folder");
        assertTrue(shows(activity.getString(2131689503)));
        assertEquals("[C, a.xml]", sorted(b.list()));
    }

    @Test
    public void aFolderMenuPasteAfterACutMovesTheFileThoughAPressFollowsOnTheClosingMenu() throws Exception {
        Files.write(folder.newFile("red.xml").toPath(), "red".getBytes());
        File beta = folder.newFolder("Beta");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        menu(activity, "red.xml", "action_delete"); // cut
        closeHints(activity);
        // The hold opens Beta's menu, and its paste row is then touched.
        hold(item(activity, "Beta"));
        Start.touch(Start.find(activity, "action_new_folder"), 0); // paste into Beta
        Start.idle(100);
        int[] at = new int[2];
        // The point is 20 px inside the top-left corner of the delete row, read while the menu is
        // still closing.
        Start.find(activity, "action_recent").getLocationOnScreen(at); // the delete row, while the menu closes
        // A press at that same point lands on the closing menu. The assertions show it neither
        // deletes Beta nor stops the paste.
        Start.drag(new String[] {"" + (at[0] + 20), "" + (at[1] + 20), "" + (at[0] + 20), "" + (at[1] + 20), "500"});
        settle();
        assertEquals("[red.xml]", sorted(beta.list()));
        assertEquals("[Beta]", sorted(folder.getRoot().list()));
        // The moved file keeps its bytes.
        assertEquals("red", new String(Files.readAllBytes(new File(beta, "red.xml").toPath())));
    }

    /** Drags an item by the wall clock (out of it within 750 ms) and drops it on another. */
    static void drag(View from, View to) throws InterruptedException {
        // 250 ms is below the 750 ms that makes a press a hold, so moving out of the item starts a
        // drag instead of a range selection.
        drag(from, to, 250);
    }

    /** Holds an item down for holdMs of the wall clock, then moves to another and lets go there. */
    static void drag(View from, View to, long holdMs) throws InterruptedException {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // Both points are view centres in window coordinates, the same space the root view gets
        // its events in.
        float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f, tx = b[0] + to.getWidth() / 2f, ty = b[1] + to.getHeight() / 2f;
        // The down time is kept for every later event so they form one gesture.
        long down = SystemClock.uptimeMillis();
        View root = from.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(holdMs);
        // There are five moves at 0, 1/4, 2/4, 3/4 and all of the way. For example, from x=0 to
        // tx=100 the moves go to 0, 25, 50, 75 and 100, with an idle after each so the list reacts
        // to each step.
        for (int i = 0; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (tx - x) * i / 4, y + (ty - y) * i / 4, 0));
            Start.idle(20);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        settle();
    }

    @Test
    public void movesByDragAndDropAndACancelledMoveKeepsEveryFile() throws Exception {
        folder.newFile("a.xml");
        Files.write(folder.newFile("b.xml").toPath(), "b.xml".getBytes());
        Files.write(folder.newFile("c.xml").toPath(), "c.xml".getBytes());
        File d = folder.newFolder("D");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // Dropping a.xml on D asks first, and OK moves it.
        drag(item(activity, "a.xml"), item(activity, "D"));
        assertTrue(shows(activity.getString(2131689663)));
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals("[a.xml]", sorted(d.list()));
        // The rows left are b.xml, c.xml and D.
        assertEquals(3, activity.itemViews.size());

        // This selects all, then tapping D deselects it, and the icon of type 4 cuts b.xml and
        // c.xml.
        menu(activity, "b.xml", "action_move"); // select all
        tap(item(activity, "D"), 0);
        tap(icon(activity, 4), 0); // cut
        closeHints(activity);
        tap(item(activity, "D"), 0);
        activity.findViewById(R.id.pasteButton).performClick();
        // The cancel comes at once, while the move runs.
        Start.find(activity, "button_panel_layout").performClick(); // cancel at once, while the move runs
        settle();
        // Joining both listings checks that each name exists exactly once, in whichever folder it
        // ended up.
        List<String> names = new ArrayList<>(Arrays.asList(folder.getRoot().list()));
        names.addAll(Arrays.asList(d.list()));
        assertEquals("[D, a.xml, b.xml, c.xml]", sorted(names.toArray(new String[0])));
        for (String name : new String[] {"b.xml", "c.xml"}) {
            // Each file's bytes equal its name, so neither the moved file nor the one left behind
            // was emptied.
            File file = new File(new File(folder.getRoot(), name).exists() ? folder.getRoot() : d, name);
            assertEquals(name, new String(Files.readAllBytes(file.toPath())));
        }
    }

    /** A documents provider that keeps a document's id across a move, as some do; afterMove runs after each move. */
    public static class KeptIdsProvider extends FolderDocumentsProvider {
        /**
         * This maps a document id from before a move to the id the base provider gave it after the
         * move.
         */
        static final Map<String, String> movedTo = new HashMap<>();
        /**
         * afterMove is static, so each test sets or clears it before use.
         */
        static Runnable afterMove;

        /**
         * In a tree uri, path segment 3 is the document id. A moved id there is swapped for its
         * new id, and the other segments are kept. For example, with primary:a.xml mapped to
         * primary:D/a.xml, .../document/primary:a.xml becomes .../document/primary:D/a.xml.
         */
        static Uri current(Uri uri) {
            List<String> path = uri.getPathSegments();
            // Uris with fewer than 4 segments, or with an id that was never moved, pass through
            // unchanged.
            if (path.size() < 4 || !movedTo.containsKey(path.get(3))) return uri;
            // path(null) clears the old path so the loop below can rebuild it segment by segment.
            Uri.Builder builder = uri.buildUpon().path(null);
            for (int i = 0; i < path.size(); i++) builder.appendPath(i == 3 ? movedTo.get(path.get(3)) : path.get(i));
            return builder.build();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries and opens on an old uri reach the file at its new place, so the id really
            // stays valid across the move.
            return super.query(current(uri), projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return super.openFile(current(uri), mode);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The uri in the extras is swapped for its current form before any call reaches the
            // base provider.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            extras.putParcelable(DocumentsContract.EXTRA_URI, current(uri));
            if (!method.equals("android:moveDocument")) return super.call(method, arg, extras);
            // id is the document's current id, and target is the id of the folder it moves into.
            String id = DocumentsContract.getDocumentId(current(uri)), target = DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_TARGET_URI));
            // For example, id primary:D/a.xml with target primary:D gives primary:D + / + a.xml,
            // the same id, so nothing happens. A target of primary: already ends with a colon, so
            // no slash is added.
            if (!id.equals(target + (target.endsWith(":") ? "" : "/") + new File(id).getName())) { // a move into its own folder changes nothing
                // The key is the id from the uri the caller passed, so later calls with that same
                // uri map to the new place.
                movedTo.put(DocumentsContract.getDocumentId(uri), DocumentsContract.getDocumentId(super.call(method, arg, extras).getParcelable(DocumentsContract.EXTRA_URI)));
                if (afterMove != null) afterMove.run();
            }
            // The reply holds the uri the caller passed, so the picker sees the id kept across the
            // move.
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, uri);
            return out;
        }
    }

    @Test
    public void aMoveKeepsTheFileOnAProviderThatKeepsIdsAndACancelStopsBeforeTheNextEntry() throws Exception {
        folder.newFile("a.xml");
        folder.newFile("b.xml");
        folder.newFile("c.xml");
        File d = folder.newFolder("D");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // The same root is named again with KeptIdsProvider after the first listing has loaded.
        Start.useFolder(folder.getRoot(), KeptIdsProvider.class);
        // The static hook is cleared first so no hook left from another test runs on this move.
        KeptIdsProvider.afterMove = null;
        drag(item(activity, "a.xml"), item(activity, "D"));
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals("[a.xml]", sorted(d.list()));

        menu(activity, "b.xml", "action_move"); // select all
        tap(item(activity, "D"), 0);
        tap(icon(activity, 4), 0); // cut
        closeHints(activity);
        tap(item(activity, "D"), 0);
        // The flag is set after the move of b.xml, so a cancel that is checked before each entry
        // stops before c.xml.
        KeptIdsProvider.afterMove = () -> activity.cancelled = true; // the user cancels while b.xml is moved
        activity.findViewById(R.id.pasteButton).performClick();
        settle();
        assertEquals("[a.xml, b.xml]", sorted(d.list()));
        // c.xml stays at the top, which shows the cancel stopped before the next entry.
        assertEquals("[D, c.xml]", sorted(folder.getRoot().list()));
    }

    /** The send intent inside the chooser that the picker started last. */
    static Intent sent(FileSelectActivity activity) {
        // The shadow hands back the next intent the activity started. Each call takes one intent,
        // so each share is read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String text(FileSelectActivity activity, String id) {
        // The view is found by its id name and its text is read as a String.
        return ((TextView) Start.find(activity, id)).getText().toString();
    }

    @Test
    public void sharesAFileAndASelectionAndShowsTheirInfo() throws Exception {
        // The text is 10 characters long, so the info panel below shows 10B.
        Files.write(folder.newFile("a.xml").toPath(), "ten bytes.".getBytes());
        folder.newFolder("B", "C");
        folder.newFile("B/b.xml");
        folder.newFile("B/C/c.xml");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // The action_edit row shares a single file as one stream with its document uri.
        menu(activity, "a.xml", "action_edit"); // share
        Intent send = sent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/xml", send.getType());
        assertEquals("primary:a.xml", DocumentsContract.getDocumentId(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        menu(activity, "a.xml", "action_move"); // select all
        // With a.xml and B selected, the icon of type 6 shares 3 streams: a.xml plus b.xml and
        // c.xml from inside B and C. Sharing also ends the selection.
        tap(icon(activity, 6), 0);
        send = sent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/xml", send.getType());
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(activity.fileList.selectedItems.isEmpty());

        // The action_share row opens the info panel.
        menu(activity, "a.xml", "action_share"); // info
        assertEquals("a.xml", text(activity, "file_info_value"));
        assertEquals("text/xml", text(activity, "file_info_type_value"));
        assertEquals("primary:a.xml", text(activity, "file_info_path_value"));
        assertEquals("10B", text(activity, "file_info_size_value"));
        assertFalse(text(activity, "file_info_date_modified_value").isEmpty());
        menu(activity, "B", "action_share");
        // For B, the info counts its contents all the way down: 1 folder (C) and 2 files (b.xml
        // and c.xml).
        assertEquals("1 " + activity.getString(R.string.folders) + ", 2 " + activity.getString(R.string.files), text(activity, "file_info_message"));
    }

    /** The names in the order the list shows them. */
    static String shown(FileSelectActivity activity) {
        List<String> names = new ArrayList<>();
        // The order comes from fileList.items, that is, the order of the list, not the order of
        // the views on screen.
        for (Object item : activity.fileList.items) names.add(((FileItemView) item).displayName);
        return names.toString();
    }

    @Test
    public void sortsAndLaysOutEachFolderOnItsOwn() throws Exception {
        folder.newFile("a.xml");
        folder.newFile("c.xml");
        folder.newFolder("B");
        folder.newFile("B/x.xml");
        folder.newFolder("B/Y");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        TextView sortLabel = activity.findViewById(R.id.sortLabel);
        tap(sortLabel, 0);
        // Files first gives a.xml and c.xml before B.
        tap(Start.find(activity, "icon_text_view3"), 0); // files first
        assertEquals("[a.xml, c.xml, B]", shown(activity));
        assertEquals(activity.getString(R.string.sort_files), sortLabel.getText().toString());
        // The ascending button reverses the whole order shown.
        tap(activity.findViewById(R.id.ascendingButton), 0);
        assertEquals("[B, c.xml, a.xml]", shown(activity));
        // The first grid row holds 3 items.
        ViewGroup row = (ViewGroup) activity.fileList.getChildAt(0);
        assertEquals(3, row.getChildCount());
        // The layout button switches to 1 item per row.
        tap(activity.findViewById(R.id.layoutTypeButton), 0);
        assertEquals(1, ((ViewGroup) activity.fileList.getChildAt(0)).getChildCount());

        tap(item(activity, "B"), 0);
        // B keeps its own defaults: sorted by name and still a grid, so both of its 2 items share
        // the first row.
        assertEquals("[x.xml, Y]", shown(activity)); // by name
        assertEquals(2, ((ViewGroup) activity.fileList.getChildAt(0)).getChildCount());
        tap(sortLabel, 0);
        tap(Start.find(activity, "icon_text_view4"), 0); // folders first
        assertEquals("[Y, x.xml]", shown(activity));
        // Back at the top, the top folder's own sort and its one-per-row layout are still in
        // force.
        tap(activity.upButton, 0);
        assertEquals("[B, c.xml, a.xml]", shown(activity));
        assertEquals(1, ((ViewGroup) activity.fileList.getChildAt(0)).getChildCount());
    }

    @Test
    public void theColumnsRowSetsTheGridOfTheFolderAndIsReadBackOnTheNextStart() throws Exception {
        // Six files fill more than one row of 3, so a wider row can be seen.
        for (String name : new String[] {"a.xml", "b.xml", "c.xml", "d.xml", "e.xml", "f.xml"}) folder.newFile(name);
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // That hint is turned off first, so changing the count brings up no hint.
        activity.appSettings.showIconSizeHint = false;
        assertEquals(3, ((ViewGroup) activity.fileList.getChildAt(0)).getChildCount());
        CalculatorActivityTest.number(activity, R.id.itemsPerRowCount, 5);
        settle();
        assertEquals(5, ((ViewGroup) activity.fileList.getChildAt(0)).getChildCount());
        // The count of 5 is read back after a restart.
        activity = restart(activity, folder.getRoot()); // loads the folders' settings from the saved preferences
        assertEquals(5, ((ViewGroup) activity.fileList.getChildAt(0)).getChildCount());
    }

    @Test
    public void aHintClosedWithOkStaysOffAndTheHelpPanelMailsTheDeveloper() throws Exception {
        folder.newFile("a.xml");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // The hint is forced on so that it shows on this copy.
        activity.appSettings.showFolderPasteHint = true;
        menu(activity, "a.xml", "action_download"); // copy: the paste button and its hint
        assertTrue(shows(activity.getString(R.string.folder_paste_hint)));
        // OK closes the hint and turns its setting off, so it does not come back.
        closeHints(activity);
        assertFalse(shows(activity.getString(R.string.folder_paste_hint)));
        assertFalse(activity.appSettings.showFolderPasteHint);

        tap(activity.findViewById(R.id.help_button), 0);
        // The email label starts a SENDTO intent whose first address is the app's email_address
        // string.
        tap(Start.find(activity, "about_email_label"), 0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Taps OK on each hint on the screen. */
    static void closeHints(FileSelectActivity activity) throws InterruptedException {
        // Each window is checked for a shown OK text, and the first one found is tapped, which
        // also settles.
        for (View root : Start.roots())
            if (find(root, activity.getString(R.string.ok)) != null) tap(find(root, activity.getString(R.string.ok)), 0);
    }

    static String sorted(String[] names) {
        // The array passed in is sorted in place, in String order, so upper case comes before
        // lower case, as in [B, a.xml].
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }

    @Test
    public void savesANewFileInTheChosenFolder() throws Exception {
        folder.newFile("a.xml");
        folder.newFolder("B");
        // The activity is built without start(), so the toast flag and folder settings are not
        // reset here.
        Start.useFolder(folder.getRoot());
        ShadowChoreographer.setPaused(true);
        // The intent also carries an xmlFileType extra of 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class).putExtra("type", 0).putExtra("xmlFileType", 0);
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        settle();
        assertEquals(2, activity.itemViews.size());

        Start.touch(activity.findViewById(R.id.nameEditText), 0);
        // The idle lets the touch on the name field take effect before typing.
        Start.idle(100);
        type(activity, "colours");
        Start.touch(activity.findViewById(R.id.confirmButton), 0);
        settle();

        // Saving the name colours creates colours.xml in the current folder.
        assertTrue(new File(folder.getRoot(), "colours.xml").exists());
        // The result is OK with the new file's document uri as its data.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri data = shadowOf(activity).getResultIntent().getData();
        assertEquals("primary:colours.xml", DocumentsContract.getDocumentId(data));
    }

    @Test
    public void savesOverAFileAfterAskingThenOpensItByNameFromTheReturnedFolders() throws Exception {
        File b = folder.newFolder("B");
        Files.write(new File(b, "colours.xml").toPath(), "old".getBytes());
        FileSelectActivity activity = start(folder.getRoot(), 0);
        tap(item(activity, "B"), 0);
        type(activity, "colours");
        // An existing name asks before saving over it, and the picker stays open.
        tap(activity.findViewById(R.id.confirmButton), 0);
        assertFalse(activity.isFinishing());
        assertTrue(shows(activity.getString(R.string.overwrite_file)));
        tap(Start.find(activity, "ok_button"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After OK the result is OK but the old content is unchanged: the picker only returns the
        // uri and writes nothing.
        assertEquals("old", new String(Files.readAllBytes(new File(b, "colours.xml").toPath())));
        // The result lists 2 folders, and the first entry is the chosen file's uri.
        String[] folders = shadowOf(activity).getResultIntent().getStringArrayExtra("folders");
        assertEquals(2, folders.length);
        assertEquals("primary:B/colours.xml", DocumentsContract.getDocumentId(Uri.parse(folders[0])));

        // A type 1 picker given those folders opens in B with the name filled in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class).putExtra("type", 1).putExtra("startFolders", folders);
        activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        settle();
        assertEquals("B", activity.currentFolder.getDisplayName());
        assertEquals("colours.xml", activity.nameEditText.getText().toString());
        // A name with no file shows file_not_found, and the picker stays open.
        type(activity, "nothing");
        tap(activity.findViewById(R.id.confirmButton), 0);
        assertTrue(shows(activity.getString(R.string.file_not_found)));
        assertFalse(activity.isFinishing());
        type(activity, "colours");
        tap(activity.findViewById(R.id.confirmButton), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Opening colours returns the same uri that the save returned, and no file is added to B.
        assertEquals(folders[0], shadowOf(activity).getResultIntent().getData().toString());
        assertEquals(1, b.list().length);
    }

    @Test
    public void draggingAfterAHoldSelectsTheItemsInTheSpannedRows() throws Exception {
        // Seven files at three to a row are laid out as a b c / d e f / g.
        for (String name : new String[] {"a.xml", "b.xml", "c.xml", "d.xml", "e.xml", "f.xml", "g.xml"}) folder.newFile(name);
        FileSelectActivity activity = start(folder.getRoot(), 0); // three to a row
        // An 800 ms hold passes 750 ms, so the drag then selects a range instead of moving a file.
        drag(item(activity, "a.xml"), item(activity, "e.xml"), 800);
        List<String> names = new ArrayList<>();
        for (Object item : activity.fileList.selectedItems) names.add(((FileItemView) item).displayName);
        // From a (row 0, column 0) to e (row 1, column 1), the items selected are a, b, d and e. c
        // and f sit in column 2 and are left out.
        assertEquals("[a.xml, b.xml, d.xml, e.xml]", sorted(names.toArray(new String[0])));
        assertTrue(activity.fileList.iconBar.isShown());
    }

    @Test
    public void closingTheWindowWhileADragScrollsTheListStopsTheScrolling() throws Exception {
        folder.newFile("a.xml");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        item(activity, "a.xml").getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The press lands 5 px inside a.xml's top-left corner.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        Thread.sleep(250);
        for (int i = 0; i < 3; i++) { // held less than 750 ms, then out of the item below the list: a drag that scrolls
            // The moves go to the bottom edge of the window, below the list, which makes a drag
            // scroll the list.
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + 5, root.getHeight() - 1, 0));
            Start.idle(20);
        }
        // The private scrollAnimator is read by reflection to check that scrolling has started.
        assertTrue(org.robolectric.util.ReflectionHelpers.<android.animation.TimeAnimator>getField(activity.fileList, "scrollAnimator").isRunning());
        activity.getWindowManager().removeViewImmediate(root); // as the system does when the picker closes or the screen turns
        // The test has no assertion after this. It passes if idling after the window is gone
        // raises nothing.
        Start.idle(200);
    }

    @Test
    public void aBlankOrTakenNameIsRefusedWithAToast() throws Exception {
        folder.newFile("a.xml");
        folder.newFile("b.xml");
        FileSelectActivity activity = start(folder.getRoot(), 0);
        String invalid = activity.getString(R.string.invalid_name);
        // A name of only a space is refused with a toast, and the picker stays open.
        type(activity, " ");
        tap(activity.findViewById(R.id.confirmButton), 0);
        assertTrue(shows(invalid));
        assertFalse(activity.isFinishing());
        // After 2 s the toast has gone.
        Start.idle(2000);
        assertFalse(shows(invalid));

        menu(activity, "a.xml", "action_copy"); // rename
        // An empty rename is refused.
        rename(activity, "");
        assertTrue(shows(invalid));
        Start.idle(2000);
        assertFalse(shows(invalid));
        menu(activity, "a.xml", "action_copy");
        // Renaming to b would give b.xml, which is taken, so it is refused and both files and the
        // row's name stay as they were.
        rename(activity, "b");
        assertTrue(shows(invalid));
        assertEquals("[a.xml, b.xml]", sorted(folder.getRoot().list()));
        assertEquals("a.xml", item(activity, "a.xml").fileItem.getDisplayName());
    }

    @Test
    public void openingANameOfAnotherTypeShowsTheFormatToast() throws Exception {
        folder.newFile("a.txt");
        // A type 1 picker refuses to open a.txt with the format toast.
        FileSelectActivity activity = start(folder.getRoot(), 1);
        tap(item(activity, "a.txt"), 0);
        tap(activity.findViewById(R.id.confirmButton), 0);
        assertTrue(shows(activity.getString(R.string.invalid_file_format)));
        assertFalse(activity.isFinishing());
    }

    /** A tap on a row of the settings drawer (the host draws no frames, so the drawer never slides open). */
    static void row(FileSelectActivity activity, int id) throws InterruptedException {
        View row = activity.findViewById(id);
        // The touch goes to the row's centre through MainActivityTest.touch.
        MainActivityTest.touch(row, row.getWidth() / 2f, row.getHeight() / 2f, 0);
        settle();
    }

    /** Leaves the picker and starts it again as in a new process, from the saved preferences. */
    static FileSelectActivity restart(FileSelectActivity activity, File root) throws InterruptedException {
        // onPause comes first so the settings are saved before the next start reads them.
        activity.onPause();
        // Clearing the instance makes the next start build AppSettings afresh.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.ui.AppSettings.class, "instance", null);
        return start(root, 0);
    }

    static int background(View view) {
        // This expects a ColorDrawable background, and the cast fails for any other kind.
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theLanguageRowShowsThePickerInGermanAndIsReadBackOnTheNextStart() throws Exception {
        FileSelectActivity activity = start(folder.getRoot(), 0);
        TextView sortLabel = activity.findViewById(R.id.sortLabel);
        // Each tap moves to the next language. The loop stops when the sort label reads Nach Name,
        // or after 20 tries.
        for (int i = 0; i < 20 && !sortLabel.getText().toString().equals("Nach Name"); i++) row(activity, R.id.languageItem);
        assertEquals("Nach Name", sortLabel.getText().toString());
        assertEquals("Speichern", activity.confirmButton.getText().toString());
        // The row's title and value are read from private fields by reflection.
        assertEquals("Elemente pro Zeile", org.robolectric.util.ReflectionHelpers.getField(activity.findViewById(R.id.itemsPerRowCount), "title"));
        assertEquals(activity.getString(R.string.german), org.robolectric.util.ReflectionHelpers.getField(activity.findViewById(R.id.languageItem), "valueText"));
        activity = restart(activity, folder.getRoot());
        assertEquals("Nach Name", ((TextView) activity.findViewById(R.id.sortLabel)).getText().toString());
        assertEquals("Speichern", activity.confirmButton.getText().toString());
        org.robolectric.util.ReflectionHelpers.setStaticField(app.ui.AppSettings.class, "instance", null); // English for the next test
    }

    @Test
    public void theDarkThemeRowRecoloursThePickerAfterAskingAndIsReadBackOnTheNextStart() throws Exception {
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // The dark theme row asks first, and OK applies the new colours.
        row(activity, R.id.enableDarkMode);
        tap(Start.find(activity, "ok_button"), 0);
        int dark = activity.getResources().getColor(R.color.darkTheme);
        assertEquals(dark, background(activity.toolbar));
        assertEquals(activity.getResources().getColor(R.color.darkFolderText), activity.sortLabel.getCurrentTextColor());
        activity = restart(activity, folder.getRoot());
        assertEquals(dark, background(activity.toolbar));
        assertEquals(activity.getResources().getColor(R.color.darkFolderText), activity.sortLabel.getCurrentTextColor());
        org.robolectric.util.ReflectionHelpers.setStaticField(app.ui.AppSettings.class, "instance", null); // the light theme for the next test
    }

    @Test
    public void aColourCopiedAtTheThemeRowAndPastedAtTheFolderTextRowColoursTheTextsAndIsReadBack() throws Exception {
        FileSelectActivity activity = start(folder.getRoot(), 0);
        int theme = background(activity.toolbar);
        row(activity, R.id.themeColorItem);
        // The theme colour is copied at the theme row and pasted at the folder text row.
        tap(Start.find(activity, "singleCopyColors"), 0);
        row(activity, R.id.folderTextColorItem);
        tap(Start.find(activity, "singleCopyPaste"), 0);
        assertEquals(theme, activity.sortLabel.getCurrentTextColor());
        assertEquals(theme, activity.confirmButton.getCurrentTextColor());
        // Both text colours are read back after a restart.
        activity = restart(activity, folder.getRoot());
        assertEquals(theme, activity.sortLabel.getCurrentTextColor());
        assertEquals(theme, activity.confirmButton.getCurrentTextColor());
    }

    @Test
    public void theVibrationAndVolumeRowsSetTheClickAndAreReadBackOnTheNextStart() throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(app.ui.AppSettings.class, "instance", null); // volume 7, no vibration
        FileSelectActivity activity = start(folder.getRoot(), 0);
        // Vibration is set to 2 and volume to 5. The tap below vibrates for 20 ms.
        CalculatorActivityTest.number(activity, R.id.css_vibration, 2);
        CalculatorActivityTest.number(activity, R.id.css_volume, 5);
        tap(activity.sortLabel, 0);
        assertEquals(20, shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        activity = restart(activity, folder.getRoot());
        // After the restart the static values and the row's value hold the numbers set above.
        assertEquals(2, app.ui.AppSettings.vibLength);
        assertEquals(5, app.ui.AppSettings.volume);
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.css_vibration), "value"));
    }
}
