/*
 * Stand-in for the device's media provider (authority "media"), for running the app under
 * Robolectric, which has no device behind it. Whenever it is asked, its rows are the files under
 * external storage as they are on disk: a file keeps its _id across calls (also through the app's
 * own rename update), and a video's duration is read from the file with Debian's ffprobe.
 * call("scan_file", path) indexes that file and returns its content URI in Intent.EXTRA_STREAM, as
 * MediaScannerConnection expects. The start and the tests register it with
 * Robolectric.setupContentProvider; the app's manifest does not declare it.
 */
package devicemedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("mp4", "video/mp4");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, duration INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, media_type INTEGER)");
        return true;
    }

    /** The rows of one URI: all files, pictures only or videos only, and maybe one id. */
    private SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) {
            qb.appendWhere("media_type=1");
        } else if (segments.contains("video")) {
            qb.appendWhere("media_type=3");
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            if (segments.contains("images") || segments.contains("video")) {
                qb.appendWhere(" AND ");
            }
            qb.appendWhere("_id=" + last);
        }
        return qb;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        sync();
        return builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        sync();
        return builder(uri).delete(db, selection, selectionArgs);
    }

    /** No sync first: a rename on disk is followed by this update, which keeps the row's _id. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return builder(uri).update(db, values, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app's files are indexed from the disk");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        sync();
        Bundle out = new Bundle();
        try (Cursor c = db.query("files", new String[]{"_id", "media_type"}, "_data=?",
                new String[]{new File(arg).getAbsolutePath()}, null, null, null)) {
            if (c.moveToFirst()) {
                Uri base = c.getInt(1) == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : c.getInt(1) == 3 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(base, c.getLong(0)));
            }
        }
        return out;
    }

    /** Brings the table in step with the files on disk. */
    private void sync() {
        Map<String, long[]> rows = new HashMap<>();
        try (Cursor c = db.query("files", new String[]{"_id", "_data", "_size", "date_modified"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(1), new long[]{c.getLong(0), c.getLong(2), c.getLong(3)});
            }
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        db.beginTransaction();
        try {
            for (File file : files) {
                long[] row = rows.remove(file.getAbsolutePath());
                ContentValues values = describe(file);
                if (row == null || row[1] != file.length() || row[2] != file.lastModified() / 1000) {
                    values.put("duration", values.getAsInteger("media_type") == 3 ? probeDuration(file) : 0);
                }
                if (row == null) {
                    db.insert("files", null, values);
                } else {
                    db.update("files", values, "_id=" + row[0], null);
                }
            }
            for (long[] gone : rows.values()) {
                db.delete("files", "_id=" + gone[0], null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static ContentValues describe(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MIME_TYPES.get(extension);
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("video/") ? 3 : 0);
        return values;
    }

    /** The video's duration in milliseconds, as Debian's ffprobe reads it; 0 when it can't. */
    private static long probeDuration(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            process.waitFor();
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
