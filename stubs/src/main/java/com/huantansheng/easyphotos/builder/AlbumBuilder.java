// Stand-in for EasyPhotos' AlbumBuilder (not served here).
// Instead of EasyPhotos' own album screen it opens the system picker (ACTION_GET_CONTENT) for the filtered type,
// and hands the picked files to the SelectCallback as Photos with readable file paths.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.utils.result.EasyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlbumBuilder {

    private final FragmentActivity activity;
    private int count = 1;
    private String filter;          // "image" or "video"; null: both
    private boolean gif = true;
    private long minFileSize;

    public AlbumBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The system picker has no camera entry: only files already on the device can be picked. */
    public AlbumBuilder enableSystemCamera(boolean enable) {
        return this;
    }

    /** At most this many files are returned. */
    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /** EasyPhotos crops in its own screen; the system picker returns the picked image uncropped. */
    public AlbumBuilder isCrop(boolean crop) {
        return this;
    }

    /** Ratio of the crop frame; without the crop screen (see isCrop) there is nothing to apply it to. */
    public AlbumBuilder setAspectRatio(float x, float y) {
        return this;
    }

    /** Return as soon as one file is checked: the system picker already does that when one file is asked for. */
    public AlbumBuilder enableSingleCheckedBack(boolean enable) {
        return this;
    }

    /** "image" or "video": which kind of file may be picked. */
    public AlbumBuilder filter(String type) {
        this.filter = type;
        return this;
    }

    /** Whether GIFs count as images (the picker shows them; they are dropped from the result when false). */
    public AlbumBuilder setGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** Images and videos are never mixed here: the picker is opened for one type (see filter). */
    public AlbumBuilder setSelectMutualExclusion(boolean exclusion) {
        return this;
    }

    /** Files smaller than this many bytes are dropped from the result. */
    public AlbumBuilder setMinFileSize(long minFileSize) {
        this.minFileSize = minFileSize;
        return this;
    }

    /** The picked files are returned as they are: no compression step. */
    public AlbumBuilder isCompress(boolean compress) {
        return this;
    }

    /** The puzzle (collage) entry belongs to EasyPhotos' album screen, which the system picker replaces. */
    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    /** The "clear selection" entry belongs to EasyPhotos' album screen, which the system picker replaces. */
    public AlbumBuilder setCleanMenu(boolean show) {
        return this;
    }

    /** Opens the picker; {@code callback} gets the picked files, or nulls when the user cancels. */
    public void start(SelectCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (filter != null) {
            intent.setType(filter + "/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        if (count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Context context = activity.getApplicationContext();
        EasyResult.get(activity).startForResult(intent, (resultCode, data) -> {
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            if (uris.isEmpty()) {
                callback.onResult(null, null, false);
                return;
            }
            // reading sizes and copying files can take a while: off the main thread, answer on it
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                ArrayList<Photo> photos = new ArrayList<>();
                ArrayList<String> paths = new ArrayList<>();
                for (Uri uri : uris) {
                    // The picker sets no upper limit, so files past count are dropped here;
                    // EasyPhotos' album instead stops the user from picking more.
                    if (photos.size() >= count) break;
                    Photo photo = toPhoto(context, uri);
                    if (photo == null) continue;
                    if (!gif && "image/gif".equals(photo.type)) continue;
                    if (photo.size < minFileSize) continue;
                    photos.add(photo);
                    paths.add(photo.path);
                }
                // isOriginal is always false here, since the picker has no original-size choice;
                // in EasyPhotos' album the user can choose one.
                main.post(() -> callback.onResult(photos, paths, false));
            }, "EasyPhotos-result").start();
        });
    }

    private static Photo toPhoto(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        String path = null;
        long size = -1;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            path = file.getPath();
            name = file.getName();
            size = file.length();
        } else {
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (i >= 0 && !c.isNull(i)) name = c.getString(i);
                    i = c.getColumnIndex(OpenableColumns.SIZE);
                    if (i >= 0 && !c.isNull(i)) size = c.getLong(i);
                    i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (i >= 0 && !c.isNull(i)) path = c.getString(i);
                }
            } catch (RuntimeException ignored) {
                // provider refused the query: fall back to reading the stream below
            }
            if (path == null || !new File(path).canRead()) path = copyToCache(context, uri, name);
            if (path == null) return null;
            if (size < 0) size = new File(path).length();
        }

        String type = resolver.getType(uri);
        if (type == null && name != null && name.lastIndexOf('.') >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        }

        int width = 0, height = 0;
        long duration = 0;
        if (type != null && type.startsWith("video")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException ignored) {
                // not a readable video: sizes stay 0
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
        return new Photo(name, uri, path, type, size, width, height, duration);
    }

    /** Copies a content Uri that has no readable file behind it into the cache, so that callers get a file path. */
    private static String copyToCache(Context context, Uri uri, String name) {
        File dir = new File(context.getCacheDir(), "easyphotos");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File target = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "file" : name.replace('/', '_')));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return target.getPath();
        } catch (IOException | RuntimeException e) {
            target.delete();
            return null;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
