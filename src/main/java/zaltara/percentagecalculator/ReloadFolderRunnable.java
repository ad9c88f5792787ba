package zaltara.percentagecalculator;

import app.document.DocumentEntry;

/**
 * Hands the move result to the activity.
 */
class ReloadFolderRunnable implements Runnable {
    final FileMoveTask task;
    final DocumentEntry folder;
    final DocumentEntry entry;
    final boolean refresh;

    ReloadFolderRunnable(FileMoveTask fmt, DocumentEntry f, DocumentEntry de, boolean r) {
        task=fmt;
        folder=f;
        entry=de;
        refresh=r;
    }

    @Override
    public void run() {
        // Argument order: folder, entry, then source before target.
        task.activity.onEntryChanged(folder, entry, task.sourceParent, task.targetFolder, refresh);
    }
}
