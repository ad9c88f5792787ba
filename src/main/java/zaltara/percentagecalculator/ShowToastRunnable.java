package zaltara.percentagecalculator;

import app.ui.ToastView;

/**
 * Shows a toast for a file move, choosing one text for mode 0 and another for any other mode.
 */
class ShowToastRunnable implements Runnable {
    final FileMoveTask task;
    final int mode;

    ShowToastRunnable(FileMoveTask fmt, int m) {
        task=fmt;
        mode=m;
    }

    @Override
    public void run() {
        int toastText = (mode == 0) ? 2131689489 : 2131689503;
        ToastView tv = new ToastView(task.activity, toastText);
        // Uses a display time of 4000.
        tv.setDisplayTime(4000);
        tv.show();
    }
}
