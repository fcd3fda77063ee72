/*
 * Turns a pager's scroll position into a pair of neighbouring item indices and the fraction
 * scrolled between them, for a subclass to draw. onPageScrolled passes that pair to
 * applyScrollRange. It then calls refreshItem on items the pair has moved away from, using the
 * pair kept from the previous call.
 */
package com.fentalor.stock.banner.indicator;

import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class PageScrollIndicator {

    /**
     * -1 means no pair has been applied yet, so the first call refreshes nothing.
     */
    private int lastStartIndex = -1;
    private int lastEndIndex = -1;

    public abstract int getItemCount();
    public abstract void applyScrollRange(int startIndex, int endIndex, float scrollRatio);
    public abstract void refreshItem(int itemIndex);

    public final void onPageScrolled(int position, float positionOffset) {
        float index = position + positionOffset;
        float lastIndex = getItemCount() - 1;

        // keep the index just below the last item so that an end index still exists
        if (index == lastIndex) {
            // Example with 4 items: position 3, offset 0 gives 3, nudged to 2.9999, so start 2 and
            // end 3 instead of a skipped call.
            index = lastIndex - 0.0001f;
        }
        int startIndex = (int) index;
        int endIndex = startIndex + 1;
        // Fewer than two items always returns here; with one item, index 0 becomes -0.0001,
        // truncates to 0, and end 1 exceeds 0.
        if (endIndex > lastIndex || startIndex < 0) {
            return;
        }

        // Fractional part only, e.g. 2.25 gives 0.25 for the pair 2 and 3.
        float scrollRatio = index % 1;
        applyScrollRange(startIndex, endIndex, scrollRatio);

        if (lastStartIndex != -1) {
            if (startIndex > lastStartIndex) {
                // The range excludes startIndex, so moving from 1 to 3 refreshes items 1 and 2.
                Iterator iterator = RangesKt.until(lastStartIndex, startIndex).iterator();
                while (iterator.hasNext()) {
                    refreshItem(((IntIterator) iterator).nextInt());
                }
            }

            if (endIndex < lastEndIndex) {
                // When the end moves back, the old end and every index after the new end up to it
                // are refreshed.
                refreshItem(lastEndIndex);
                Iterator iterator = new IntRange(endIndex + 1, lastEndIndex).iterator();
                while (iterator.hasNext()) {
                    refreshItem(((IntIterator) iterator).nextInt());
                }
            }
        }

        lastStartIndex = startIndex;
        lastEndIndex = endIndex;
    }
}
