/*
 * Dismiss handler for the item menu's remove confirmation. It runs on any outcome and gives focus
 * back to the name field once the dialog closes.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

class FocusAfterDismiss implements Popup.DismissListener {
    final ItemMenuListener menuListener;

    FocusAfterDismiss(ItemMenuListener menuListener) {
        super();

        this.menuListener=menuListener;
    }

    @Override
    public void onDismiss() {
        // Give the name edit field focus
        menuListener.listener.activity.nameEditText.requestFocus();
    }
}
