/*
 * Result handler for the one-item remove confirmation opened from the item menu. On confirm it
 * deletes that menu's item through the activity. A refusal does nothing, and buttonIndex is
 * ignored.
 */
package zaltara.percentagecalculator;

import dialog.ConfirmDialog;

class ConfirmRemoveCallback implements ConfirmDialog.ResultListener {
    final ItemMenuListener menuListener;

    ConfirmRemoveCallback(ItemMenuListener menuListener) {
        super();

        this.menuListener=menuListener;
    }

    @Override
    public void onResult(boolean confirmed, int buttonIndex) {
        if (confirmed) {
            // Remove this item
            menuListener.listener.activity.deleteItem(menuListener.item);
        }
    }
}
