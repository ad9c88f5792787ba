package app.document;

/**
 * Closes cursors and streams for DocumentEntry.
 */
class Closer {
    static void close(AutoCloseable closeable) throws Exception {
        closeable.close();
    }
}
