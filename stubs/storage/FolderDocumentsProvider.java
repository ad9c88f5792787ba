/*
 * Requests to the outer provider are handed to the inner Documents, which turns each document id
 * into a File under folder and answers with MatrixCursor rows or java.io file operations.
 */
package storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Android's own storage provider, which is the host's part: a documents provider over
 * one folder of this machine, for the file picker under Robolectric. It is not in the app's
 * manifest; the start and the tests register it under AUTHORITY. Document ids are "primary:" plus
 * the path below the folder, so "primary:" is the folder itself. Robolectric hands queries to a
 * provider in the pre-O form, which DocumentsProvider refuses, so this outer provider passes every
 * request to the DocumentsProvider inside it.
 */
public class FolderDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "storage.folder";
    public static final String ROOT_ID = "primary:";
    /** The folder shown; set it before the provider is created. */
    public static File folder;

    final Documents documents = new Documents();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        documents.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return documents.query(uri, projection, (Bundle) null, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return documents.call(method, arg, extras);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return documents.openFile(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        return documents.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /** The documents of the folder. */
    static class Documents extends DocumentsProvider {
        static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

        @Override
        public boolean onCreate() {
            if (folder == null)
                folder = new File(System.getProperty("storage.folder", System.getProperty("java.io.tmpdir") + "/storage-folder"));
            folder.mkdirs();
            return true;
        }

        File fileFor(String documentId) throws FileNotFoundException {
            if (!documentId.startsWith(ROOT_ID) || documentId.contains(".."))
                throw new FileNotFoundException(documentId);
            String path = documentId.substring(ROOT_ID.length());
            return path.isEmpty() ? folder : new File(folder, path);
        }

        String idFor(File file) {
            String path = folder.toURI().relativize(file.toURI()).getPath();
            return ROOT_ID + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        }

        static String mimeTypeOf(File file) {
            if (file.isDirectory())
                return Document.MIME_TYPE_DIR;
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
            return type != null ? type : "application/octet-stream";
        }

        void addRow(MatrixCursor cursor, File file) {
            // These flags are set whatever the file's permissions, while Android's provider gives
            // write, create, delete, rename and move only to files it can write.
            int flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
            flags |= Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_MOVE;
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, idFor(file))
                    .add(Document.COLUMN_DISPLAY_NAME, file == folder ? folder.getName() : file.getName())
                    .add(Document.COLUMN_MIME_TYPE, mimeTypeOf(file)).add(Document.COLUMN_FLAGS, flags)
                    .add(Document.COLUMN_SIZE, file.isFile() ? file.length() : 0L)
                    .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[] {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
            cursor.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_DOCUMENT_ID, ROOT_ID)
                    .add(Root.COLUMN_TITLE, folder.getName()).add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE);
            return cursor;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
            File file = fileFor(documentId);
            if (!file.exists())
                throw new FileNotFoundException(documentId);
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
            addRow(cursor, file);
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
                throws FileNotFoundException {
            File[] children = fileFor(parentDocumentId).listFiles();
            if (children == null)
                throw new FileNotFoundException(parentDocumentId);
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
            for (File child : children)
                addRow(cursor, child);
            return cursor;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode));
        }

        /** A name in use gets " (1)", " (2)", ... before its extension, as Android's own provider does. */
        static File freeFile(File parent, String name) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
            File file = new File(parent, name);
            for (int n = 1; file.exists(); n++)
                file = new File(parent, base + " (" + n + ")" + ext);
            return file;
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName)
                throws FileNotFoundException {
            File file = freeFile(fileFor(parentDocumentId), displayName);
            try {
                if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile())
                    throw new IllegalStateException("Failed to create " + file);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return idFor(file);
        }

        @Override
        public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
            File before = fileFor(documentId), after = new File(before.getParentFile(), displayName);
            if (after.exists() || !before.renameTo(after))
                throw new IllegalStateException("Failed to rename to " + displayName);
            return idFor(after);
        }

        @Override
        public void deleteDocument(String documentId) throws FileNotFoundException {
            if (!delete(fileFor(documentId)))
                throw new IllegalStateException("Failed to delete " + documentId);
        }

        static boolean delete(File file) {
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children)
                    delete(child);
            return file.delete();
        }

        @Override
        public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId)
                throws FileNotFoundException {
            File before = fileFor(sourceDocumentId), after = new File(fileFor(targetParentDocumentId), before.getName());
            if (after.exists() || !before.renameTo(after))
                throw new IllegalStateException("Failed to move " + sourceDocumentId);
            return idFor(after);
        }
    }
}
