/*
 * Builds a full-width popup from popup_album_folder and fills its folder list with one row per
 * folder, each showing the folder's name and its file count. Tapping a row hands that row's folder
 * to the caller's OnFolderSelected. Closing the popup after a choice is left to that callback or
 * to a touch outside the window.
 */
package com.fentalor.stock.module.quote.search.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.common.album.data.AlbumFolder;

import java.util.ArrayList;

/** The picker's folder list under its title: a tap reports the folder. */
public class AlbumFolderPop extends PopupWindow {

    public interface OnFolderSelected {
        void onSelected(AlbumFolder folder);
    }

    public AlbumFolderPop(Activity activity, ArrayList<AlbumFolder> folders, OnFolderSelected callback) {
        // The final true makes the window focusable. It spans the parent's width and is as tall as
        // its rows.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_album_folder, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Touches outside the window dismiss it, and the drawable gives it the foreground colour
        // as its background.
        setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.colorForeground)));
        setOutsideTouchable(true);
        LinearLayout list = getContentView().findViewById(R.id.layout_folders);
        for (AlbumFolder folder : folders) {
            // Each row is inflated against the list to get its layout params but is not attached
            // until addView below. An empty folders list leaves the list blank.
            View row = LayoutInflater.from(activity).inflate(R.layout.item_album_folder, list, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(folder.getName());
            ((TextView) row.findViewById(R.id.tv_count)).setText(String.valueOf(folder.getAlbumFiles().size()));
            // The lambda captures this iteration's folder, so each row reports its own folder.
            row.setOnClickListener(v -> callback.onSelected(folder));
            list.addView(row);
        }
    }
}
