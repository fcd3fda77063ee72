package com.yx.basic.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yx.basic.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The device's pickers: choosing an image, and copying what a picker returned into the cache. */
public final class SystemAPI {

    private SystemAPI() {
    }

    /** Opens the system image picker; the answer comes to onActivityResult with the image's Uri. */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the image(s) a picker returned (its data Uri, or its clip items) into the cache folder
     * on an io thread, and tells the listener on the main thread.
     */
    public static void getFilesFormIntent(Activity activity, Intent data, ImageUtils.OnSaveImagesListener listener) {
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        Observable.fromCallable(() -> {
            File dir = new File(activity.getCacheDir(), "picked");
            dir.mkdirs();
            List<File> files = new ArrayList<>();
            for (Uri uri : uris) {
                File out = new File(dir, System.currentTimeMillis() + "_" + files.size() + ".jpg");
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) {
                        throw new IOException("cannot read " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                files.add(out);
            }
            if (files.isEmpty()) {
                throw new IOException("no image");
            }
            return files;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, e -> listener.onFailed(e.getMessage()));
    }
}
