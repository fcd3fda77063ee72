/*
 * Shows one news item fetched by ID. The start overloads fill in null for algorithm and pageType
 * and store all five extras, but getBundleData reads only key_id. load then fetches that item's
 * detail and shows either a formatted text or an error message.
 */
package com.fentalor.stock.module.web;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.base.DetailScreenActivity;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.yx.basic.utils.DateUtil;

/**
 * The detail page of a news item or notice (key_id): its title, time, source and text from the
 * news service.
 */
public class InfoDetailActivity extends DetailScreenActivity {

    /**
     * This stays null when no key_id extra was passed.
     */
    private String id;

    public static void start(Context context, String url, int type, String id) {
        start(context, url, type, id, null, null);
    }

    public static void start(Context context, String url, int type, String id, String algorithm) {
        start(context, url, type, id, algorithm, null);
    }

    /**
     * Without an activity context the intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, String url, int type, String id, String algorithm, String pageType) {
        Intent intent = new Intent(context, InfoDetailActivity.class)
                .putExtra("key_url", url)
                .putExtra("key_type", type)
                .putExtra("key_id", id)
                .putExtra("key_algorithm", algorithm)
                .putExtra("key_page_type", pageType);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void getBundleData() {
        id = getIntent().getStringExtra("key_id");
        // The title is a fixed string resource and does not depend on the item.
        setTitle(R.string.info_detail_title);
    }

    @Override
    protected void load() {
        // Binding to the lifecycle drops the answer if the screen is gone before it arrives.
        new InformationLoader().getNewsDetail(id).compose(bindToLifecycle()).subscribe(response -> {
            NewsBean news = response.getData();
            // A failed answer or missing data shows the server message. Otherwise the title, the
            // publish time as "yyyy-MM-dd HH:mm", the source ("" when null) and the content fill
            // the info_detail_values string. A thrown error shows its exception message.
            show(!response.isSuccess() || news == null ? response.getMsg() : getString(R.string.info_detail_values, news.getTitle(),
                    DateUtil.getStrTimeFormat(news.getPublishTime(), "yyyy-MM-dd HH:mm"), news.getSource() == null ? "" : news.getSource(), news.getContent()), null);
        }, e -> show(e.getMessage(), null));
    }
}
