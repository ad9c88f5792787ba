/*
 * Moves or copies selected document entries into a target folder in a background runnable while
 * driving a progress dialog. A first pass totals folders, files and bytes to set up the dialog. A
 * second pass moves each entry directly when source and target share a storage root on API 24 and
 * up, and otherwise calls the activity's copyEntry. UI work is posted back to the activity, and
 * CleanupTask closes the batch.
 */
package zaltara.percentagecalculator;

import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.document.DocumentEntry;
import dialog.ProgressDialog;

import java.util.ArrayList;

class FileMoveTask implements Runnable {
    final FileSelectActivity activity;
    final ArrayList entries;
    final ProgressDialog progressDialog;
    final int titleResId;
    final DocumentEntry targetFolder;
    /**
     * May be null; then the same-folder check passes, the direct move is never tried and
     * CleanupTask keeps the selection.
     */
    final DocumentEntry sourceParent;
    FileMoveTask(FileSelectActivity activity, ArrayList entries, ProgressDialog progressDialog, int titleResId, DocumentEntry targetFolder, DocumentEntry sourceParent) {
        this.activity = activity;
        this.entries = entries;
        this.progressDialog = progressDialog;
        this.titleResId = titleResId;
        this.targetFolder = targetFolder;
        this.sourceParent = sourceParent;
    }

    @Override
    public void run() {
        // [0] = folders, [1] = files, [2] = total size
        Long[] stats = new Long[3];
        Long zero = 0L;
        stats[0] = zero;
        stats[1] = zero;
        stats[2] = zero;

        // The first pass only counts: a file adds one file and its size, and a folder adds one
        // folder and passes the same array on.
        for(int i = 0; i < this.entries.size(); ++i) {
            DocumentEntry entry = (DocumentEntry)this.entries.get(i);
            if (entry.isFile()) {
                stats[1] += 1L;
                stats[2] += entry.getSize();
            } else {
                stats[0] += 1L;
                entry.accumulateStats(stats);
            }
        }

        progressDialog.setTitleResId(titleResId);
        progressDialog.setFileCount(stats[1]);
        progressDialog.setFolderCount(stats[0]);
        progressDialog.setFileName(targetFolder.getDisplayName());
        progressDialog.setProgressTotal(stats[2]);
        // A cancel during counting returns before any transfer, so CleanupTask is not posted in
        // that case.
        if (activity.cancelled) {
            return;
        }

        for (int i = 0; i < entries.size(); ++i) {
            // A cancel stops before the next entry, so no later entry is created empty.
            if (activity.cancelled) break;
            DocumentEntry entry = (DocumentEntry) entries.get(i);
            int targetCheck;
            // A commonPrefixLevel result below 2 rejects this folder; the toast reports it and the
            // entry is skipped.
            if (entry.isDirectory() && (targetCheck = this.activity.commonPrefixLevel(targetFolder.getUri(), entry.getUri())) < 2) {
                activity.runOnUiThread(new ShowToastRunnable(this, targetCheck));
            } else if (entry.exists() && (sourceParent == null || !targetFolder.getUri().equals(sourceParent.getUri()))) {
                // Reached only for existing entries, and only when the target is not the source
                // folder or no source folder was given.
                DocumentEntry targetEntry;
                boolean moved = false;
                // DocumentsContract.moveDocument exists only from API 24, so older devices always
                // copy.
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        // Same storage root: move directly, otherwise fall back to copying
                        if (sourceParent != null && sourceParent.getUri().getLastPathSegment().split(":")[0].equals(targetFolder.getUri().getLastPathSegment().split(":")[0])) {
                            progressDialog.setMessage(entry.getDisplayName());
                            Uri targetUri = DocumentsContract.moveDocument(activity.getContentResolver(), entry.getUri(), sourceParent.getUri(), targetFolder.getUri());
                            targetEntry = DocumentEntry.open(targetFolder, activity, targetUri);
                            // A null entry skips the progress update and the reload, and the new
                            // URI is selected after 100 ms instead.
                            if (targetEntry == null) {
                                activity.fileList.postDelayed(new SelectAddedFileRunnable(this, targetUri), 100L);
                                continue;
                            }

                            progressDialog.updateProgress(targetEntry.getSize());
                            moved = true;
                        } else {
                            // The third argument is true when the target is the folder currently
                            // shown.
                            targetEntry = this.activity.copyEntry(targetFolder, entry, targetFolder.getUri().equals(activity.currentFolder.getUri()), progressDialog);
                        }
                    } catch (Exception e) {
                        // Any failure of the direct move falls back to copying the same entry.
                        targetEntry = this.activity.copyEntry(targetFolder, entry, targetFolder.getUri().equals(activity.currentFolder.getUri()), progressDialog);
                    }
                } else {
                    targetEntry = this.activity.copyEntry(targetFolder, entry, targetFolder.getUri().equals(activity.currentFolder.getUri()), progressDialog);
                }

                // The moved flag tells the posted runnable whether this entry was moved or copied
                // before the cancel.
                if (activity.cancelled && targetEntry != null) {
                    activity.fileList.postDelayed(new MoveDocumentRunnable(this, moved, targetEntry), 100L);
                }

                activity.runOnUiThread(new ReloadFolderRunnable(this, targetEntry, entry, moved));
            }
        }

        // Runs after the loop either finishes or breaks on cancel.
        activity.runOnUiThread(new CleanupTask(this));
    }

}
