package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/** No stock was found in the photo; the button tries another photo. */
public class EmptyView extends StatusView {
    public EmptyView(ViewGroup parent, Runnable retry) {
        super(parent, R.layout.view_photo_empty);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> retry.run());
    }
}
