/*
 * Keeps the remove-selection confirm dialog anchored at the centre of the toolbar icon that opened
 * it. The icon's window position is read afresh on every onUpdatePosition call.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

import app.ui.IconView;

import dialog.ConfirmDialog;

class PositionItemPopup implements Popup.PositionListener {
    final FileListListener listener;
    final IconView icon;
    final ConfirmDialog confirm;

    PositionItemPopup(FileListListener listener, IconView icon, ConfirmDialog confirm) {
        super();

        this.listener=listener;
        this.icon=icon;
        this.confirm=confirm;
    }

    @Override
    public void onUpdatePosition() {
        int[] xy1=new int[2];
        icon.getLocationInWindow(xy1);
        // For an icon at (300, 0) sized 48x48 the anchor is (324, 24).
        final float buttonX1 = xy1[0] + icon.getWidth() * 0.5f;
        final float buttonY1 = xy1[1] + icon.getHeight() * 0.5f;
        confirm.setAnchorX(buttonX1);
        confirm.setAnchorY(buttonY1);
    }
}
