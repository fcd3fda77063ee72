/*
 * Lets the user pick the source of a picture that is then sent to PhotoReviewActivity. The upload
 * button opens a dialog to take a photo or pick one from the album. Camera and album results come
 * back through onActivityResult with request codes 101 and 100, the codes openCamera and
 * onSourceSelected use. The chosen image is wrapped as a one-item AlbumFile list under "images".
 * This screen stays open beneath the review screen, so the dialog can be used again after
 * returning.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import kotlin.Unit;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.ActivityEvent;
import com.jakewharton.rxbinding4.view.RxView;

/**
 * 通过拍照/上传照片添加自选股
 *
 * @see PhotoReviewActivity 拍照/上传照片后跳转
 */
public class PictureToLoadStockActivity extends BaseActivity {
    private TitleBar titleBar;
    /**
     * Target of the last camera launch, read back when request 101 returns.
     */
    private File cameraFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_to_add_stock;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(ResourceUtils.getString(R.string.addstock_photo_upload_title));
        // Clicks are throttled to the first one per second, so a double tap opens one dialog; the
        // subscription ends when the activity is destroyed.
        RxView.clicks(findViewById(R.id.btn_upload))
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        // Global.init runs before the dialog; openCamera later reads
                        // Global.NATIVE_CAMERA_CACHE.
                        Global.init(getApplicationContext());
                        showImageSourceDialog();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album result: a missing data Uri is ignored. Otherwise a loading tip covers the file
        // copy and is dismissed on failure, or after the review screen is started with the first
        // file.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.getData() == null) {
                return;
            }
            Tip.showLoading(this);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {
                @Override
                public void onFailed(String msg) {
                    Tip.dismissLoading();
                }

                @Override
                public void onSuccess(List files) {
                    ArrayList list = new ArrayList();
                    AlbumFile photo = new AlbumFile();
                    photo.setPath(((File) files.get(0)).getPath());
                    list.add(photo);
                    startActivity(PhotoReviewActivity.createIntent(PictureToLoadStockActivity.this, list));
                    Tip.dismissLoading();
                }
            });
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // Camera result: the review opens only if the captured file exists.
            if (cameraFile != null && cameraFile.exists()) {
                ArrayList list = new ArrayList();
                AlbumFile photo = new AlbumFile();
                photo.setPath(cameraFile.getPath());
                list.add(photo);
                startActivity(PhotoReviewActivity.createIntent(PictureToLoadStockActivity.this, list));
            }
        }
    }

    /**
     * Launches this screen with a plain intent; no extras are read.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PictureToLoadStockActivity.class));
    }

    private void showImageSourceDialog() {
        Tip.showBottomImageDialog(this, Arrays.asList(new String[]{getString(R.string.addstock_photo_take_photo),
                getString(R.string.addstock_photo_album), getString(R.string.common_cancel)}),
                (dialog, itemView, position, text) -> onSourceSelected(dialog, itemView, position, text), false, null);
    }

    private void onSourceSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Position 0 opens the camera and 1 the album picker with request 100; the cancel entry at
        // 2 does nothing here.
        switch (position) {
            case 0:
                openCamera();
                break;
            case 1:
                SystemAPI.pickImage(PictureToLoadStockActivity.this, 100);
                break;
        }
    }

    private void openCamera() {
        // The name is the current time in milliseconds plus ".jpeg", so launches in different
        // milliseconds get different files in Global.NATIVE_CAMERA_CACHE.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, createCameraFileName());
        startActivityForResult(AppUtils.buildImageCaptureIntent(PictureToLoadStockActivity.this, cameraFile), 101);
    }

    private String createCameraFileName() {
        return System.currentTimeMillis() + ".jpeg";
    }
}
