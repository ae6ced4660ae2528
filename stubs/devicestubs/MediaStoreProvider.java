/*
 * Stand-in for the phone's media store (the "media" ContentProvider behind android.provider.MediaStore),
 * which Robolectric does not have. It is registered by the tests and by the run that starts the app,
 * never by the app itself:
 *     Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
 * Like the device's index it describes the real files under the emulated external storage
 * (Environment.getExternalStorageDirectory()): on every query and delete the files are scanned into an
 * in-memory SQLite table, and the caller's projection, selection, selection arguments and sort order
 * run on it for real. Type comes from the file's extension, dates from lastModified, size from length,
 * duration of audio and video from MediaMetadataRetriever. Files in hidden folders (a name starting
 * with a dot, or a folder holding .nomedia) are indexed as plain files, not as media. Ids stay fixed per
 * path for the provider's life, so a query's ids hold for a later delete. A delete removes the matching
 * files from the storage, as the device's media store does. With the scan made on each query, the app's
 * MediaScannerConnection.scanFile calls need nothing from it.
 */
package devicestubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final int FILES = 0;
    private static final int IMAGES = 1;
    private static final int AUDIO = 2;
    private static final int VIDEO = 3;
    /** Added to a table's code for the URI of one row (".../#"). */
    private static final int ITEM = 10;

    /** Rows each table shows: the files table shows all, the others one media_type. */
    private static final String[] TABLE_FILTER = {"1",
            "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
            "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
            "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Map<String, Long> ids = new HashMap<>();
    private long nextId = 1;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (String volume : new String[]{MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY}) {
            matcher.addURI(MediaStore.AUTHORITY, volume + "/file", FILES);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/file/#", FILES + ITEM);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/images/media", IMAGES);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/images/media/#", IMAGES + ITEM);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/audio/media", AUDIO);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/audio/media/#", AUDIO + ITEM);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/video/media", VIDEO);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/video/media/#", VIDEO + ITEM);
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " parent INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, _size INTEGER, mime_type TEXT, media_type INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        scan();
        // The caller's selection is put in brackets as written, so a selection that closes them
        // itself (MediaStoreContract's "media_type = 2) GROUP BY (parent") groups as on the device.
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM files WHERE " + where
                + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
        try (Cursor rows = db.rawQuery(sql, args.toArray(new String[0]))) {
            MatrixCursor result = new MatrixCursor(rows.getColumnNames(), rows.getCount());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int type = rows.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i)
                            : type == Cursor.FIELD_TYPE_FLOAT ? (Object) rows.getDouble(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : rows.getString(i);
                }
                result.addRow(row);
            }
            return result;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ArrayList<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        scan();
        int count = 0;
        try (Cursor rows = db.rawQuery("SELECT _data FROM files WHERE " + where, args.toArray(new String[0]))) {
            while (rows.moveToNext()) {
                String path = rows.getString(0);
                new File(path).delete();
                ids.remove(path);
                count++;
            }
        }
        return count;
    }

    /** The WHERE clause of a URI's table, its row id and the caller's selection; fills args to match. */
    private String where(Uri uri, String selection, String[] selectionArgs, ArrayList<String> args) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        String where = "(" + TABLE_FILTER[match % ITEM] + ")";
        if (match >= ITEM) {
            where += " AND _id=?";
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selection != null && !selection.isEmpty()) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where;
    }

    /** Refills the table from the files now under the external storage. */
    private void scan() {
        db.beginTransaction();
        try {
            db.delete("files", null, null);
            scanFolder(Environment.getExternalStorageDirectory(), false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void scanFolder(File folder, boolean hidden) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        hidden = hidden || new File(folder, ".nomedia").exists();
        for (File file : children) {
            if (file.isDirectory()) {
                scanFolder(file, hidden || file.getName().startsWith("."));
            } else {
                addFile(file, hidden || file.getName().startsWith("."));
            }
        }
    }

    private void addFile(File file, boolean hidden) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mimeType != null && !hidden) {
            if (mimeType.startsWith("image/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            } else if (mimeType.startsWith("audio/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            } else if (mimeType.startsWith("video/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            }
        }
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_id", idOf(file.getAbsolutePath()));
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("parent", idOf(folder.getAbsolutePath()));
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            values.put("duration", durationOf(file));
        }
        db.insert("files", null, values);
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    /** The duration in ms that the file's metadata gives, or null when it gives none. */
    private static Long durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Long.valueOf(duration);
        } catch (RuntimeException unreadable) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app adds files to the storage, not rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no media rows");
    }
}
