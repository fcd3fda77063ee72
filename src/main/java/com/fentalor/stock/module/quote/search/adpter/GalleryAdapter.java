/*
 * Each page is a new full-size ImageView loaded from the file's path and added to the pager's
 * container. instantiateItem returns that view as the page key, which isViewFromObject compares by
 * identity and destroyItem removes. The list is kept as passed, with null replaced by an empty
 * list.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.yx.basic.common.album.data.AlbumFile;

import java.util.ArrayList;

/** The preview pages: one image per picked file. */
public class GalleryAdapter extends PagerAdapter {

    private final ArrayList<AlbumFile> images;
    private final Activity activity;

    public GalleryAdapter(ArrayList<AlbumFile> images, Activity activity) {
        this.images = images == null ? new ArrayList<>() : images;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so identity is the whole test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder shows until the image has loaded.
        ImageLoader.load(activity, images.get(position).getPath(), R.drawable.placeholder_disscuss_white, image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view frees the page; a later visit builds a fresh one.
        container.removeView((View) object);
    }
}
