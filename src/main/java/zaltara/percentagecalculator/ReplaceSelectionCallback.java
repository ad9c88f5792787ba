/*
 * Result handler for the drag-and-drop move confirmation. On confirm it rebuilds selectedEntries
 * from the list's selected items, or from the dragged item alone when none are selected. It then
 * pastes them from the current folder into the drop target.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import dialog.ConfirmDialog;

class ReplaceSelectionCallback implements ConfirmDialog.ResultListener {
    final FileListListener listener;
    final FileItemView item;

    ReplaceSelectionCallback(FileListListener listener, FileItemView item) {
        super();

        this.listener=listener;
        this.item=item;
    }

    @Override
    public void onResult(boolean result, int choice) {
        if (result) {
            listener.activity.selectedEntries.clear();
            // Selected items take priority: when any exist, the dragged item counts only if it is
            // among them.
            if (listener.activity.fileList.selectedItems.size() > 0) {
                // Dragging multiple items
                for (Object selItem : listener.activity.fileList.selectedItems) {
                    listener.activity.selectedEntries.add(((FileItemView) selItem).fileItem);
                }
            } else {
                // Dragging just one item
                listener.activity.selectedEntries.add(item.fileItem);
            }
            // pendingFolder is set to the current folder, as the clone action does, and the same
            // folder is passed to handlePaste as the source.
            listener.activity.pendingFolder = listener.activity.currentFolder;
            // fileList.dragTarget must still be non-null when this runs, or reading its fileItem
            // fails.
            listener.activity.handlePaste(listener.activity.selectedEntries, listener.activity.currentFolder, listener.activity.fileList.dragTarget.fileItem);
        }
    }
}
