package com.fentalor.stock.utils;

import android.os.Handler;
import android.os.Looper;

import com.fentalor.stock.module.information.api.InformationLoader;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the news a feed showed, with the algorithm that recommended each. The reports of one
 * turn of the main thread go to the server as one request.
 */
public class NewsReporter {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Map<String, String>> pending = new ArrayList<>();
    private final InformationLoader loader = new InformationLoader();

    public synchronized void report(String newsId, String algorithm) {
        if (newsId == null) {
            return;
        }
        Map<String, String> item = new HashMap<>();
        item.put("newsId", newsId);
        item.put("algorithm", algorithm == null ? "" : algorithm);
        pending.add(item);
        if (pending.size() == 1) {
            handler.post(this::flush);
        }
    }

    private void flush() {
        List<Map<String, String>> items;
        synchronized (this) {
            items = new ArrayList<>(pending);
            pending.clear();
        }
        if (!items.isEmpty()) {
            loader.reportNews(items).subscribe(new NextObserver<BaseResponse<Object>>() { });
        }
    }
}
