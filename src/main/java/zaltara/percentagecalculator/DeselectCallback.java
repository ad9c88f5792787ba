/*
 * Dismiss handler for the drag-and-drop move confirmation: it undoes the drag's visual marks and
 * then gives focus back to the name field.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import UtilitiesPackage.Popup;

class DeselectCallback implements Popup.DismissListener {
    final FileListListener listener;
    final FileItemView item;

    DeselectCallback(FileListListener listener, FileItemView item) {
        super();

        this.listener=listener;
        this.item=item;
    }

    @Override
    public void onDismiss() {
        FileItemView target = listener.activity.fileList.dragTarget;
        if (target != null) {
            target.setMySelected(false);
            listener.activity.fileList.dragTarget = null;
        }
        // A multi-item selection is cleared as a whole. Otherwise only the dragged item was
        // marked, so only it is unmarked.
        if (!listener.activity.fileList.selectedItems.isEmpty()) {
            listener.activity.fileList.clearSelection();
        }
        else {
            item.setMySelected(false);
        }
        listener.activity.nameEditText.requestFocus();
    }
}
