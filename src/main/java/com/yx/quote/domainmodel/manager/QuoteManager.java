package com.yx.quote.domainmodel.manager;

import com.google.gson.Gson;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.base.QuoteError;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.CapFlowStream;
import com.yx.quote.domainmodel.stream.CapNetStream;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.OptionChainStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.StocksStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;
import com.yx.quote.network.util.ConfigManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import config.HkQuoteConfig;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * The quote streams of the app. requestStream answers a stream once; beginWatchStream answers it
 * and then reads it again every freq seconds (the "push": the stand-in's data read again), until
 * the subscriber disposes or stopWatch is called. A failure is answered as a failed stream (with its error), never as an
 * Rx error, so a watch goes on after a bad read.
 */
public class QuoteManager {

    private static volatile boolean mergeIgnoreTime;

    private final Gson gson = new Gson();
    private final PublishSubject<DomainModelStream> stops = PublishSubject.create();

    /**
     * Whether a pushed quote is merged into the one held even when it is older.
     */
    public static void mergeQuoteIgnoreTime(boolean ignoreTime) {
        mergeIgnoreTime = ignoreTime;
    }

    public static boolean isMergeQuoteIgnoreTime() {
        return mergeIgnoreTime;
    }

    // ---- stream builders ----

    public static RealtimeStream buildRealtimeStream(Collection<Stock> stocks, int level, boolean delay, int permission) {
        return new RealtimeStream(stocks, level, delay, permission);
    }

    public static RealtimeStream buildRealtimeStream(Collection<Stock> stocks, int level, int permission) {
        return new RealtimeStream(stocks, level, false, permission);
    }

    public static RealtimeStream buildRealtimeStream(Stock stock, int level, boolean delay, int permission) {
        return new RealtimeStream(Collections.singletonList(stock), level, delay, permission);
    }

    public static RealtimeStream buildRealtimeStream(Stock stock, int level, int permission) {
        return new RealtimeStream(Collections.singletonList(stock), level, false, permission);
    }

    public static MultipleTimeSharingStream buildMultipleTimeSharingStream(Collection<Stock> stocks, int level, int permission) {
        return new MultipleTimeSharingStream(stocks, level, permission);
    }

    /** One rank list (see {@link RankInfo}), but direction 0 descending, 1 ascending, as its callers send it. */
    public static MultipleRankStream buildMultipleRankStream(String market, String code, int sortType, int direction,
                                                             int from, int count, int subType, int level) {
        return new MultipleRankStream(market + code,
                Collections.singletonList(new RankInfo(market, code, sortType, direction == 0 ? 1 : 0, from, count, subType, level)));
    }

    public static MultipleRankStream buildMultipleRankStream(String tag, List<RankInfo> rankInfos) {
        return new MultipleRankStream(tag, rankInfos);
    }

    /** A search by code or name in markets, of the type1 kinds given (null: all). */
    public static StocksStream buildStocksStream(String keyword, int from, int count, String[] markets,
                                                 String[] excludeMarkets, int[] type1s) {
        return new StocksStream(keyword, from, count, markets, excludeMarkets, type1s, null, null, 0, null, null, null);
    }

    public static StocksStream buildStocksStream(String keyword, int from, int count, String[] markets,
                                                 String[] excludeMarkets, int[] type1s, int[] type2s, int[] type3s,
                                                 int sort, int[] excludeType1s, int[] excludeType2s, int[] excludeType3s) {
        return new StocksStream(keyword, from, count, markets, excludeMarkets, type1s, type2s, type3s, sort,
                excludeType1s, excludeType2s, excludeType3s);
    }

    public static OptionChainStream buildOptionChainStream(Stock stock, long maturityDate, double price, int count,
                                                           int optionType, int periodType) {
        return new OptionChainStream(stock, maturityDate, price, count, optionType, periodType);
    }

    public static CapFlowStream buildCapFlowStream(SecuID secu) {
        return new CapFlowStream(secu);
    }

    public static CapNetStream buildCapNetStream(SecuID secu) {
        return new CapNetStream(secu, 1);
    }

    // ---- requests and watches ----

    /**
     * Answers the stream once (request-sourced), on an io thread.
     */
    public <T extends DomainModelStream> Single<T> requestStream(T stream) {
        return read(stream, DomainModelStream.SOURCE_REQUEST).singleOrError().subscribeOn(Schedulers.io());
    }

    /** A watch at the app's quote settings' refresh period. */
    public <T extends DomainModelStream> Observable<T> beginWatchStream(T stream) {
        HkQuoteConfig config = ConfigManager.getsInstance().getConfig();
        return beginWatchStream(stream, config == null ? HkQuoteConfig.DEFAULT_WATCH_FREQ : config.getWatchFreq(), 0);
    }

    public <T extends DomainModelStream> Observable<T> beginWatchStream(T stream, int freq) {
        return beginWatchStream(stream, freq, 0);
    }

    /**
     * Answers the stream after delay seconds, then reads it again every freq seconds: as pushes,
     * or, for a subscribable stream with subscribing disabled, as plain repeated requests. A freq
     * of 0 or less answers once.
     */
    public <T extends DomainModelStream> Observable<T> beginWatchStream(T stream, int freq, int delay) {
        boolean push = !(stream instanceof SubscribableStream) || ((SubscribableStream) stream).isSubscribeEnable();
        Observable<Long> ticks = freq > 0
                ? Observable.interval(Math.max(delay, 0), freq, TimeUnit.SECONDS, Schedulers.io())
                : Observable.timer(Math.max(delay, 0), TimeUnit.SECONDS, Schedulers.io());
        return ticks
                .concatMap(tick -> read(stream, tick > 0 && push ? DomainModelStream.SOURCE_PUSH : DomainModelStream.SOURCE_REQUEST))
                .takeUntil(stops.filter(stopped -> stopped == stream));
    }

    /**
     * Ends every watch of this stream.
     */
    public void stopWatch(DomainModelStream stream) {
        stops.onNext(stream);
    }

    private <T extends DomainModelStream> Observable<T> read(T stream, int source) {
        return Observable.defer(() -> stream.query(QuoteModelHelper.getQuoteHttpLoader()))
                .map(envelope -> {
                    synchronized (stream) {
                        stream.onAnswer(envelope, gson);
                        stream.setSource(source);
                    }
                    return stream;
                })
                .onErrorReturn(error -> {
                    synchronized (stream) {
                        stream.onFailure(new QuoteError(QuoteError.CODE_NETWORK, String.valueOf(error.getMessage())));
                        stream.setSource(source);
                    }
                    return stream;
                });
    }
}
