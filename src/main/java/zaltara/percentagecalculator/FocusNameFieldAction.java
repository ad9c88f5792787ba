package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

/**
 * Dismiss action for the item menu that returns focus to the name field.
 */
class FocusNameFieldAction implements Popup.Action {
    final FileListListener listener;

    FocusNameFieldAction(FileListListener l) {
        super();

        listener=l;
    }

    @Override
    public void perform() {
        listener.activity.nameEditText.requestFocus();
    }
}
