/*
 * Anchors a confirm dialog at the centre of the view given at construction; the drag move
 * confirmation passes the drop target's thumbnail. A later change of drag target does not move the
 * dialog.
 */
package zaltara.percentagecalculator;

import android.view.View;

import UtilitiesPackage.Popup;

import dialog.ConfirmDialog;

class PositionViewPopup implements Popup.PositionListener {
    final FileListListener listener;
    final View view;
    final ConfirmDialog confirm;

    PositionViewPopup(FileListListener listener, View view, ConfirmDialog confirm) {
        super();

        this.listener=listener;
        this.view=view;
        this.confirm=confirm;
    }

    @Override
    public void onUpdatePosition() {
        int[] xy1=new int[2];
        view.getLocationInWindow(xy1);
        final float buttonX1 = xy1[0] + view.getWidth() * 0.5f;
        final float buttonY1 = xy1[1] + view.getHeight() * 0.5f;
        confirm.setAnchorX(buttonX1);
        confirm.setAnchorY(buttonY1);
    }
}
