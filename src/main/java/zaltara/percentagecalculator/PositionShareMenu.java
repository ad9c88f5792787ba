/*
 * Keeps the file info dialog opened from the item menu anchored at the centre of that item's
 * thumbnail. On each onUpdatePosition call it recomputes the anchor from the thumbnail's window
 * position.
 */
package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;

import dialog.FileInfoDialog;

class PositionShareMenu implements Popup.PositionListener {
    final ItemMenuListener menuListener;
    final FileInfoDialog info;

    PositionShareMenu(ItemMenuListener menuListener, FileInfoDialog info) {
        super();

        this.menuListener=menuListener;
        this.info=info;
    }

    @Override
    public void onUpdatePosition() {
        int[] xy=new int[2];
        menuListener.item.thumbnailView.getLocationInWindow(xy);
        final float menuX = xy[0] + menuListener.item.thumbnailView.getWidth() * 0.5f;
        final float menuY = xy[1] + menuListener.item.thumbnailView.getHeight() * 0.5f;
        info.setAnchorX(menuX);
        info.setAnchorY(menuY);
    }
}
