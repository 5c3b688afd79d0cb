/*
 * Serves MediaStore.Downloads rows from an in-memory table, keeps each row's bytes in a cache-dir
 * file named by its _id, and refreshes _size and date_modified from those files before every
 * query.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have: it
 * serves MediaStore.Downloads for tests. A test registers it with
 * Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY).
 * Rows live in an in-memory SQLite table, each row's contents in a file of the cache dir; like the
 * media scanner, a query first takes _size and date_modified (seconds) from that file.
 */
public class DownloadsProvider extends ContentProvider {
    private static final String TABLE = "downloads";
    private SQLiteDatabase db;
    private File dir;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " bucket_display_name TEXT, relative_path TEXT, date_modified INTEGER, _size INTEGER)");
        dir = new File(getContext().getCacheDir(), "media");
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        try {
            new File(dir, String.valueOf(id)).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        if (isItem(uri)) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(dir, uri.getLastPathSegment());
        if (!isItem(uri) || !file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike Android's media provider, which removes the matching rows, this stub refuses
        // every delete.
        throw new UnsupportedOperationException("delete is not used");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where Android's media provider reports a MIME type for a download
        // item.
        return null;
    }

    // content://media/external/downloads/<id>
    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 2;
    }

    private void scan() {
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                File file = new File(dir, cursor.getString(0));
                ContentValues values = new ContentValues();
                values.put("_size", file.length());
                values.put("date_modified", file.lastModified() / 1000);
                db.update(TABLE, values, "_id = ?", new String[]{cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
    }
}
