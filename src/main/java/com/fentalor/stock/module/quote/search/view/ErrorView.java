package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/** The photo could not be read; the button tries another photo. */
public class ErrorView extends StatusView {
    public ErrorView(ViewGroup parent, Runnable retry) {
        super(parent, R.layout.view_photo_error);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> retry.run());
    }
}
