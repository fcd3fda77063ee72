/*
 * Shows the user's saved news items, loading them a page at a time, with an edit mode for deleting
 * several items at once. loadData appends each page to collectList, using the current size as the
 * position to continue from. A scroll listener asks for the next page when a downward scroll comes
 * to rest on the last item. In edit mode a tap toggles an item's selection; otherwise it opens the
 * article. deleteSelected removes the selected items locally before calling the server and
 * restores a snapshot if the call fails. collectList is the state shared by the adapter, the
 * delete button and the paging, and updateUi brings the views back in line with it.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.StarNews;
import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import observer.ApiObserver;

import com.trello.rxlifecycle4.android.ActivityEvent;

import tth.BusEvent;

/**
 * 描述: 我的收藏列表
 */
public class MineCollectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    /**
     * Changed only in place (addAll, remove, clear) and never reassigned. Its size also serves as
     * the paging offset passed to loadData.
     */
    private List<StarNews> collectList = new ArrayList<>();
    private InformationLoader informationLoader = new InformationLoader();
    private Button deleteButton;
    private StateLayout stateLayout;
    /**
     * True while rows show selection marks. It is reset to false whenever the list becomes empty.
     */
    private boolean editMode;
    private TextView editView;
    /**
     * Subscription of the latest page request, kept so that the next loadData can cancel it.
     */
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collect);

        initViews();
        // Data is loaded once here; onResume only repaints. On the first resume the list is still
        // empty, so the empty view shows until the first page arrives.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints selection marks and the delete button when the user returns, for example from
        // an article.
        updateUi();//更新列表选中状态
    }

    private void initViews() {
        editView = findViewById(R.id.edit_tv);
        deleteButton = findViewById(R.id.delete_btn);
        stateLayout = findViewById(R.id.state_layout);
        deleteButton.setOnClickListener(this::onDeleteClick);
        // Retry from the empty or error state continues from collectList.size(), which is 0 when
        // nothing has loaded yet.
        stateLayout.setOnReloadListener(() -> {
            loadData();
        });
        initRecyclerView();
        initLoadMore();
        editView.setOnClickListener(MineCollectActivity.this::onEditClick);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, BusEvent.class)
                .subscribe(new ApiObserver<BusEvent>(){
                    @Override
                    public void onNext(BusEvent o) {
                        super.onNext(o);
                    }
                });

    }

    private void initLoadMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers the direction of the most recent scroll step. An upward or zero step
            // resets it to false.
            boolean shouldLoadMore = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved toward its end.
                shouldLoadMore = dy > 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 30 items loaded, index 29 fully visible equals 30 - 1. If the last step
                    // was downward, this loads more starting from 30.
                    if (lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1) {
                        if (shouldLoadMore){
                           loadData();
                        }
                    }
                }
            }
        });
    }

    private void updateUi(){
        // Only the empty case changes visibility here. Leaving edit mode when the last item is
        // deleted keeps the delete button hidden; a non-empty list leaves the state view to
        // loadData.
        if (collectList.isEmpty()) {
            stateLayout.showEmptyView();
            editView.setVisibility(View.GONE);
            editMode = false;//更新view状态为非编辑状态
        }

        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }


    private void updateDeleteButton() {
        // The button is visible only in edit mode and only when there are items to select.
        if (editMode && !collectList.isEmpty()){
            deleteButton.setVisibility(View.VISIBLE);
        }else {
            deleteButton.setVisibility(View.GONE);
        }
        int selectCount = countSelected();
        if (selectCount > 0) {
            // With 3 items selected, the label is the delete text followed by "(3)". Locale.CHINA
            // fixes how the digits are formatted.
            deleteButton.setText(String.format(Locale.CHINA, "%s(%d)", getString(R.string.delete),
                    selectCount));
        } else {
            deleteButton.setText(getString(R.string.delete));
        }
        // Disabled at zero, so the confirm dialog can't be reached with nothing selected.
        deleteButton.setEnabled(selectCount > 0);
    }

    private void onEditClick(View v) {
        // Leaving edit mode clears every selection, so old choices don't reappear next time.
        editMode = !editMode;
        if (!editMode){
            for (StarNews starNews : collectList){
                starNews.setSelected(false);
            }
            editView.setText(R.string.edit);
        }else {
            editView.setText(R.string.cancel);
        }
        updateUi();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(R.layout.star_news_item, new SlimInjector<StarNews>() {

                    @Override
                    public void onInject(StarNews data, IViewInjector injector) {
                        int position = injector.getItemPosition();
                        // Selection is read from collectList at the bound position, which is the
                        // same list the adapter was given.
                        StarNews starNews = collectList.get(position);
                        if (starNews.isSelected()){
                            ((ImageView) injector.findViewById(R.id.select_status_iv)).setImageResource(R.drawable.ic_selected);
                            injector.findViewById(R.id.border_layout).setBackgroundResource(R.drawable.star_news_item_selected_bg);
                        }else {
                            ((ImageView) injector.findViewById(R.id.select_status_iv)).setImageResource(R.drawable.ic_un_select);
                            injector.findViewById(R.id.border_layout).setBackgroundResource(R.drawable.star_news_item_bg);
                        }
                        // Each bound row also sets the delete button's visibility. Rows exist only
                        // when the list is non-empty, so this agrees with updateDeleteButton.
                        if (editMode){
                            injector.visible(R.id.select_status_iv);
                            deleteButton.setVisibility(View.VISIBLE);
                        }else {
                            injector.gone(R.id.select_status_iv);
                            deleteButton.setVisibility(View.GONE);
                        }
                        injector.text(R.id.title_tv, data.getTitle())
                                .text(R.id.source_tv, data.getSource())
                                .text(R.id.time_tv, DateUtil.getCollectNewsPublishTime( data.getPublishTime()));
                        List<String> imageUrlList = data.getImageUrl();
                        if (imageUrlList != null && !imageUrlList.isEmpty()) {
                            injector.visible(R.id.poster_iv);
                            // Only the first URL is loaded, rounded with a 2dp radius converted to
                            // pixels.
                            String imageUrl = imageUrlList.get(0);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageLoader.loadRounded(BaseApplication.get(), imageUrl, UIUtil.dip2px(2.0F),
                                        ((ImageView) injector.findViewById(R.id.poster_iv)));
                            }
                        } else {
                            injector.gone(R.id.poster_iv);
                        }

                        // The position is read again at click time rather than reused from bind
                        // time, so the tap reaches the right item after others have been removed.
                        injector.clicked(R.id.item_view, v -> {
                            if (editMode){
                                int itemPosition = injector.getItemPosition();
                                StarNews item = collectList.get(itemPosition);
                                item.setSelected(!item.isSelected());
                                updateUi();
                            }else {
                                // Skip types 1 and 2 both open the detail screen with the news id
                                // and that type. Any other value makes the tap do nothing.
                                int skipType = data.getSkipType();
                                if (skipType == 1) {
                                    String skipUrl = data.getNewsId();
                                    InfoDetailActivity.start(MineCollectActivity.this,"", 1, skipUrl);
                                } else if (skipType == 2) {
                                    String skipUrl = data.getNewsId();
                                    InfoDetailActivity.start(MineCollectActivity.this,"", 2, skipUrl);
                                }
                            }

                        });
                    }
                })
                .attachTo(recyclerView);
        adapter.updateData(collectList);
    }


    private void onDeleteClick(View view) {
        // The count goes into the confirm text; deleteSelected runs only if the user confirms in
        // the dialog.
        int selectedCount = countSelected();
        Tip.showConfirmDialog(
                this,
                String.format(getString(R.string.confirm_delete_count), selectedCount),
                this::deleteSelected
        );
    }

    private void loadData() {
        // Cancels a page request still in flight, so two loads don't both append results for the
        // same offset.
        if (disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // Passes 30 and the number of items already held. For example, with 60 held the next call
        // passes 60, so each call continues after the pages already appended.
        informationLoader.getStarNewsList(30, collectList.size())
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new ApiObserver<BaseResponse<StarListResponse>>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // The error view appears only when there is nothing to show. A failed
                        // later page keeps the items already loaded.
                        if (collectList.isEmpty()) {
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<StarListResponse> response) {
                        if (response.isSuccess()) {
                            // Pages are appended, not replaced, which keeps earlier pages and the
                            // offset consistent.
                            collectList.addAll(response.getData().getStarNewsList());
                            if (collectList.isEmpty()) {
                                stateLayout.showEmptyView();
                                editView.setVisibility(View.GONE);
                            } else {
                                stateLayout.showSuccessView();
                                editView.setVisibility(View.VISIBLE);
                            }
                            updateUi();
                        } else {
                            Tip.showToastQuiet(response.getMsg());
                            if (collectList.isEmpty()) {
                                stateLayout.showErrorView();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }
                });
    }

    private void deleteSelected() {
        StringBuilder builder = new StringBuilder();
        // Snapshot taken before removal, so a failed server call can restore the list exactly as
        // it was.
        final List<StarNews> backup = new ArrayList<>(collectList);
        Iterator<StarNews> iterator = collectList.iterator();
        while (iterator.hasNext()) {
            StarNews news = iterator.next();
            if (news.isSelected()) {
                // Selected ids a and b build "a|b|", and the trailing bar is stripped below to
                // give "a|b".
                builder.append(news.getNewsId()).append("|");
                iterator.remove();
            }
        }
        // The guard matters because with nothing selected the builder is empty and lastIndexOf
        // would return -1.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf("|"));
        }
        // The joined ids and false go to the loader's star call. The list on screen already lacks
        // these items while the call runs.
        informationLoader.starInformation(builder.toString(), false)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onError(Throwable t) {
                        // On any error the whole list comes back from the snapshot, selections
                        // included.
                        Tip.showToastById3(R.string.delete_fail);
                        collectList.clear();
                        collectList.addAll(backup);
                        updateUi();
                    }

                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            Tip.showToastById3(R.string.delete_success);
                            updateUi();
                            // If fewer than 30 items remain, more are fetched to fill the screen
                            // from the reduced count. For example, 30 loaded with 5 deleted leaves
                            // 25, so the next load starts from 25.
                            if (collectList.size()<30){
                                loadData();
                            }
                        } else {
                            Tip.showToastQuiet(response.getMsg());
                            collectList.clear();
                            collectList.addAll(backup);
                            updateUi();
                        }
                    }
                });
    }

    /**
     * Counts the selected items for the button label and the confirm text. It returns 0 for an
     * empty list.
     */
    private int countSelected() {
        int selectedCount = 0;
        for (StarNews news : collectList) {
            if (news.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }
}
