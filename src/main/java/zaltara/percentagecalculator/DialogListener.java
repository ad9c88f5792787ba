package zaltara.percentagecalculator;

/**
 * Listener interface for dialog fragment to
 * pass back data to main activity.
 */
public interface DialogListener {
    /**
     * Receives the string result produced by the dialog.
     */
    void onDialogResult(String val);
}
