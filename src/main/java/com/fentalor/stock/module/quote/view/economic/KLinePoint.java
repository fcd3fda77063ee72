package com.fentalor.stock.module.quote.view.economic;

/** A day of an analysis chart: its date (yyyyMMdd), the figure drawn and a second figure the cross box shows. */
public class KLinePoint {

    public final long date;
    public final double value;
    public final double extra;

    public KLinePoint(long date, double value, double extra) {
        this.date = date;
        this.value = value;
        this.extra = extra;
    }
}
