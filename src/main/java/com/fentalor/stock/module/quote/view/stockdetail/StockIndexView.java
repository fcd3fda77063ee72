/*
 * Shows one text line for the Hang Seng index (market "hk", code "HSI") from a realtime quote
 * stream. onResume opens the subscription, and each successful update rewrites the text on the
 * main thread. onPause disposes the subscription, so updates flow only between resume and pause.
 * The view gets these callbacks only after it is added as an observer to a lifecycle.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;

/** The HK index strip: the Hang Seng index's price and change, read each time the page resumes. */
public class StockIndexView extends AppCompatTextView implements DefaultLifecycleObserver {

    /**
     * The open stream subscription, set on each resume and disposed on the next pause.
     */
    private Disposable request;

    public StockIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Stock index = Stock.newStock("hk", "HSI");
        // The user's quote permission for the hk market goes into the stream request.
        int permission = SingleManager.getUserInfo().getQuotePermission("hk");
        request = QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildRealtimeStream(index, 1, permission))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RealtimeStream stream) -> {
                    QuoteInfo info = stream.getSingleInfo();
                    // Updates that failed or carry no quote leave the previous text as it is, and
                    // stream errors are ignored.
                    if (stream.isSuccessed() && info != null && info.getQuote_data() != null) {
                        // Example: now 18234.5 and roc 1.234 give "Name  18234.50  +1.23%";
                        // Locale.US keeps the decimal point a dot.
                        setText(String.format(Locale.US, "%s  %.2f  %+.2f%%",
                                info.getStock().getName(), info.getQuote_data().getNow(), info.getQuote_data().getRoc()));
                    }
                }, e -> { });
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (request != null) {
            request.dispose();
        }
    }
}
