/*
 * Wraps a StateLayout so callers can switch between its loading, empty, error, timeout and success
 * views without null checks. forLayout is the only way to create one, and a null layout makes
 * every show method a no-op.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.state.StateLayout;

public class StateLayoutController {
    private final StateLayout layout;

    private StateLayoutController(StateLayout layout) {
        this.layout = layout;
    }

    public static StateLayoutController forLayout(StateLayout layout) {
        return new StateLayoutController(layout);
    }

    public void showTimeoutView() {
        if (layout != null) {
            layout.showTimeoutView();
        }
    }

    public void showEmptyView() {
        if (layout != null) {
            layout.showEmptyView();
        }
    }

    public void showErrorView() {
        if (layout != null) {
            layout.showErrorView();
        }
    }

    public void showSuccessView() {
        if (layout != null) {
            layout.showSuccessView();
        }
    }

    public void showLoadingView() {
        if (layout != null) {
            layout.showLoadingView();
        }
    }
}
