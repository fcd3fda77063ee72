/*
 * Runs one MediaStore query over external images sorted by DATE_ADDED descending and walks the
 * cursor once. Each kept row becomes one AlbumFile that is added both to the all-images folder and
 * to its bucket's folder, so every list keeps the newest-first order. Buckets are kept in a
 * LinkedHashMap, so after the all-images folder they come out in the order their first image was
 * met.
 */
package com.yx.basic.common.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fentalor.stock.R;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.album.data.AlbumFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's images from the MediaStore, newest first: one folder with all of them, then
 * one per bucket. The filters (size, MIME type, duration) are not used by its callers: null or
 * false leaves everything in.
 */
public class MediaReader {

    /**
     * Returning true drops the value: a row is skipped when a set size or MIME filter accepts it.
     */
    public interface Filter<T> {
        boolean filter(T attribute);
    }

    private final Context context;
    private final Filter<Long> sizeFilter;
    private final Filter<String> mimeFilter;
    private final Filter<Long> durationFilter;
    private final boolean filterVisibility;

    public MediaReader(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter,
                       Filter<Long> durationFilter, boolean filterVisibility) {
        this.context = context;
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.durationFilter = durationFilter;
        this.filterVisibility = filterVisibility;
    }

    public ArrayList<AlbumFolder> getAllImage() {
        AlbumFolder all = new AlbumFolder(context.getString(R.string.common_all_photo));
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        // The order of these columns fixes the indexes 0 to 3 read in the loop.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        // try-with-resources closes the cursor however the loop ends. A null cursor is allowed and
        // just gives no rows, which leaves the all-images folder empty and adds no bucket folders.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                long size = cursor.getLong(2);
                String mime = cursor.getString(3);
                if (path == null || sizeFilter != null && sizeFilter.filter(size)
                        || mimeFilter != null && mimeFilter.filter(mime)) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                all.getAlbumFiles().add(file);
                // A null bucket name is mapped to an empty name, so all such images share one
                // folder instead of each needing a null map key.
                String name = bucket == null ? "" : bucket;
                AlbumFolder folder = buckets.get(name);
                if (folder == null) {
                    folder = new AlbumFolder(name);
                    buckets.put(name, folder);
                }
                folder.getAlbumFiles().add(file);
            }
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(buckets.values());
        return folders;
    }
}
