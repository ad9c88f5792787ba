/*
 * Dismiss handler for the remove-selection confirm dialog: once the popup closes, it clears the
 * file list's selection and gives focus back to the name field.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

class ClearSelectionCallback implements Popup.DismissListener {
    final FileListListener listener;

    ClearSelectionCallback(FileListListener listener) {
        super();

        this.listener=listener;
    }

    @Override
    public void onDismiss() {
        listener.activity.fileList.clearSelection();
        // Give the name edit field focus
        listener.activity.nameEditText.requestFocus();
    }

}
