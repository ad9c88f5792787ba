package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.KeyEvent;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSelectActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Waits for the listing thread and the posts that follow it. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Start.idle(100);
        }
    }

    @Test
    public void savesANewFileInTheChosenFolder() throws Exception {
        folder.newFile("a.xml");
        folder.newFolder("B");
        Start.useFolder(folder.getRoot());
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class).putExtra("type", 0).putExtra("xmlFileType", 0);
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        settle();
        assertEquals(2, activity.itemViews.size());

        Start.touch(activity.findViewById(R.id.nameEditText), 0);
        Start.idle(100);
        for (char c : "colours".toCharArray()) Start.key(activity, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)));
        Start.touch(activity.findViewById(R.id.confirmButton), 0);
        settle();

        assertTrue(new File(folder.getRoot(), "colours.xml").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri data = shadowOf(activity).getResultIntent().getData();
        assertEquals("primary:colours.xml", DocumentsContract.getDocumentId(data));
    }
}
