/*
 * Reports a changed entry to the activity through onEntryChanged, with this object's folder, entry
 * and refresh flag plus the move task's source parent and target folder.
 */
package zaltara.percentagecalculator;

import app.document.DocumentEntry;

class ReloadFolderRunnable implements Runnable {
    final FileMoveTask task;
    final DocumentEntry folder;
    final DocumentEntry entry;
    final boolean refresh;

    ReloadFolderRunnable(FileMoveTask task, DocumentEntry folder, DocumentEntry entry, boolean refresh) {
        this.task=task;
        this.folder=folder;
        this.entry=entry;
        this.refresh=refresh;
    }

    @Override
    public void run() {
        // Argument order: folder, entry, then source before target.
        task.activity.onEntryChanged(folder, entry, task.sourceParent, task.targetFolder, refresh);
    }
}
