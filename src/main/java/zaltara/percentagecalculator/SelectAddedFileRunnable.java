package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import android.net.Uri;

import app.document.DocumentEntry;

import java.util.ArrayList;

/**
 * Adds a newly written file to the list, but only while the target folder is the one shown.
 */
class SelectAddedFileRunnable implements Runnable {
    final FileMoveTask task;
    final Uri uri;

    SelectAddedFileRunnable(FileMoveTask task, Uri uri) {
        this.task=task;
        this.uri=uri;
    }

    @Override
    public void run() {
        // Are we showing the target folder?
        if (task.targetFolder.getUri().equals(task.activity.currentFolder.getUri())) {
            // Find the new file and add it to the list
            ArrayList children=task.activity.currentFolder.listChildren();
            for (int i = 0; i < children.size(); i++) {
                // Only the last path segment is compared, and the first matching child wins. If
                // nothing matches, nothing is added.
                String foundUri=((DocumentEntry) children.get(i)).getUri().getLastPathSegment();
                if (foundUri.equals(uri.getLastPathSegment()))
                {
                    // Each added file also counts toward the task's size total.
                    task.progressDialog.updateProgress(((DocumentEntry) children.get(i)).getSize());
                    FileItemView fileItemView=new FileItemView(task.activity, (DocumentEntry) children.get(i));
                    task.activity.itemViews.add(fileItemView);
                    task.activity.fileList.addItem(fileItemView);
                    task.activity.refreshList();
                    return;
                }
            }
        }
    }
}
