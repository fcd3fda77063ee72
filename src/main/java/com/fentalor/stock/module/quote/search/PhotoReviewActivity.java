/*
 * Uploads the first of the photos passed under "images" and shows the outcome in contentLayout as
 * a loading, error, empty or result view. uploadPhoto scales the image, sends it through
 * UserLoader, and routes the answer to onResponse or onRequestError. The error and empty views get
 * retryAction, which opens a dialog to take a new photo or pick one from the album. Those come
 * back through onActivityResult with request codes 101 and 100. Either result replaces photos with
 * one new AlbumFile and uploads again.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.view.EmptyView;
import com.fentalor.stock.module.quote.search.view.ErrorView;
import com.fentalor.stock.module.quote.search.view.LoadingView;
import com.fentalor.stock.module.quote.search.view.ResultView;
import com.fentalor.stock.module.quote.search.view.StatusView;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.PhotoToStockRequest;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.trello.rxlifecycle4.android.ActivityEvent;

public class PhotoReviewActivity extends BaseActivity {
    private ViewGroup contentLayout;
    private TitleBar titleBar;

    private StatusView loadingView, errorView, emptyView;
    private ResultView resultView;
    /**
     * Given to the error and empty views; runs retry, which asks for a new photo source.
     */
    public Runnable retryAction = () -> retry();
    /**
     * Response codes that show the empty view instead of the error view; checked by isRetryError.
     */
    private final int[] errorCodes = new int[]{910001, 910002, 910003, 910005};
    private ArrayList photos = new ArrayList();
    /**
     * Target file of the last camera launch, kept so the request-101 result can find the picture.
     */
    private File cameraFile;

    private Disposable requestDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_review;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // A null extra leaves photos empty, and uploadPhoto then returns without starting a
        // request.
        ArrayList photos = getIntent().getParcelableArrayListExtra("images");
        if (photos != null)
            this.photos.addAll(photos);

        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResourceUtils.getString(R.string.addstock_photo_result));
        contentLayout = findViewById(R.id.layout_content);
        showLoading();
        uploadPhoto();
    }

    public static Intent createIntent(Context context, ArrayList list) {
        Intent intent = new Intent(context, PhotoReviewActivity.class);
        intent.putExtra("images", list);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // An album result without a data Uri is ignored and the current view stays.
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
                    AlbumFile photo = new AlbumFile();
                    photo.setPath(((File) files.get(0)).getPath());
                    photos.clear();
                    photos.add(photo);
                    showLoading();
                    uploadPhoto();
                    Tip.dismissLoading();
                }
            });
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The camera result is used only when the file written to cameraFile exists.
            if (cameraFile != null && cameraFile.exists()) {
                AlbumFile photo = new AlbumFile();
                photo.setPath(cameraFile.getPath());
                photos.clear();
                photos.add(photo);
                showLoading();
                uploadPhoto();
            }
        }
    }

    public void uploadPhoto() {
        // A request still running is disposed first, so only the newest photo's response reaches
        // onResponse.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        if (this.photos == null || this.photos.size() == 0) return;
        // Only the first photo is sent. It is scaled with the 2097152L argument and the scaled
        // path is uploaded. The chain stops delivering once the activity is destroyed.
        requestDisposable = ImageUtils
                .scaleImage(((AlbumFile) photos.get(0)).getPath(), 2097152L)
                .flatMap(path -> loadStockFromPhoto(path))
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(response -> onResponse(response), e -> onRequestError(e));
    }

    /**
     * Returns null for a missing file; RxJava's flatMap turns a null source into an error, so that
     * case ends in onRequestError and the error view.
     */
    private static ObservableSource<BaseResponse<PhotoToStockResponse>> loadStockFromPhoto(String path) {
        File file = new File(path);
        return file.exists() ? new UserLoader().getStockFromPhoto(file, new PhotoToStockRequest("ALL")) : null;
    }

    private void onResponse(BaseResponse response) {
        // Example: a failed response with code 910002 shows the empty view, while any code not in
        // errorCodes shows the error view. A success with a non-empty arr_list shows the results;
        // an empty arr_list shows the empty view.
        if (!response.isSuccess() || response.getData() == null) {
            if (isRetryError(response.getCode())) {
                showEmptyView();
            } else {
                showError();
            }
        } else {
            if (Check.isNotEmpty((((PhotoToStockResponse) response.getData()).arr_list))) {
                showResults(((PhotoToStockResponse) response.getData()).arr_list);
            } else {
                showEmptyView();
            }
        }
    }

    private void onRequestError(Throwable e) {
        YXLog.e(TAG, e.getMessage());
        YXLog.e(TAG, e);
        showError();
    }

    private void showLoading() {
        // Each status view is built once over contentLayout and reused on later calls.
        if (loadingView == null) {
            loadingView = new LoadingView(contentLayout);
        }
        loadingView.show();
    }

    private void showError() {
        if (errorView == null) {
            errorView = new ErrorView(contentLayout, retryAction);
        }
        errorView.show();
    }

    private void showResults(List results) {
        // Without MARKET_US support, entries whose market is "us" in any case are removed from the
        // given list in place. Example: markets US, hk, HK leaves hk and HK. If every entry is
        // removed, the result view is still shown with an empty list.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                PhotoToStockResponse.ArrListBean bean = (PhotoToStockResponse.ArrListBean) iterator.next();
                if ("us".equalsIgnoreCase(bean.market))
                    iterator.remove();
            }
        }
        if (resultView == null)
            resultView = new ResultView(contentLayout);
        resultView.show();
        resultView.setData(results);
    }

    private boolean isRetryError(int code) {
        for (int i = 0; i < errorCodes.length; i++) {
            if (errorCodes[i] == code)
                return true;
        }
        return false;
    }

    private void retry() {
        // Global.init runs before the source dialog opens; onSourceSelected runs it again for the
        // camera option before openCamera reads Global.NATIVE_CAMERA_CACHE.
        Global.init(getApplicationContext());
        showSourceDialog();
    }

    private void showSourceDialog() {
        Tip.showBottomImageDialog(this, Arrays.asList(new String[]{getString(R.string.addstock_photo_take_photo),
                getString(R.string.addstock_photo_album), getString(R.string.common_cancel)}),
                (dialog, itemView, position, text) -> onSourceSelected(dialog, itemView, position, text), false, null);
    }

    private void onSourceSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Position 0 is the camera and 1 the album with request 100; position 2, the cancel entry,
        // does nothing here.
        switch (position) {
            case 0:
                Global.init(getApplicationContext());
                openCamera();
                break;
            case 1:
                SystemAPI.pickImage(PhotoReviewActivity.this, 100);
                break;
        }
    }

    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = new EmptyView(contentLayout, retryAction);
        }
        emptyView.show();
    }

    private void openCamera() {
        // Named by the current time in milliseconds under Global.NATIVE_CAMERA_CACHE; the file is
        // kept in cameraFile for the request-101 result.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, System.currentTimeMillis() + ".jpg");
        startActivityForResult(AppUtils.buildImageCaptureIntent(PhotoReviewActivity.this, cameraFile), 101);
    }
}
