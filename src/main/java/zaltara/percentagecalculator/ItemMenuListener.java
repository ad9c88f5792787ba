/*
 * Carries out the action picked in one item's long-press menu, for the entry and view it was built
 * with. Button IDs map to paste into the item, clone, copy, remove with confirmation, rename,
 * select all, share and an info dialog; other IDs do nothing. Clone and copy set the same activity
 * fields as the matching toolbar icons. Remove, share-folder and info open further popups or
 * toasts; the remove confirmation and info dialog are anchored at the item's thumbnail.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;

import android.content.Intent;

import app.document.DocumentEntry;
import app.ui.ToastView;

import dialog.ActionMenuDialog;
import dialog.ConfirmDialog;
import dialog.FileInfoDialog;

import java.util.ArrayList;

class ItemMenuListener implements ActionMenuDialog.ActionListener {
    final FileListListener listener;
    /**
     * The menu this listener serves. Remove and rename clear its dismiss listener.
     */
    final ActionMenuDialog menu;
    final FileItemView item;
    final DocumentEntry entry;

    ItemMenuListener(FileListListener listener, ActionMenuDialog menu, FileItemView item, DocumentEntry entry) {
        super();

        this.listener=listener;
        this.menu=menu;
        this.item=item;
        this.entry=entry;
    }

    @Override
    public void onAction(int buttonID) {
        switch (buttonID) {
            case 6:
                // Paste into this item
                listener.activity.handlePaste(listener.activity.selectedEntries, listener.activity.pendingFolder, entry);
                break;
            case 5:
                // Clone item
                listener.activity.updateCutMarks(false);
                listener.activity.selectedEntries.clear();
                listener.activity.selectedEntries.add(entry);
                listener.activity.pendingFolder = listener.activity.currentFolder;
                listener.activity.updateCutMarks(true);
                listener.activity.setPasteEnabled(true);
                break;
            case 4:
                // Copy item
                listener.activity.updateCutMarks(false);
                listener.activity.selectedEntries.clear();
                listener.activity.selectedEntries.add(entry);
                listener.activity.pendingFolder = null;
                listener.activity.setPasteEnabled(true);
                break;
            case 0:
                // Remove item
                menu.setDismissListener(null);
                int[] xy1 = new int[2];

                // Show remove confirm dialog
                int titleID = item.directory ? R.string.delete_folder_question : R.string.delete_file_question;
                final ConfirmDialog rcd = new ConfirmDialog(listener.activity, titleID, 0);
                rcd.setListener(new ConfirmRemoveCallback(this));
                rcd.setCancelable(true);
                rcd.setAnimated(true);
                item.thumbnailView.getLocationInWindow(xy1);
                // Anchor at the thumbnail centre: for a thumbnail at (40, 200) sized 96x96 it is
                // (88, 248).
                final float rX = xy1[0] + item.thumbnailView.getWidth() * 0.5f;
                final float rY = xy1[1] + item.thumbnailView.getHeight() * 0.5f;
                rcd.refreshLayout();
                rcd.setAnchorX(rX);
                rcd.setAnchorY(rY);
                rcd.setPositionListener(new PositionMenuPopup(this, rcd));
                rcd.setDeferResult(true);
                rcd.setDismissListener(new FocusAfterDismiss(this));
                rcd.show();
                break;
            case 2:
                // Rename item
                menu.setDismissListener(null);
                listener.activity.beginRename(item);
                break;
            case 3:
                // Selects every list item. The menu's dismiss listener is left in place, so focus
                // still returns to the name field.
                listener.activity.fileList.selectAll();
                break;
            case 10:
                // A folder shares every URI that collectMimeTypes gathers, with the same empty and
                // 1000-item limits as the share icon. A single file is sent alone with its own
                // MIME type.
                if (item.directory) {
                    // Send/share all files in folder
                    ArrayList itemList = new ArrayList();
                    // The folder's own entry (item.fileItem) is passed, and itemList collects what
                    // is to be sent.
                    String contentMimeTypes = listener.activity.collectMimeTypes(item.fileItem, itemList);

                    if (itemList.size() == 0) {
                        ToastView tv = new ToastView(listener.activity, R.string.share_nothing);
                        tv.show();
                    }
                    else if (itemList.size() >= 1000 || contentMimeTypes == null) {
                        ToastView tv = new ToastView(listener.activity, R.string.share_not_possible);
                        tv.show();
                    }
                    else {
                        // Share/send
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, itemList);
                        shareIntent.setType(contentMimeTypes);
                        listener.activity.startActivity(Intent.createChooser(shareIntent, "send"));
                    }
                }
                else {
                    // Send/share this file
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, entry.getUri());
                    shareIntent.setType(entry.getMimeType());
                    listener.activity.startActivity(Intent.createChooser(shareIntent, "send"));
                }
                break;
            case 8:
                // The info dialog is anchored at the thumbnail centre like the menu, and
                // PositionShareMenu keeps it there.
                FileInfoDialog infoDialog = new FileInfoDialog(listener.activity, entry);
                infoDialog.setCancelable(true);
                infoDialog.setAnimated(true);
                int[] xy = new int[2];
                item.thumbnailView.getLocationInWindow(xy);
                final float menuX = xy[0] + item.thumbnailView.getWidth() * 0.5f;
                final float menuY = xy[1] + item.thumbnailView.getHeight() * 0.5f;
                infoDialog.setAnchorX(menuX);
                infoDialog.setAnchorY(menuY);
                infoDialog.setPositionListener(new PositionShareMenu(this, infoDialog));
                infoDialog.show();
                break;
        }
    }

}
