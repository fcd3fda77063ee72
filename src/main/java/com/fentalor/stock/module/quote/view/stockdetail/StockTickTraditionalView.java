/*
 * Lists up to ten recent time-sharing points as text, newest first, in a child TextView with id
 * tick_list. Each quote from quoteInfoObserver is reduced to a "time/level" key, and the points
 * are requested from the view model only when that key changes. A failed request or a pause clears
 * the key, so the next quote requests again. setViewModel must be called first, or quotes are
 * ignored.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

/**
 * The latest ticks (time, price, volume; newest first) under the delayed-quote notice. They are
 * read again when the served quote's time or level differs from the state they were read at
 * (marketStatus; null reads them on the next quote).
 */
public class StockTickTraditionalView extends LinearLayout implements DefaultLifecycleObserver {

    public final Observer<QuoteInfo> quoteInfoObserver = this::onQuote;
    /**
     * The key of the last request; setting it to null from outside forces a reload on the next
     * quote.
     */
    public String marketStatus;
    private StockDetailViewModel viewModel;
    private Disposable request;

    public StockTickTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void onQuote(QuoteInfo info) {
        // Example: time 93000 at level 1 gives "93000/1"; the same key again means there is
        // nothing new to read.
        String status = info.getQuote_data().getTime() + "/" + info.getLevel();
        if (status.equals(marketStatus) || viewModel == null) {
            return;
        }
        marketStatus = status;
        // A new request replaces one still in flight, so a late reply cannot overwrite newer
        // points.
        if (request != null) {
            request.dispose();
        }
        request = viewModel.requestTimeSharing().subscribe(this::show, e -> marketStatus = null);
    }

    private void show(List<TimeSharingData> points) {
        StringBuilder text = new StringBuilder();
        // Example: 25 points print indexes 24 down to 15, 3 points print 2 down to 0, and no
        // points leave the text empty.
        for (int i = points.size() - 1; i >= Math.max(0, points.size() - 10); i--) {
            TimeSharingData point = points.get(i);
            text.append(QuoteTextView.hhmm(point.getTime(), viewModel.stock.getMarket())).append("  ")
                    .append(point.getPrice()).append("  ").append(point.getVolume()).append('\n');
        }
        ((TextView) findViewById(R.id.tick_list)).setText(text.toString().trim());
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (request != null) {
            request.dispose();
        }
        // Cleared so the first quote after resume reloads even when its key matches.
        marketStatus = null;
    }
}
