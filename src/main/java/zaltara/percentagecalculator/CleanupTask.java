/*
 * Ends a transfer batch: flags the move stopped, closes the progress dialog, and clears the
 * selection only when a source folder was given.
 */
package zaltara.percentagecalculator;

class CleanupTask implements Runnable {
    final FileMoveTask fileMoveTask;
    CleanupTask(FileMoveTask fileMoveTask) {
        this.fileMoveTask = fileMoveTask;
    }

    @Override
    public void run() {
        this.fileMoveTask.activity.moveStopped = true;
        this.fileMoveTask.progressDialog.dismiss();
        if (this.fileMoveTask.sourceParent != null) {
            this.fileMoveTask.activity.selectedEntries.clear();
        }
    }

}
