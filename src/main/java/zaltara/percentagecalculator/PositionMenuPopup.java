/*
 * Keeps the one-item remove confirmation anchored at the centre of the menu item's thumbnail. It
 * reaches that view through the ItemMenuListener and reads its window position again on each
 * update.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

import dialog.ConfirmDialog;

class PositionMenuPopup implements Popup.PositionListener {
    final ItemMenuListener menuListener;
    final ConfirmDialog confirm;

    PositionMenuPopup(ItemMenuListener menuListener, ConfirmDialog confirm) {
        super();

        this.menuListener=menuListener;
        this.confirm=confirm;
    }

    @Override
    public void onUpdatePosition() {
        int[] xy1=new int[2];
        menuListener.item.thumbnailView.getLocationInWindow(xy1);
        final float buttonX1 = xy1[0] + menuListener.item.thumbnailView.getWidth() * 0.5f;
        final float buttonY1 = xy1[1] + menuListener.item.thumbnailView.getHeight() * 0.5f;
        confirm.setAnchorX(buttonX1);
        confirm.setAnchorY(buttonY1);
    }
}
