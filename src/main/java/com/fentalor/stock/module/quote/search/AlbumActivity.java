/*
 * Lets the user browse device images in a three-column grid, one folder at a time, and returns the
 * chosen files under "images". onCreate starts loadImages, which reads the folders off the main
 * thread and hands them to applyFolders. That method relies on titleBar and albumAdapter having
 * been set in initBaseView. Tapping the title opens AlbumFolderPop, which switches the grid
 * through onFolderSelected. In choice mode each selection change opens GalleryActivity, and its
 * RESULT_OK returns the selection. Otherwise a bottom bar shows the count and a confirm button.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.AlbumAdapter;
import com.fentalor.stock.module.quote.search.view.AlbumFolderPop;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.album.MediaReader;
import com.yx.basic.common.album.data.AlbumFolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import com.trello.rxlifecycle4.android.ActivityEvent;

public class AlbumActivity extends BaseActivity {
    /**
     * Request code for the GalleryActivity preview; onActivityResult's parameter of the same name
     * shadows it, so the check there must read this.requestCode.
     */
    private final int requestCode = 100;
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    private View confirmView;
    private TextView countView;
    private AlbumFolderPop folderPopup;
    private AlbumAdapter albumAdapter;
    /**
     * Read from the extras "maxSize" (default 1) and "choice_mode" (default true) in initBaseView
     * and passed to the adapter; with choiceMode true the bottom count bar is hidden.
     */
    public int maxSize = 1;
    public boolean choiceMode;

    /**
     * Elements are cast to AlbumFolder. It starts empty, so a popup opened before loading finishes
     * is built over this empty list until applyFolders replaces it and drops that popup.
     */
    private ArrayList folders = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        choiceMode = getIntent().getBooleanExtra("choice_mode", true);
        maxSize = getIntent().getIntExtra("maxSize", 1);
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResourceUtils.getString(R.string.common_all_photo));
        titleBar.getTitleView().setCompoundDrawablePadding(DensityUtils.dp2px(7F));
        ResourceUtils.setCompoundDrawable(AlbumActivity.this, titleBar.getTitleView(), R.drawable.selector_album_more, DensityUtils.dp2px(11F), DensityUtils.dp2px(6F));
        recyclerView = findViewById(R.id.layout_list);
        recyclerView.setLayoutManager(new GridLayoutManager(AlbumActivity.this, 3));
        albumAdapter = new AlbumAdapter(null, AlbumActivity.this, choiceMode, maxSize, null);
        recyclerView.setAdapter(albumAdapter);
        countView = findViewById(R.id.tv_count);
        confirmView = findViewById(R.id.layout_confirm);
        findViewById(R.id.layout_bottom).setVisibility(choiceMode ? View.GONE : View.VISIBLE);

        bindListeners();
    }

    private void bindListeners() {
        albumAdapter.setOnSelectChangeListener(list -> onSelectionChanged(list));
        confirmView.setOnClickListener(view -> onConfirmClick(view));
        titleBar.getTitleView().setOnClickListener(view -> onTitleClick(view));
    }

    private void scheduleTitleReset() {
        // Clears the title's selected state 100 ms after the folder popup is dismissed, so the
        // next title tap toggles it back to selected and reopens the popup.
        titleBar.getTitleView().postDelayed(() -> clearTitleSelected(), 100);
    }

    private void onSelectionChanged(ArrayList list) {
        if (choiceMode)
            startActivityForResult(GalleryActivity.createIntent(AlbumActivity.this, list), requestCode);
        else
            updateCount(list.size());
    }

    /**
     * Example: count 3 shows "3" and enables confirm; count 0 hides the counter and disables
     * confirm.
     */
    public void updateCount(int count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        confirmView.setEnabled(count > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview's RESULT_OK comes from its complete button and returns the adapter's current
        // selection; a cancelled preview leaves this screen open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK)
            returnSelectedImages();
    }

    private void onConfirmClick(View view) {
        returnSelectedImages();
    }

    private void returnSelectedImages() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                albumAdapter.getSelectedFiles()));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
    }

    private void loadImages() {
        // Reads all images on an io thread and delivers them on the main thread. Delivery stops
        // once the activity is destroyed. Null or empty results are dropped, so applyFolders
        // always gets at least one folder.
        Observable.fromCallable(() -> new MediaReader(AlbumActivity.this, null, null, null, false).getAllImage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .filter(list -> isNotEmpty(list))
                .subscribe(folders -> applyFolders(folders));
    }

    /**
     * Shows the first folder. An existing popup holds the old list, so it is dismissed and nulled;
     * showFolderPopup then rebuilds it with the new list.
     */
    private void applyFolders(ArrayList list) {
        folders = list;
        if (folderPopup != null) {
            folderPopup.dismiss();
            folderPopup = null;
        }
        titleBar.setTitle(((AlbumFolder) folders.get(0)).getName());
        albumAdapter.setData(((AlbumFolder) folders.get(0)).getAlbumFiles());
    }

    private static boolean isNotEmpty(ArrayList list) {
        return list != null && list.size() > 0;
    }

    private void onTitleClick(View view) {
        // Each tap toggles the selected state; only the change to selected opens the popup.
        titleBar.getTitleView().setSelected(!titleBar.getTitleView().isSelected());
        if (titleBar.getTitleView().isSelected())
            showFolderPopup();
    }

    private void showFolderPopup() {
        if (folderPopup == null) {
            folderPopup = new AlbumFolderPop(AlbumActivity.this,
                    folders, folder -> onFolderSelected(folder));
            folderPopup.setOnDismissListener(() -> scheduleTitleReset());
        }
        folderPopup.showAsDropDown(titleBar);
    }

    /**
     * Switching folders resets the counter to 0 before replacing the grid data; the dismiss then
     * runs scheduleTitleReset through the listener set in showFolderPopup.
     */
    private void onFolderSelected(AlbumFolder item) {
        updateCount(0);
        titleBar.setTitle(item.getName());
        albumAdapter.setData(item.getAlbumFiles());
        folderPopup.dismiss();
    }

    private void clearTitleSelected() {
        titleBar.getTitleView().setSelected(false);
    }
}
