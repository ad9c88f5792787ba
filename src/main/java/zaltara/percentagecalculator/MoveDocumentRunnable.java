package zaltara.percentagecalculator;

import android.os.Build;
import android.provider.DocumentsContract;

import app.document.DocumentEntry;

/**
 * Moves one document out of the source folder into the target folder.
 */
class MoveDocumentRunnable implements Runnable {
    final FileMoveTask task;
    final boolean allowed;
    final DocumentEntry entry;

    MoveDocumentRunnable(FileMoveTask task, boolean allowed, DocumentEntry entry) {
        this.task=task;
        this.allowed=allowed;
        this.entry=entry;
    }

    @Override
    public void run() {
        if (allowed) {
            // DocumentsContract.moveDocument exists only from API 24, so on older versions nothing
            // is moved.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    // A provider that keeps the id across a move hands back the entry's own
                    // URI, which then names the moved document: that one stays.
                    if (!entry.getUri().equals(DocumentsContract.moveDocument(task.activity.getContentResolver(), entry.getUri(), task.sourceParent.getUri(), task.targetFolder.getUri())))
                        entry.delete();
                } catch (Exception e) {
                    // Keep file if move was not successful
                }
            }
        }
    }
}
