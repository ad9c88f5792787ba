/*
 * Routes the file list's events to FileSelectActivity. A click opens a folder or puts a file's
 * name in the name field, and a long-click opens a per-item action menu. Toolbar icons act on the
 * current selection, and a drag end asks for confirmation before moving. Handlers read and write
 * activity state directly (selectedEntries, pendingFolder, clearSelectionAfterAction, the list's
 * selection), so copy, clone and drag set up what a later paste consumes. Each popup's outcome is
 * handled by a small callback object holding this listener, and position listeners keep each popup
 * anchored to the view it came from.
 */
package zaltara.percentagecalculator;

import BrareRo.FileItemView;
import BrareRo.FileList;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.document.DocumentEntry;
import app.ui.IconView;
import app.ui.ToastView;
import util.FeedbackUtils;

import dialog.ActionMenuDialog;
import dialog.ConfirmDialog;

import java.util.ArrayList;

/**
 * Receives file-list events for FileSelectActivity. Every handler does nothing while
 * activity.interactive is false.
 */
class FileListListener implements FileList.FileListListener {
    final FileSelectActivity activity;

    FileListListener(FileSelectActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public boolean isDragEnabled() {
        // Dragging is reported as enabled with no condition.
        return true;
    }

    @Override
    public void onItemClick(DocumentEntry clickedEntry, FileItemView clickedItem) {
        if (activity.interactive) {
            FeedbackUtils.playClick();
            if (clickedItem.directory) {
                // The folder is opened 150 ms later by OpenFolderRunnable, posted on the item
                // view, rather than inside the click handler.
                clickedItem.postDelayed(new OpenFolderRunnable(this, clickedItem, clickedEntry), 150);
            }
            else {
                // Put the name of the clicked file into the name field
                String itemName=clickedItem.displayName;
                // A file with no display name leaves the name field unchanged.
                if (itemName!=null) {
                    activity.nameEditText.setText(itemName);
                    // Puts the cursor after the last character; for "notes.txt" the selection
                    // index is 9.
                    activity.nameEditText.setSelection(itemName.length());
                    activity.nameEditText.requestFocus();
                    activity.nameEditText.showKeyboard();
                }
            }
        }
    }

    @Override
    public void onItemLongClick(DocumentEntry longClickEntry, FileItemView longClickItem) {
        if (activity.interactive) {
            // Show item menu
            int justOneItem = activity.selectedEntries.size() == 0 ? 1 : 0;
            int menuTitle = longClickItem.directory ? R.string.folder_menu_title : R.string.file_menu_title;
            ActionMenuDialog imd = new ActionMenuDialog(activity, menuTitle, longClickItem.directory, justOneItem != 0);
            imd.setListener(new ItemMenuListener(this, imd, longClickItem, longClickEntry));
            imd.setCancelable(true);
            imd.setAnimated(true);

            // Anchors the menu at the thumbnail's centre in window coordinates: a thumbnail at
            // (40, 200) sized 96x96 gives an anchor of (88, 248).
            int[] xy = new int[2];
            longClickItem.thumbnailView.getLocationInWindow(xy);
            final float menuX = xy[0] + longClickItem.thumbnailView.getWidth() * 0.5f;
            final float menuY = xy[1] + longClickItem.thumbnailView.getHeight() * 0.5f;
            imd.setAnchorX(menuX);
            imd.setAnchorY(menuY);
            // The position listener recomputes this same anchor on request. The dismiss listener
            // gives focus back to the name field; remove and rename detach it.
            imd.setPositionListener(new PositionItemMenu(this, longClickItem, imd));
            imd.setDismissListener(new FocusNameFieldAction(this));
            imd.show();
        }
    }

    @Override
    public ArrayList getIcons() {
        // The third IconView argument is the type code that onIconClick switches on: 0 remove, 2
        // select all, 3 copy, 4 clone, 6 share.
        ArrayList iconList = new ArrayList();

        // Remove from list
        iconList.add(new IconView(activity, R.drawable.ic_delete, 0));

        // Select all
        iconList.add(new IconView(activity, R.drawable.ic_select_all, 2));

        // Copy
        IconView copyIV = new IconView(activity, R.drawable.ic_copy, 3);
        copyIV.setPaddingMult(1.05f);
        iconList.add(copyIV);

        // Clone
        IconView cloneIV = new IconView(activity, R.drawable.ic_cut, 4);
        cloneIV.setPaddingMult(1.25f);
        iconList.add(cloneIV);

        // Send/share
        final IconView shareIV = new IconView(activity, R.drawable.ic_share, 6);
        shareIV.setPaddingMult(1.05f);
        iconList.add(shareIV);

        return iconList;
    }

    @Override
    public void onIconClick(ArrayList params, IconView clickedIcon) {
        if (activity.interactive) {
            // By default the selection is cleared after the action. Remove turns this off and
            // leaves clearing to its dialog's ClearSelectionCallback, and select all turns it off
            // so its new selection survives.
            activity.clearSelectionAfterAction=true;
            switch (clickedIcon.getType()) {
                case 0:
                    // Remove from list
                    activity.clearSelectionAfterAction = false;
                    ConfirmDialog cd=new ConfirmDialog(activity, R.string.delete_selected_question, 0);
                    // The callback gets the params list itself and deletes its elements if the
                    // user confirms.
                    cd.setListener(new ConfirmSelectionCallback(this, params));
                    cd.setDismissListener(new ClearSelectionCallback(this));
                    cd.setDeferResult(true);
                    cd.setCancelable(true);
                    cd.setAnimated(true);
                    int[] xy1=new int[2];
                    clickedIcon.getLocationInWindow(xy1);
                    final float buttonX1 = xy1[0] + clickedIcon.getWidth() * 0.5f;
                    final float buttonY1 = xy1[1] + clickedIcon.getHeight() * 0.5f;
                    cd.refreshLayout();
                    cd.setAnchorX(buttonX1);
                    cd.setAnchorY(buttonY1);
                    cd.setPositionListener(new PositionItemPopup(this, clickedIcon, cd));
                    cd.show();
                    break;
                case 6:
                    // Send/share
                    ArrayList itemList = new ArrayList();
                    String contentMimeTypes = null;
                    for (Object o : params) {
                        FileItemView clickedItem = (FileItemView) o;
                        DocumentEntry entry = clickedItem.fileItem;
                        String mimeType = activity.collectMimeTypes(entry, itemList);
                        if (contentMimeTypes != null) {
                            if (!contentMimeTypes.equals(mimeType)) {
                                contentMimeTypes = "*/*";
                            }
                            continue;
                        }
                        contentMimeTypes = mimeType;
                    }

                    if (itemList.size() == 0) {
                        ToastView tv = new ToastView(activity, R.string.share_nothing);
                        tv.show();
                    }
                    else if (itemList.size() >= 1000 || contentMimeTypes == null) {
                        ToastView tv = new ToastView(activity, R.string.share_not_possible);
                        tv.show();
                    }
                    else {
                        // Share/send
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, itemList);
                        shareIntent.setType(contentMimeTypes);
                        activity.startActivity(Intent.createChooser(shareIntent, "send"));
                    }
                    break;
                case 3:
                    // Copy
                    activity.updateCutMarks(false);
                    activity.selectedEntries.clear();
                    for (Object o : params) activity.selectedEntries.add(((FileItemView) o).fileItem);
                    activity.pendingFolder = null;
                    activity.setPasteEnabled(true);
                    break;
                case 4:
                    // Clone
                    activity.updateCutMarks(false);
                    activity.selectedEntries.clear();
                    for (Object o : params) activity.selectedEntries.add(((FileItemView) o).fileItem);
                    activity.pendingFolder = activity.currentFolder;
                    activity.updateCutMarks(true);
                    activity.setPasteEnabled(true);
                    break;
                case 2:
                    // Select all
                    activity.clearSelectionAfterAction = false;
                    activity.fileList.selectAll();
                    break;
            }
            // The selection is cleared after copy, clone, share and any unlisted icon type, but
            // kept after remove and select all.
            if (activity.clearSelectionAfterAction) {
                activity.fileList.clearSelection();
            }
        }
    }

    @Override
    public void onItemDragEnd(FileItemView draggedItem, float dropX, float dropY) {
        if (activity.interactive) {
            // Is there a drag target?
            if (activity.fileList.dragTarget != null) {
                // A non-empty rubberBandItems picks the plural title. Otherwise the title depends
                // on whether the dragged item is a folder.
                boolean draggingMultiple = !activity.fileList.rubberBandItems.isEmpty();

                // Confirm the drop
                int titleID;
                if (draggingMultiple) {
                    titleID = R.string.move_items_question;
                } else {
                    titleID = draggedItem.directory ? R.string.move_folder_question : R.string.move_file_question;
                }
                final ConfirmDialog cd = new ConfirmDialog(activity, titleID, 0);
                // On confirm, ReplaceSelectionCallback pastes into the drop target.
                // DeselectCallback clears the drag target's highlight and the selection when the
                // dialog closes.
                cd.setListener(new ReplaceSelectionCallback(this, draggedItem));
                cd.setDismissListener(new DeselectCallback(this, draggedItem));
                cd.setDeferResult(true);
                cd.setCancelable(true);
                cd.setAnimated(true);

                // The dialog is anchored at the drop target's thumbnail, not at the dragged item.
                View target = activity.fileList.dragTarget.thumbnailView;
                int[] xy1 = new int[2];
                target.getLocationInWindow(xy1);
                final float buttonX1 = xy1[0] + target.getWidth() * 0.5f;
                final float buttonY1 = xy1[1] + target.getHeight() * 0.5f;
                cd.refreshLayout();
                cd.setAnchorX(buttonX1);
                cd.setAnchorY(buttonY1);
                cd.setPositionListener(new PositionViewPopup(this, target, cd));
                cd.show();

            } else if (draggedItem != null && activity.fileList.selectedItems.isEmpty()) {
                draggedItem.setMySelected(false);
            }
        }
    }

    @Override
    public FrameLayout.LayoutParams getIconBarParams(int[] xy) {
        // xy is an out parameter that receives the toolbar's window position. The bar gets
        // the toolbar's size.
        activity.toolbar.getLocationInWindow(xy);
        return new FrameLayout.LayoutParams(activity.toolbar.getWidth(), activity.toolbar.getHeight());
    }
}
