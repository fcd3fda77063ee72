/*
 * Shows the account's login history as a vertical list and fetches it again on every resume. The
 * response replaces historyList with the server's list. That list is sorted newest first, and then
 * the first entry of each calendar day is flagged so the adapter can draw a day header above it.
 * The order of these steps matters: markDateTitles flags the first occurrence in list order, so it
 * must run after sortByCreateTime. The adapter built in initView is then handed the new list
 * through updateData.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginDeviceHistoryAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import observer.ApiObserver;

/**
 * 描述：登录历史记录
 */
public class LoginDeviceHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LoginDeviceHistoryAdapter adapter;
    /**
     * Starts empty so the adapter built in initView has a list before any response arrives. onNext
     * later assigns the server's list object to this field instead of filling this one, which is
     * why updateData has to be called with it.
     */
    private List<DeviceLoginBlogResponse.DeviceLoginDetailModel> historyList = new ArrayList<>();

    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device_history);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the log each time the screen comes back
        // to the front.
        loadLoginLog();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LoginDeviceHistoryAdapter(this, historyList);
        recyclerView.setAdapter(adapter);
    }

    private void loadLoginLog() {
        // The request is bound to the activity lifecycle and shows a loading indicator while it
        // runs.
        userLoader.getListLoginLog("")
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ApiObserver<BaseResponse<DeviceLoginBlogResponse>>() {
                    @Override
                    public void onNext(BaseResponse<DeviceLoginBlogResponse> resp) {
                        super.onNext(resp);
                        // A failed response, or one missing its data or its list, leaves the list
                        // already on screen unchanged.
                        if (!resp.isSuccess() || resp.getData() == null || resp.getData().getList() == null) return;
                        historyList = resp.getData().getList();
                        //按照日期从大往小排
                        sortByCreateTime();
                        //yyyy/MM/dd 的时间需要分组显示
                        markDateTitles();

                        adapter.updateData(historyList);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sorts newest first by createTime in "yyyy-MM-dd HH:mm:ss". An entry whose time fails to
     * parse goes after one that parses; two that fail compare equal. An entry with a null time compares equal to any other
     * entry.
     */
    private void sortByCreateTime() {
        // One formatter is shared by every comparison in this sort and reads the server's
        // "yyyy-MM-dd HH:mm:ss" strings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Collections.sort(historyList, (o1, o2) -> {
            if (o1.getCreateTime() != null && o2.getCreateTime() != null) {
                Date date1, date2;
                try {
                    date1 = format.parse(o1.getCreateTime());
                } catch (ParseException e) {
                    // Reached only when o1 fails to parse. If o2 parses, the result 1 puts o1
                    // after o2; if o2 also fails, the two compare equal.
                    try { format.parse(o2.getCreateTime()); return 1; } catch (ParseException e2) { return 0; }
                }
                try {
                    date2 = format.parse(o2.getCreateTime());
                } catch (ParseException e) {
                    return -1;
                }
                // The operands are reversed to get descending order: when date1 is later than
                // date2 the result is negative, so o1 comes first.
                return date2.compareTo(date1);
            }
            return 0;
        });
    }

    private void markDateTitles() {
        // Holds the day strings already seen. Set.add returns false for a repeat, so only the
        // first entry of each day gets a header.
        Set<String> dateTitles = new HashSet<>();
        for (int i = 0; i < historyList.size(); i++) {
            String dateTitle;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A null createTime makes parse throw NullPointerException, which the catch below
                // handles like a bad format.
                Date time = sdf.parse(historyList.get(i).getCreateTime());
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                dateTitle = sdf.format(time);
            } catch (ParseException | NullPointerException e) {
                // Every null or unparseable time falls into this one "--" bucket, so only the
                // first of them shows a header.
                dateTitle = "--";
            }

            // Two entries from the same day followed by one from the day before get the flags
            // true, false, true. Setting false explicitly also clears any flag left over from an
            // earlier list.
            if (dateTitles.add(dateTitle)) {
                historyList.get(i).setShowDateTitle(true);
            } else {
                historyList.get(i).setShowDateTitle(false);
            }
        }
    }
}
