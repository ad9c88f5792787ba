package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

/**
 * Dismiss action for the remove confirmation that clears the selection it kept.
 */
class ClearSelectionCallback implements Popup.Action {
    final FileListListener listener;

    ClearSelectionCallback(FileListListener l) {
        super();

        listener=l;
    }

    @Override
    public void perform() {
        listener.activity.fileList.clearSelection();
        // Give the name edit field focus
        listener.activity.nameEditText.requestFocus();
    }

}
