/*
 * Position listener that anchors an item's action menu at the centre of the item's thumbnail in
 * window coordinates. It recomputes the anchor on each onUpdatePosition call.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import UtilitiesPackage.Popup;

import dialog.ActionMenuDialog;

class PositionItemMenu implements Popup.PositionListener {
    final FileListListener listener;
    final FileItemView item;
    final ActionMenuDialog menu;

    PositionItemMenu(FileListListener listener, FileItemView item, ActionMenuDialog menu) {
        super();

        this.listener=listener;
        this.item=item;
        this.menu=menu;
    }

    @Override
    public void onUpdatePosition() {
        int[] xy = new int[2];
        item.thumbnailView.getLocationInWindow(xy);
        // Centre is window position plus half the size: x 40 with width 96 gives 88.
        final float menuX = xy[0] + item.thumbnailView.getWidth() * 0.5f;
        final float menuY = xy[1] + item.thumbnailView.getHeight() * 0.5f;
        menu.setAnchorX(menuX);
        menu.setAnchorY(menuY);
    }
}
