/*
 * Dismiss handler set on the item action menu, so closing the menu puts focus on the name field.
 * The remove and rename actions detach it first.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

class FocusNameFieldAction implements Popup.DismissListener {
    final FileListListener listener;

    FocusNameFieldAction(FileListListener listener) {
        super();

        this.listener=listener;
    }

    @Override
    public void onDismiss() {
        listener.activity.nameEditText.requestFocus();
    }
}
