// Stand-in for the marquee library's page listener (com.gongwen.marqueen, not served).
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnPageChangedListener<V extends View, E> {
    void onSelected(V view, E data, int position);

    void onUnselected(V view, E data, int position);
}
