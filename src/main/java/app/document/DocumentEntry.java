/*
 * Wraps one Storage Access Framework document in a tree URI and keeps per-folder view settings in
 * a shared XML store. Metadata such as name, MIME type, flags, size and last-modified time comes
 * from a content-resolver query, either at creation or lazily on first use through the query
 * helpers. Directories also get a settings node under the "folder_info" section, keyed by an
 * encoding of the URI. loadSettings reads that node, clamps its values and writes defaults back,
 * and the setters and toggles update fields and XML together. The static xmlStore must be assigned
 * before any entry is opened, listed, renamed or deleted, or before stale settings are pruned.
 */
package app.document;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.CancelableThread;
import util.XmlColorDocument;
import zaltara.percentagecalculator.R;

public class DocumentEntry {

    public static ConcurrentHashMap instances = new ConcurrentHashMap();
    /**
     * Shared by every entry and by the static cleanup methods, so all of them read and write the
     * same "folder_info" section.
     */
    public static XmlColorDocument xmlStore;
    String mimeType;
    int portraitColumns;
    Uri uri;
    int landscapeColumns;
    String displayName;
    long size;
    long lastModified;
    boolean ascending;
    int orderType;
    int layoutType;
    ArrayList children;
    DocumentEntry parent;
    Context context;
    long flags;
    long position;
    /**
     * The three loaded flags record that a value has been set, because 0 is a valid flags, size or
     * timestamp and cannot mark "not yet fetched".
     */
    boolean flagsLoaded;
    boolean sizeLoaded;
    public int count;
    boolean lastModifiedLoaded;

    /**
     * Queries a single column of this document and returns it as a long. A null cursor, an empty
     * result, a null cell or any exception all yield defaultToReturn. The cursor is closed on
     * every path.
     */
    private long queryLong(String column, long defaultToReturn) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{column}, null, null, null);
            if ((cursor.moveToFirst()) && (!cursor.isNull(0)))
                return cursor.getLong(0);
        } catch (Exception ex) {
            return defaultToReturn;
        } finally {
            closeQuietly(cursor);
        }
        return defaultToReturn;
    }

    /**
     * Same pattern as queryLong but for text columns. The caller's default, often null, covers
     * both missing values and failed queries.
     */
    private String queryString(String column, String defaultToReturn) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{column}, null, null, null);
            if ((cursor.moveToFirst()) && (!cursor.isNull(0)))
                return cursor.getString(0);
        } catch (Exception ex) {
            return defaultToReturn;
        } finally {
            closeQuietly(cursor);
        }
        return defaultToReturn;
    }

    /**
     * Only sets up fields. It does no provider queries, so callers choose between open, fromTree,
     * listChildren and the create methods to fill metadata and settings.
     */
    private DocumentEntry(DocumentEntry parent, Context context, Uri uri) {
        flagsLoaded = false;
        position = -1;
        sizeLoaded = false;
        lastModifiedLoaded = false;
        orderType = 0;
        layoutType = 0;
        ascending = true;
        children = new ArrayList();
        count = 0;
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }

    /**
     * Fills the cached fields from one six-column query. The row is used only when the document_id
     * cell is non-null. Failures leave the fields untouched, so the lazy getters still query
     * later.
     */
    private void loadMetadata() {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[] {
                    "document_id",
                    "_display_name",
                    "mime_type",
                    "flags",
                    "_size",
                    "last_modified" }, null, null, null);
            if ((cursor.moveToFirst()) && (!cursor.isNull(0))) {
                // setFlags, setSize and setLastModified also mark their values as loaded, so the
                // getters will not query again.
                setDisplayName(cursor.getString(1));
                setMimeType(cursor.getString(2));
                setFlags(cursor.getLong(3));
                setSize(cursor.getLong(4));
                setLastModified(cursor.getLong(5));
            }
            return;
        } catch (Exception ex) {
            return;
        } finally {
            closeQuietly(cursor);
        }
    }

    private void setFlags(long flags) {
        this.flags = flags;
        flagsLoaded = true;
    }

    private void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Walks the "folder_info" children and skips the two reserved root tags. An element without a
     * "uri" child, or whose text fails to parse, is dropped at once. Every other URI is collected
     * and then checked against the provider by removeMissingEntries.
     */
    public static void removeMissingRoots(Context context) {
        ArrayList uris = new ArrayList();
        Element keys = xmlStore.getSection("folder_info");
        NodeList childNodes = keys.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (((childNodes.item(i) instanceof Element))) {
                Element elem = (Element)childNodes.item(i);
                if ((!elem.getTagName().equals("files_root_node_577395")) && (!elem.getTagName().equals("principle_root_node_57295")))
                {
                    Node uriNode = xmlStore.getChild(elem, "uri");
                    if (uriNode == null) {
                        keys.removeChild(elem);
                        // the child list is live, so stay on the same index
                        i--;
                    } else {
                        try {
                            uris.add(Uri.parse(uriNode.getTextContent()));
                        } catch (Exception ex) {
                            keys.removeChild(elem);
                            i--;
                        }
                    }
                }
            } }
        removeMissingEntries(keys, uris, context);
    }

    /**
     * For each URI, a query that returns zero rows or throws removes the settings element whose
     * tag is keyFor(uri). A document that still answers keeps its settings.
     */
    public static void removeMissingEntries(Element keys, ArrayList uris, Context context) {
        ContentResolver cr = context.getContentResolver();
        Iterator iter = uris.iterator();
        Cursor cursor = null;
        while (iter.hasNext()) {
            Uri uri = (Uri)iter.next();
            cursor = null;
            try {
                cursor = cr.query(uri, new String[] {
                        "document_id",
                }, null, null, null);
                if (cursor.getCount() == 0) {
                    xmlStore.removeChild(keys, keyFor(uri));
                }
            } catch (Exception ex) {
                xmlStore.removeChild(keys, keyFor(uri));

            } finally {
                closeQuietly(cursor);
            }
        }
    }

    /**
     * Runtime exceptions from closing are rethrown, while checked exceptions are swallowed, so a
     * close failure never masks the method's own result.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                Closer.close(closeable);
            }
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the new document's URI, or null when the provider refuses or throws, so callers only
     * need a null check.
     */
    private static Uri createDocument(Context context, Uri parentDocumentUri, String mimeType, String displayName) {
        try {
            ContentResolver resolver = context.getContentResolver();
            return DocumentsContract.createDocument(resolver,
                    parentDocumentUri, mimeType, displayName);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only directories have settings. Defaults start with the column counts from resources and the
     * current field values. When a node exists, each child is read; a missing child is added with
     * the current value, and a malformed or out-of-range one is reset and written back. When no
     * node exists, one is created holding all six values.
     */
    private void loadSettings() {
        if (isDirectory()) {
            portraitColumns = context.getResources().getInteger(R.integer.default_columns_portrait);
            landscapeColumns = context.getResources().getInteger(R.integer.default_columns_landscape);
            String uriKey = settingsKey();
            Element appRoot = xmlStore.getSection("folder_info");
            Element settingsNode = xmlStore.getChild(appRoot, uriKey);
            if (settingsNode != null) {
                Element orderTypeElement = xmlStore.getChild(settingsNode, "order_type");
                Element portraitColumnsElement;
                Element landscapeColumnsElement;
                if (orderTypeElement == null) {
                    xmlStore.addChild(settingsNode, "order_type", orderType);
                } else {
                    try {
                        orderType = Integer.parseInt(orderTypeElement.getTextContent());
                        // Only 0 to 3 are accepted; for example a stored 5 becomes 0 in both the
                        // field and the XML.
                        if (orderType < 0 || orderType > 3) {
                            orderType = 0;
                            xmlStore.setValue(orderTypeElement, 0);
                        }
                    } catch (Exception ex) {
                        // Parsing failed, so the field keeps its default and that default replaces
                        // the bad text.
                        xmlStore.setValue(orderTypeElement, orderType);
                    }
                }
                Element ascendingElement = xmlStore.getChild(settingsNode, "ascending");
                if (ascendingElement == null) {
                    xmlStore.addChild(settingsNode, "ascending", ascending);
                } else {
                    try {
                        // Text equal to "true", ignoring case, gives true; any other text gives
                        // false.
                        ascending = Boolean.parseBoolean(ascendingElement.getTextContent());
                    } catch (Exception ex) {
                        xmlStore.setValue(ascendingElement, ascending);
                    }
                }
                Element layoutTypeElement = xmlStore.getChild(settingsNode, "layout_type");
                if (layoutTypeElement == null) {
                    xmlStore.addChild(settingsNode, "layout_type", layoutType);
                } else {
                    try {
                        layoutType = Integer.parseInt(layoutTypeElement.getTextContent());
                        if (layoutType < 0 || layoutType > 1) {
                            layoutType = 0;
                            xmlStore.setValue(layoutTypeElement, 0);
                        }
                    } catch (Exception ex) {
                        xmlStore.setValue(layoutTypeElement, layoutType);
                    }
                }
                portraitColumnsElement = xmlStore.getChild(settingsNode, "child_per_row_portrait");
                if (portraitColumnsElement == null) {
                    xmlStore.addChild(settingsNode, "child_per_row_portrait", portraitColumns);
                } else {
                    try {
                        portraitColumns = Integer.parseInt(portraitColumnsElement.getTextContent());
                        // Out-of-range counts are clamped rather than reset: a stored 0 becomes 1,
                        // and 35 becomes 20.
                        if (portraitColumns < 1 || portraitColumns > 20) {
                            if (portraitColumns < 1)
                                portraitColumns = 1;
                            else
                                portraitColumns = 20;
                            xmlStore.setValue(portraitColumnsElement, portraitColumns);
                        }
                    } catch (Exception ex) {
                        xmlStore.setValue(portraitColumnsElement, portraitColumns);
                    }

                }
                Element uriElement = xmlStore.getChild(settingsNode, "uri");
                // Stores the plain URI text so removeMissingRoots can later probe the provider for
                // this folder.
                if (uriElement == null)
                    xmlStore.addChild(settingsNode, "uri", uri.toString());
                landscapeColumnsElement = xmlStore.getChild(settingsNode, "child_per_row_landscape");
                if (landscapeColumnsElement == null) {
                    xmlStore.addChild(settingsNode, "child_per_row_landscape", landscapeColumns);
                } else {
                    try {
                        landscapeColumns = Integer.parseInt(landscapeColumnsElement.getTextContent());
                        if (landscapeColumns < 1 || landscapeColumns > 20) {
                            if (landscapeColumns < 1)
                                landscapeColumns = 1;
                            else
                                landscapeColumns = 20;
                            xmlStore.setValue(landscapeColumnsElement, landscapeColumns);
                        }
                    } catch (Exception ex) {
                        xmlStore.setValue(landscapeColumnsElement, landscapeColumns);
                    }

                }
            } else {
                Element folderInfo = xmlStore.getSection("folder_info");
                Element newSettingsNode = xmlStore.createChild(folderInfo, uriKey);
                xmlStore.addChild(newSettingsNode, "order_type", orderType);
                xmlStore.addChild(newSettingsNode, "ascending", ascending);
                xmlStore.addChild(newSettingsNode, "layout_type", layoutType);
                xmlStore.addChild(newSettingsNode, "child_per_row_portrait", portraitColumns);
                xmlStore.addChild(newSettingsNode, "child_per_row_landscape", landscapeColumns);
                xmlStore.addChild(newSettingsNode, "uri", uri.toString());
            }
        }
    }

    /**
     * Returns null when the document cannot be queried. Otherwise metadata is loaded before
     * settings, so isDirectory inside loadSettings uses the cached MIME type instead of querying
     * again.
     */
    public static DocumentEntry open(DocumentEntry parent, Context context, Uri uri) {
        DocumentEntry entry = new DocumentEntry(parent, context, uri);
        if (!entry.exists())
            return null;
        entry.loadMetadata();
        entry.loadSettings();
        return entry;
    }

    /**
     * Turns a tree URI into the document URI of the tree's root. Unlike open, it has no parent and
     * does not check existence first.
     */
    public static DocumentEntry fromTree(Context context, Uri uri) {
        DocumentEntry entry;
        entry = new DocumentEntry(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));
        entry.loadMetadata();
        entry.loadSettings();
        return entry;
    }

    /**
     * Returns the settings node, creating it through loadSettings when missing. loadSettings only
     * creates nodes for directories, so for any other entry the second lookup can still return
     * null.
     */
    private Element settingsElement() {
        String uriKey = settingsKey();
        Element appRoot = xmlStore.getSection("folder_info");
        Element settingsElement = xmlStore.getChild(appRoot, uriKey);
        if (settingsElement == null) {
            loadSettings();
            return xmlStore.getChild(appRoot, uriKey);
        }
        return settingsElement;
    }

    // XML tag name made of "_" and the decimal character codes of the uri
    private String settingsKey() {
        String localUri = uri.toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < localUri.length(); i++) {
            sb.append((int)(localUri.charAt(i)));

        }
        return "_" + sb.toString();
    }

    /**
     * Static twin of settingsKey for callers that only have a URI. Both produce the same key for
     * the same URI.
     */
    private static String keyFor(Uri uri) {
        String localUri = uri.toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < localUri.length(); i++) {
            sb.append((int)(localUri.charAt(i)));
        }
        return "_" + sb.toString();
    }

    /**
     * Cycles the layout between 0 and 1, then mirrors the new value into the settings node.
     */
    public void toggleLayout() {
        layoutType++;
        if (layoutType > 1)
            layoutType = 0;
        Element settingsElement = settingsElement();
        Element layoutTypeElement = xmlStore.getChild(settingsElement, "layout_type");
        if (layoutTypeElement == null) {
            xmlStore.addChild(settingsElement, "layout_type", layoutType);
        } else {
            xmlStore.setValue(layoutTypeElement, layoutType);
        }
    }

    /**
     * Flips the sort direction and persists it the same way toggleLayout does.
     */
    public void toggleAscending() {
        ascending = !ascending;
        Element settingsElement = settingsElement();
        Element ascendingElement = xmlStore.getChild(settingsElement, "ascending");
        if (ascendingElement == null) {
            xmlStore.addChild(settingsElement, "ascending", ascending);
        } else {
            xmlStore.setValue(ascendingElement, ascending);
        }
    }

    /**
     * Lazily fetches the MIME type. A failed query leaves it null, so the next call queries again.
     */
    public boolean isDirectory() {
        if (mimeType == null)
            mimeType = queryString("mime_type", null);
        return "vnd.android.document/directory".equals(mimeType);
    }

    public boolean isFile() {
        if (mimeType == null)
            mimeType = queryString("mime_type", null);
        // A null or empty MIME type counts as neither a file nor a directory.
        return !"vnd.android.document/directory".equals(mimeType) && !TextUtils.isEmpty(mimeType);
    }

    /**
     * A failed query caches 0, because the loaded flag is set regardless of whether the query
     * succeeded.
     */
    public long getLastModified() {
        if (!lastModifiedLoaded) {
            lastModified = queryLong("last_modified", 0);
            lastModifiedLoaded = true;
        }
        return lastModified;
    }

    /**
     * Lists the direct children with one query into parallel lists, closing the cursor before any
     * child entry is built. If the query fails part way, the rows read so far are still returned.
     * Each child gets this entry as parent, has its metadata set from the row, and loads its
     * settings, which only directories store.
     */
    public ArrayList listChildren() {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(this.uri, DocumentsContract.getDocumentId(this.uri));
        Cursor cursor = null;
        ArrayList uris = new ArrayList();
        ArrayList displayNames = new ArrayList();
        ArrayList mimeTypes = new ArrayList();
        ArrayList flags = new ArrayList();
        ArrayList sizes = new ArrayList();
        ArrayList lastModifies = new ArrayList();
        try {
            cursor = contentResolver.query(uri, new String[] {
                            "document_id",
                            "_display_name",
                            "mime_type",
                            "flags",
                            "_size",
                            "last_modified"}, null, null, null);
            while (cursor.moveToNext()) {
                String documentId = cursor.getString(0);
                String displayName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                Long flag = cursor.getLong(3);
                Long size = cursor.getLong(4);
                Long lastModified = cursor.getLong(5);
                // Children are addressed through this entry's tree, so they share its permission
                // grant.
                Uri nextUri = DocumentsContract.buildDocumentUriUsingTree(this.uri, documentId);
                uris.add(nextUri);
                displayNames.add(displayName);
                mimeTypes.add(mimeType);
                flags.add(flag);
                sizes.add(size);
                lastModifies.add(lastModified);
            }
        } catch (Exception ex) {

        } finally {
            closeQuietly(cursor);
        }
        ArrayList entries = new ArrayList();
        for (int i = 0; i < uris.size(); i++) {
            DocumentEntry entry = new DocumentEntry(this, this.context, (Uri) uris.get(i));
            entry.setDisplayName((String) displayNames.get(i));
            entry.setMimeType((String) mimeTypes.get(i));
            entry.setFlags((Long) flags.get(i));
            entry.setSize((Long) sizes.get(i));
            entry.setLastModified((Long) lastModifies.get(i));
            entry.loadSettings();
            entries.add(entry);
        }
        return entries;
    }

    /**
     * On success, the settings stored under the old key are discarded and recreated under the new
     * URI from the in-memory fields, so the folder keeps its view settings. Returns false if the
     * provider returns null or throws; in that case the URI and XML are left as they were.
     */
    public boolean rename(String displayName) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri newFileUri = DocumentsContract.renameDocument(resolver, uri, displayName);
            if (newFileUri != null) {
                xmlStore.removeElement(keyFor(uri));
                uri = newFileUri;
                // The provider may adjust the requested name, so the stored name is read back
                // instead of using the argument.
                this.displayName = queryString("_display_name", null);
                if (isDirectory()) {
                    Element appRoot = xmlStore.getSection("folder_info");
                    Element settingsNode = xmlStore.createChild(appRoot, keyFor(uri));
                    xmlStore.addChild(settingsNode, "order_type", orderType);
                    xmlStore.addChild(settingsNode, "ascending", ascending);
                    xmlStore.addChild(settingsNode, "layout_type", layoutType);
                    xmlStore.addChild(settingsNode, "child_per_row_portrait", portraitColumns);
                    xmlStore.addChild(settingsNode, "child_per_row_landscape", landscapeColumns);
                    xmlStore.addChild(settingsNode, "uri", uri.toString());
                }
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Stores the value without clamping. loadSettings applies the 1 to 20 limit only when it next
     * reads the node.
     */
    public void setLandscapeColumns(int columns) {
        landscapeColumns = columns;
        Element settingsNode = settingsElement();
        Element landscapeColumnsElement = xmlStore.getChild(settingsNode, "child_per_row_landscape");
        if (landscapeColumnsElement == null) {
            xmlStore.addChild(settingsNode, "child_per_row_landscape", landscapeColumns);
        } else {
            xmlStore.setValue(landscapeColumnsElement, landscapeColumns);
        }
    }

    /**
     * Same as setLandscapeColumns but for portrait orientation, with no range check here either.
     */
    public void setPortraitColumns(int columns) {
        portraitColumns = columns;
        Element settingsNode = settingsElement();
        Element portraitColumnsElement = xmlStore.getChild(settingsNode, "child_per_row_portrait");
        if (portraitColumnsElement == null) {
            xmlStore.addChild(settingsNode, "child_per_row_portrait", portraitColumns);
        } else {
            xmlStore.setValue(portraitColumnsElement, portraitColumns);
        }
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
        this.lastModifiedLoaded = true;
    }

    /**
     * Accepts any value. loadSettings resets values outside 0 to 3 when it next reads the node.
     */
    public void setOrderType(int type) {
        orderType = type;
        Element settingsNode = settingsElement();
        Element orderTypeElement = xmlStore.getChild(settingsNode, "order_type");
        if (orderTypeElement == null) {
            xmlStore.addChild(settingsNode, "order_type", orderType);
        } else {
            xmlStore.setValue(orderTypeElement, orderType);
        }
    }

    public void setSize(long size) {
        this.size = size;
        sizeLoaded = true;
    }

    /**
     * Returns null if creation fails. loadSettings has to query the new entry's MIME type, since
     * none is cached yet, before it writes a fresh settings node.
     */
    public DocumentEntry createDirectory(String displayName) {
        Uri newUri = createDocument(context, uri, "vnd.android.document/directory", displayName);
        if (newUri == null)
            return null;
        DocumentEntry entry = new DocumentEntry(this, this.context, newUri);
        entry.loadSettings();
        return entry;
    }

    /**
     * The entry carries no metadata or settings; its getters fetch values lazily on first use.
     */
    public DocumentEntry createFile(String mimeType, String displayName) {
        Uri newUri = createDocument(context, uri, mimeType, displayName);
        if (newUri != null)
            return new DocumentEntry(this, this.context, newUri);
        return null;
    }

    /**
     * Settings for the URI are removed whenever deleteDocument returns normally, even when it
     * reports false. A thrown exception leaves them in place and returns false.
     */
    public boolean delete() {
        try {
            ContentResolver resolver = context.getContentResolver();
            boolean deleted = DocumentsContract.deleteDocument(resolver, uri);
            xmlStore.removeElement(keyFor(uri));
            return deleted;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Counts as existing only when the query yields at least one row; any exception means false.
     */
    public boolean exists() {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {"document_id"}, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception ex) {
            return false;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Whether the app still holds read and write access to this entry's tree and the entry still
     * exists.
     */
    public boolean isAccessible() {
        try {
            // Rebuilds the tree URI from the authority and tree document id, because persisted
            // grants are recorded against the tree URI, not the document URI.
            Uri tree = DocumentsContract.buildTreeDocumentUri(uri.getAuthority(), DocumentsContract.getTreeDocumentId(uri));
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                if (permission.getUri().equals(tree) && permission.isReadPermission() && permission.isWritePermission())
                    return exists();
            }
        } catch (IllegalArgumentException ex) {
            // Not a document of a tree
        }
        return false;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getLandscapeColumns() {
        return landscapeColumns;
    }

    public int getPortraitColumns() {
        return portraitColumns;
    }

    /**
     * Lazily fetched like getLastModified. A failed query caches 0.
     */
    public long getFlags() {
        if (!flagsLoaded) {
            flags = queryLong("flags", 0);
            flagsLoaded = true;
        }
        return flags;
    }

    public long getPosition() {
        return position;
    }

    public int getLayoutType() {
        return layoutType;
    }

    /**
     * A null result is not cached, so a name the provider cannot supply is requested again on each
     * call.
     */
    public String getDisplayName() {
        if (displayName == null)
            displayName = queryString("_display_name", null);
        return displayName;
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * A failed query caches 0, so a failed lookup and an empty file return the same value.
     */
    public long getSize() {
        if (!sizeLoaded) {
            size = queryLong("_size", 0);
            sizeLoaded = true;
        }
        return size;
    }

    // result[0]: folder count, result[1]: file count, result[2]: total file size
    public void accumulateStats(Long[] result) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(this.uri, DocumentsContract.getDocumentId(this.uri));
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[] {
                    "document_id",
                    "mime_type",
                    "_size"}, null, null, null);
            while (cursor.moveToNext()) {
                // The cancel check runs once per row. Breaking here ends only the current level,
                // and each enclosing level stops at its own next check.
                if (Thread.currentThread() instanceof CancelableThread && ((CancelableThread) Thread.currentThread()).cancelled)
                    break;
                if ("vnd.android.document/directory".equals(cursor.getString(1))) {
                    result[0] = result[0] + 1;
                    String documentId = cursor.getString(0);
                    Uri nextUri = DocumentsContract.buildDocumentUriUsingTree(this.uri, documentId);
                    // Subfolders get a temporary entry whose only role is to recurse; no metadata
                    // or settings are loaded for it.
                    new DocumentEntry(this, this.context, nextUri).accumulateStats(result);
                } else {
                    long size = cursor.getLong(2);
                    result[1] = result[1] + 1;
                    result[2] = result[2] + size;
                }
            }
        } catch (Exception ex) {

        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Unlike the other MIME checks, this returns null for directories, so callers receive a type
     * only for files.
     */
    public String getMimeType() {
        if (mimeType == null)
            mimeType = queryString("mime_type", null);
        if ("vnd.android.document/directory".equals(mimeType))
            return null;
        return mimeType;
    }

    public Uri getUri() {
        return uri;
    }
}
