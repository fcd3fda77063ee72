package com.yx.basic.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The text of an asset, or null when there is no such asset.
     */
    public static String readStringFromAssets(String name, Context context) {
        try (InputStream in = context.getAssets().open(name)) {
            return readString(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of a file, or null when it can't be read.
     */
    public static String readStringFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readString(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to the file (creating its folder), replacing what was there.
     */
    public static boolean writeStringToFile(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A content URI other apps may read for a file under the app's files or cache folder (the
     * app's FileProvider).
     */
    public static Uri getUriForFile(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
