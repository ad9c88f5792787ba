/*
 * Opens a folder after its delayed click. The current folder is pushed on folderStack and the up
 * button shown. Then "/" plus the item's base name is appended as a crumb, and the entry becomes
 * the current folder and is reloaded.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import app.document.DocumentEntry;

class OpenFolderRunnable implements Runnable {
    final FileListListener listener;
    final FileItemView item;
    final DocumentEntry entry;

    OpenFolderRunnable(FileListListener listener, FileItemView item, DocumentEntry entry) {
        this.listener=listener;
        this.item=item;
        this.entry=entry;
    }

    @Override
    public void run() {
        // Add parent folder to backwards stack
        listener.activity.folderStack.push(listener.activity.currentFolder);
        listener.activity.setUpButtonVisible(true);
        // Extend the shown path and open the folder
        listener.activity.addCrumb("/" + item.baseName);
        listener.activity.currentFolder = entry;
        listener.activity.reloadFolder();
    }
}
