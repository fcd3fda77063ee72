package com.fentalor.stock.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty bodies: subclasses override only the callbacks they need.
 */
public abstract class TextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
