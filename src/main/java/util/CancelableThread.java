package util;

/**
 * A thread that its owner stops by setting a flag which the running code polls: file loaders
 * check cancelled, folder tasks check stopped.
 */
public class CancelableThread extends Thread {
    public volatile boolean cancelled;
    public volatile boolean stopped;

    public CancelableThread() {
    }

    public CancelableThread(Runnable runnable) {
        super(runnable);
    }
}
