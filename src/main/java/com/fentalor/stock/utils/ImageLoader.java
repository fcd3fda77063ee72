package com.fentalor.stock.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads images into views through Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * The image at url, with the placeholder shown while it loads and when it fails.
     */
    public static void load(Context context, String url, int placeholderRes, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /**
     * A drawable resource with its corners rounded by radius pixels.
     */
    public static void loadImage(Context context, int res, int radius, ImageView view) {
        Glide.with(context).load(res).transform(new RoundedCorners(Math.max(1, radius))).into(view);
    }

    /**
     * The image at url with its corners rounded by radius pixels.
     */
    public static void loadRounded(Context context, String url, int radius, ImageView view) {
        Glide.with(context).load(url).transform(new RoundedCorners(Math.max(1, radius))).into(view);
    }

    /**
     * An avatar: the image at url, the placeholder while it loads and when it fails.
     */
    public static void loadAvatar(Context context, String url, ImageView view, int placeholderRes) {
        load(context, url, placeholderRes, view);
    }

    /**
     * The image at url with its corners rounded by radius pixels, the placeholder while it loads
     * and when it fails.
     */
    public static void loadRounded(Context context, String url, int radius, int placeholderRes, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                .transform(new RoundedCorners(Math.max(1, radius))).into(view);
    }
}
