package com.yx.basic.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Picture helpers: shrink an image before upload, read its size, save a picture for the gallery.
 */
public final class ImageUtils {

    private static final String TAG = "ImageUtils";
    /** Longest side of an image after compressImage. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private ImageUtils() {
    }

    /** The outcome of saving the images a picker returned. */
    public interface OnSaveImagesListener {
        void onFailed(String msg);

        void onSuccess(List<File> files);
    }

    /**
     * A JPEG copy of the image in the cache folder, its longest side at most 1280 px; null when the
     * file is not an image.
     */
    public static String compressImage(String filePath) {
        int[] size = getBitmapSize(filePath);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longest = Math.max(size[0], size[1]);
        options.inSampleSize = 1;
        while ((longest + options.inSampleSize - 1) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(BaseApplication.get().getCacheDir(), "compress");
        dir.mkdirs();
        File out = new File(dir, new File(filePath).getName() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            YXLog.e(TAG, e);
            return null;
        }
    }

    /** Width and height of the image file, or null when it is not an image. */
    public static int[] getBitmapSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Saves the picture as a JPEG where the gallery shows it: from Android 10 through the media
     * store into the shared pictures folder, before it in the app's pictures folder, which the
     * media scanner is told of; returns the file, or null when it can't be written.
     */
    public static File savePictureToLocal(Activity activity, Bitmap bitmap, String fileName) {
        Context context = activity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream os = uri == null ? null : context.getContentResolver().openOutputStream(uri)) {
                if (os == null) {
                    return null;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } catch (IOException e) {
                YXLog.e(TAG, e);
                return null;
            }
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            YXLog.e(TAG, e);
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file;
    }

    /**
     * On an io thread: the path itself when the file is at most maxBytes long, else a compressed
     * copy (compressImage); an error when it is no image or still too long.
     */
    public static io.reactivex.rxjava3.core.Observable<String> scaleImage(String filePath, long maxBytes) {
        return io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            File file = new File(filePath);
            if (!file.isFile()) {
                throw new IOException("no such file: " + filePath);
            }
            if (file.length() <= maxBytes) {
                return filePath;
            }
            String compressed = compressImage(filePath);
            if (compressed == null || new File(compressed).length() > maxBytes) {
                throw new IOException("image too large: " + filePath);
            }
            return compressed;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }
}
