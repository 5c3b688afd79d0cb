/*
 * Keeps small text records in the public Downloads area and reads them back. From Android Q on it
 * goes through MediaStore queries; below Q it uses plain File access in a root folder under
 * Downloads. Callers must run init first, because it sets the context and the subDir prefix that
 * every write and read path builds on. Public writes check the storage state (and, below Q, the
 * write permission), then hand the work to the shared executor through the task classes, while
 * reads run on the caller's thread. A ByteTransform changes the bytes just before writing and just
 * after reading, and signed records carry a trailing "#seconds" stamp that reads check against the
 * record's modification time.
 */
package com.calvoria.ad.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DownloadStore {
    /**
     * Null until init runs, and every MediaStore and permission call goes through it. In
     * readMediaStoreText the failure is caught and null is returned; in writeMediaStoreText it
     * reaches the calling task's catch.
     */
    static Context appContext;
    /**
     * Resolved once when the class loads; only the pre-Q File paths build on it.
     */
    private static final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Chunk size for both the MediaStore stream loop and the FileChannel read loop.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Spliced into a regex character class in stripTimestamp, so a character with regex meaning
     * there would change how stamps are split off.
     */
    private static final String TIMESTAMP_SEPARATOR = "#";
    private static final String rootName = "908b1a2b877bae92334aab9cdfce9d25";
    /**
     * Set by init to rootName plus a separator. It prefixes both RELATIVE_PATH and the pre-Q file
     * paths, so anything built before init contains "null".
     */
    static String subDir;

    /**
     * 按目录名和文件名模糊查询下载目录,按修改时间倒序
     */
    private static Cursor queryDownloads(ContentResolver contentResolver, String dir, String name) {
        // Both patterns are wrapped in %, so they match substrings: name "cfg" also matches
        // "cfg.bak", and % or _ inside dir or name act as wildcards. Rows come back newest first,
        // and the resolver may return null, which both callers check.
        Cursor cursor = null;
        if (TextUtils.isEmpty(dir)) {
            String selection = MediaStore.Downloads.DISPLAY_NAME + " LIKE ?";
            String[] selectionArgs = new String[]{"%" + name + "%"};
            cursor = contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        } else {
            String selection = MediaStore.Downloads.BUCKET_DISPLAY_NAME + " LIKE ?" + " AND " + MediaStore.Downloads.DISPLAY_NAME + " LIKE ?";
            String[] selectionArgs = new String[]{"%" + dir + "%", "%" + name + "%"};
            cursor = contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        }
        return cursor;
    }

    /**
     * Expects "text#stamp", split at the last #, so the text may itself contain #. An unparsable
     * stamp stays 0, so it only passes if lastModifiedTime is also within tolerance of 0. Example:
     * stamp 1000, lastModifiedTime 2500 gives a difference of 1500, which is under 3000, so the
     * text is returned.
     */
    private static String stripTimestamp(String cache, long lastModifiedTime) {
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        // The lookahead splits only at a # that has no later # before the end. For example,
        // "a#b#123" gives "a#b" and "123". Text with no # gives one part and null. So does "abc#",
        // because split drops the trailing empty string.
        String[] split = cache.split(TIMESTAMP_SEPARATOR + "(?=[^" + TIMESTAMP_SEPARATOR + "]*$)");
        if (split == null || split.length != 2) {
            return null;
        }
        String result = split[0];
        long time = 0L;
        try {
            time = Long.parseLong(split[1]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AdLogger.logDebug("ad", "checkModificationTime:" + (Math.abs(time - lastModifiedTime) < TIMESTAMP_TOLERANCE));
        if (Math.abs(time - lastModifiedTime) < TIMESTAMP_TOLERANCE) {
            return result;
        } else {
            return null;
        }
    }

    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compared against the difference between the stored stamp and the modification time. On the
     * MediaStore path both values are in seconds.
     */
    private static final long TIMESTAMP_TOLERANCE = 3000L;

    /**
     * MediaStore方式读取下载目录文件
     */
    private static String readMediaStoreText(String dir, String name, ByteTransform byteTransform, boolean checkSign) {
        ContentResolver contentResolver;
        Cursor cursor = null;
        InputStream inputStream = null;
        String content = null;
        // Holds the date of the last row examined. If every row is skipped as oversize, content
        // stays null, so the signed check also returns null.
        long checkSignTime = 0L;
        try {
            contentResolver = appContext.getContentResolver();
            cursor = queryDownloads(contentResolver, dir, name);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                    AdLogger.logDebug("ad", "id:" + id);
                    checkSignTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    AdLogger.logDebug("ad", "readFromSDForQ: " + checkSignTime);
                    long length = cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads.SIZE));
                    // Size is checked from the MediaStore column before opening, so a file over 1
                    // MiB is never read and the next, older row is read instead.
                    if (length > 1024 * 1024) {
                        //忽略大于1M的文件
                        continue;
                    }
                    Uri externalUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                    inputStream = contentResolver.openInputStream(externalUri);
                    byte[] chunk = new byte[BUFFER_SIZE];
                    int len;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    while ((len = inputStream.read(chunk)) != -1) {
                        if (byteTransform != null) {
                            // The transform runs in place on each chunk separately, so it must
                            // work byte by byte for the chunked result to match a whole-buffer
                            // transform. NegateTransform does, and offset is always 0 here.
                            byteTransform.onRead(chunk, 0, len);
                        }
                        bytes.write(chunk, 0, len);
                    }
                    // decoded whole, so a character split across two chunks stays intact
                    content = bytes.toString("utf-8");
                    // rows come newest first: the newest readable one is the stored copy
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure in the query, column lookup, open or read yields null, whether or not
            // checkSign is set.
            ex.printStackTrace();
            return null;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(cursor);
        }
        // Unsigned reads return the raw text, including any "#stamp" suffix a signed write left.
        if (checkSign) {
            return stripTimestamp(content, checkSignTime);
        } else {
            return content;
        }
    }

    static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MediaStore方式写入下载目录,已有同名记录时更新,否则新建
     */
    static void writeMediaStoreText(String dir, String name, String text, ByteTransform byteTransform, boolean signed) {
        // Outside any try, so a missing context throws straight to the calling task.
        ContentResolver contentResolver = appContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.BUCKET_DISPLAY_NAME, dir);
        values.put(MediaStore.Downloads.DISPLAY_NAME, name);
        // Seconds, the same unit as the stamp appended below and as the DATE_MODIFIED that
        // readMediaStoreText compares against.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
        // Yields Download/<subDir><dir>. For example, subDir "R/" and dir "cfg" give
        // "Download/R/cfg".
        values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subDir + dir);
        Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // Because of substring matching, the newest row whose name merely contains name is the one
        // updated. existingName then takes that row's name, so the signed check below reads the
        // same record.
        Cursor cursor = queryDownloads(contentResolver, dir, name);
        OutputStream outputStream = null;
        String existingName = name;
        Uri targetUri = null;
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    targetUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads._ID)));
                    existingName = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME));
                    if (TextUtils.isEmpty(existingName)) {
                        existingName = name;
                    }
                    values.put(MediaStore.Downloads.DISPLAY_NAME, existingName);
                    contentResolver.update(targetUri, values, null, null);
                }
            } catch (Exception ex) {
            } finally {
                closeQuietly(cursor);
            }
        }
        if (targetUri == null) {
            // A null result from insert means nothing is written.
            targetUri = contentResolver.insert(contentUri, values);
        }
        if (targetUri != null) {
            //已有时间戳有效的内容时不再写入
            if (signed && !TextUtils.isEmpty(readMediaStoreText(dir, existingName, byteTransform, true))) {
                return;
            }
            // The same class lock that FileWriteTask takes, so MediaStore and file writes in this
            // process do not interleave.
            synchronized (DownloadStore.class) {
                long time = System.currentTimeMillis() / 1000L;
                //带签名时在内容末尾附加秒级时间戳
                String data = signed ? text + TIMESTAMP_SEPARATOR + time : text;
                try {
                    outputStream = contentResolver.openOutputStream(targetUri);
                    // The transform changes this fresh byte array, never the text itself.
                    byte[] bytes = data.getBytes("utf-8");
                    if (byteTransform != null) {
                        byteTransform.onWrite(bytes, 0, bytes.length);
                    }
                    outputStream.write(bytes, 0, bytes.length);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(outputStream);
                }
            }
        }
    }

    static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before any read or write. It stores the context as given and builds subDir as
     * rootName followed by the separator.
     */
    public static void init(Context context) {
        appContext = context;
        subDir = rootName + File.separator;
    }

    /**
     * The Q+ branch matches the name exactly (unlike the LIKE queries) and removes every matching
     * row in any folder. The pre-Q branch removes one file under the root folder. All errors are
     * swallowed.
     */
    private static void deleteDownload(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = appContext.getContentResolver();
                String selection = android.provider.MediaStore.Downloads.DISPLAY_NAME + " = ?";
                String[] selectionArgs = new String[]{name};
                contentResolver.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else {
                // subDir already ends in a separator, so this path holds a doubled separator,
                // which File collapses.
                File file = new File(downloadDir, subDir + File.separator + name);
                file.delete();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Needs both dir and name. On Q+ the bucket name and display name must both match exactly.
     */
    private static void deleteDownloadFrom(String dir, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(dir)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = appContext.getContentResolver();
                String selection = android.provider.MediaStore.Downloads.BUCKET_DISPLAY_NAME + " = ? AND " + android.provider.MediaStore.Downloads.DISPLAY_NAME + " = ?";
                String[] selectionArgs = new String[]{dir, name};
                contentResolver.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else {
                File file = new File(downloadDir, subDir + File.separator + dir + File.separator + name);
                boolean delete = file.delete();
                AdLogger.logDebug("ad", "delete:" + delete);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Unsigned write. On Q+ there is no permission check, and an unmounted volume drops the write
     * silently. Below Q the folder and the empty file are created on the caller's thread, and only
     * the content write is queued.
     */
    private static void writeAsync(String dir, String name, String text, ByteTransform byteTransform) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                TaskExecutor.getExecutor().execute(new UnsignedWriteTask(dir, name, text, byteTransform));
            }
        } else {
            if (!PermissionHelper.isPermissionGranted(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                //写入SD卡公共目录
                File pubDir = new File(downloadDir, subDir + File.separator + dir);
                if (!pubDir.exists()) {
                    boolean res = pubDir.mkdirs();
                    AdLogger.logDebug("ad", "dir:" + res);
                    AdLogger.logDebug("ad", "dir:" + pubDir.getAbsolutePath());
                }
                File file = new File(pubDir, name);
                AdLogger.logDebug("ad", "file:" + file.getAbsolutePath());
                // If createNewFile fails, FileWriteTask sees no file and writes nothing.
                if (!file.exists()) {
                    try {
                        AdLogger.logDebug("ad", "file:" + file.createNewFile());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                TaskExecutor.getExecutor().execute(new FileWriteTask(file, text, byteTransform));
            }
        }
    }

    /**
     * Signed counterpart of writeAsync: same storage and permission gates, but the queued task
     * writes through the signed path, and below Q the task also gets dir and name.
     */
    public static void writeSignedAsync(String dir, String name, String text, ByteTransform byteTransform) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                TaskExecutor.getExecutor().execute(new SignedWriteTask(dir, name, text, byteTransform));
            }
        } else {
            if (!PermissionHelper.isPermissionGranted(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                //写入SD卡公共目录
                File pubDir = new File(downloadDir, subDir + File.separator + dir);
                if (!pubDir.exists()) {
                    pubDir.mkdirs();
                }
                File file = new File(pubDir, name);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                TaskExecutor.getExecutor().execute(new LegacyWriteTask(file, dir, name, byteTransform, text));
            }
        }
    }

    /**
     * Signed read: returns the text without its stamp, or null if the record is missing, has no
     * stamp, or the stamp is out of tolerance.
     */
    public static String readText(String dir, String name, ByteTransform byteTransform) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return readMediaStoreText(dir, name, byteTransform, true);
        } else {
            return readFileText(dir, name, byteTransform, true);
        }
    }

    /**
     * Unsigned read: returns whatever is stored, stamp included.
     */
    private static String readDownloadText(String dir, String name, ByteTransform byteTransform) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return readMediaStoreText(dir, name, byteTransform, false);
        } else {
            return readFileText(dir, name, byteTransform, false);
        }
    }

    /**
     * The pre-Q path: reads the whole file under Downloads/<subDir>/<dir>/<name>, applies the
     * transform once, and decodes it as UTF-8.
     */
    static String readFileText(String dir, String name, ByteTransform byteTransform, boolean checkSign) {
        //从SD卡公共目录读取
        File file;
        try {
            file = new File(downloadDir, subDir + File.separator + dir + File.separator + name);
            if (!file.exists()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        FileInputStream inputStream = null;
        FileChannel fileChannel = null;
        try {
            inputStream = new FileInputStream(file);
            fileChannel = inputStream.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            // The array is sized from the channel size at open. Reads are copied into it at a
            // running offset, so offset ends as the number of bytes read.
            byte[] array = new byte[(int) fileChannel.size()];
            int read = fileChannel.read(buffer);
            int offset = 0;
            while (read > 0) {
                ((Buffer) buffer).flip();
                buffer.get(array, offset, read);
                offset += read;
                ((Buffer) buffer).flip();
                read = fileChannel.read(buffer);
            }
            if (byteTransform != null) {
                // Unlike the MediaStore path, the transform runs once over the whole array after
                // reading.
                byteTransform.onRead(array, 0, offset);
            }
            String res = new String(array, 0, offset, "utf-8");
            if (checkSign) {
                // File.lastModified() is in milliseconds.
                return stripTimestamp(res, file.lastModified());
            } else {
                return res;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileChannel);
        }
    }

    /**
     * onRead must undo onWrite for stored text to read back unchanged. Both change the given array
     * in place.
     */
    public interface ByteTransform {
        /**
         * 数据写入
         *
         * @param buffer 发生变化的数据
         */
        void onWrite(byte[] buffer, int offset, int length);

        /**
         * 数据读取
         *
         * @param buffer 需要还原的数据
         */
        void onRead(byte[] buffer, int offset, int length);
    }

    /**
     * Two's-complement negation, which is its own inverse: 5 becomes -5 and back to 5, and -128
     * maps to itself because the byte wraps. Both methods walk indexes 0 to length-1 and do not
     * use offset.
     */
    public final static class NegateTransform implements ByteTransform {

        @Override
        public final void onWrite(byte[] buffer, int offset, int length) {
            //按位取反并补码:相反数:buffer[index] = (byte) (~buffer[index] + 1)
            if (buffer != null)
                for (int index = 0; index < length; index++) {
                    buffer[index] = (byte) (~buffer[index] + 1);
                }
        }

        @Override
        public final void onRead(byte[] buffer, int offset, int length) {
            for (int index = 0; index < length; index++) {
                buffer[index] = (byte) (~buffer[index] + 1);
            }
        }
    }
}
