/*
 * Shows a toast with display time 4000 for a rejected move. Mode 0 gives the invalid-path message,
 * and any other mode the move-into-itself message.
 */
package zaltara.percentagecalculator;

import app.ui.ToastView;

class ShowToastRunnable implements Runnable {
    final FileMoveTask task;
    final int mode;

    ShowToastRunnable(FileMoveTask task, int mode) {
        this.task=task;
        this.mode=mode;
    }

    @Override
    public void run() {
        int toastText = (mode == 0) ? R.string.move_invalid_path : R.string.move_into_itself;
        ToastView tv = new ToastView(task.activity, toastText);
        tv.setDisplayTime(4000);
        tv.show();
    }
}
