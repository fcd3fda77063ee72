package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import io.reactivex.rxjava3.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A part of the quote tab that shows its figures as lines of text: it follows the page's quote
 * (quoteInfoObserver) and keeps one request of its own data at a time.
 */
public abstract class QuoteTextView extends AppCompatTextView {

    public final Observer<QuoteInfo> quoteInfoObserver = this::onQuote;
    protected StockDetailViewModel viewModel;
    protected NewsHttpLoader loader;
    private Disposable request;
    private boolean needRequest = true;
    private long quoteTime = -1;

    public QuoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    protected abstract void onQuote(QuoteInfo info);

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    /** Whether to ask for the data again: when flagged, or when the quote has moved on. */
    protected boolean shouldRequest(QuoteInfo info) {
        long time = info.getQuote_data().getTime();
        if (!needRequest && time == quoteTime) {
            return false;
        }
        needRequest = false;
        quoteTime = time;
        return true;
    }

    protected NewsHttpLoader loader() {
        if (loader == null) {
            loader = new NewsHttpLoader();
        }
        return loader;
    }

    /** Keeps this request, ending the one before. */
    protected void replace(Disposable next) {
        if (request != null) {
            request.dispose();
        }
        request = next;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        replace(null);
    }

    /** A price with the security's decimals. */
    static String price(double value, int priceBase) {
        return String.format(Locale.US, "%." + Math.max(0, priceBase) + "f", value);
    }

    /** A time of day (HH:mm) in the market's own zone. */
    static String hhmm(long millis, String market) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("us".equals(market) || "usoption".equals(market) ? "America/New_York"
                : "hk".equals(market) ? "Asia/Hong_Kong" : "Asia/Shanghai"));
        return format.format(new Date(millis));
    }
}
