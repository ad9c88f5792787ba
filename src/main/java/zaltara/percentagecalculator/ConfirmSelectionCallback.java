/*
 * Result handler for the remove-selected confirmation. When confirmed, it deletes every element of
 * the list it was built with, one by one through the activity.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import dialog.ConfirmDialog;

import java.util.ArrayList;

class ConfirmSelectionCallback implements ConfirmDialog.ResultListener {
    final FileListListener listener;
    final ArrayList items;

    ConfirmSelectionCallback(FileListListener listener, ArrayList items) {
        this.listener=listener;
        this.items=items;
    }

    @Override
    public void onResult(boolean confirmed, int resultCode) {
        if (confirmed) {
            for (Object o : items) {
                // Elements are cast to FileItemView, so the list must hold only FileItemView
                // objects or this throws ClassCastException.
                FileItemView item = (FileItemView) o;
                listener.activity.deleteItem(item);
            }
        }
    }
}
