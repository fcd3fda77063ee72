/*
 * Wraps the XML children of a FrameLayout with four inflated state views (loading, empty, error,
 * timeout) and switches visibility so that either one state view or the content shows. The state
 * views are appended after the content, so they draw over it. They are created in the constructor
 * but attached only in onFinishInflate or on the first show call, whichever comes first. The error
 * and timeout views send taps through reload, which switches to loading before asking the listener
 * to fetch again.
 */
package com.fentalor.stock.views.state;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * Holds a content view (its children from XML) and shows either that content or one of the
 * loading, empty, error and timeout views over it. Tapping the error or timeout view asks the
 * OnReloadListener to load again.
 */
public class StateLayout extends FrameLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View timeoutView;
    private OnReloadListener onReloadListener;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each view is inflated with this layout as parent but not attached, so it gets
        // FrameLayout params that setStateHeight can change before or after the views are added.
        loadingView = inflater.inflate(R.layout.state_loading_view, this, false);
        emptyView = inflater.inflate(R.layout.state_empty_view, this, false);
        errorView = inflater.inflate(R.layout.state_error_view, this, false);
        timeoutView = inflater.inflate(R.layout.state_timeout_view, this, false);
        errorView.setOnClickListener(v -> reload());
        timeoutView.setOnClickListener(v -> reload());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStateViews();
    }

    private void addStateViews() {
        // The loading view's parent marks whether the four views were already added; without this
        // check a second call would add them twice, which addView refuses for a view that already
        // has a parent.
        if (loadingView.getParent() != null) {
            return;
        }
        for (View v : new View[]{loadingView, emptyView, errorView, timeoutView}) {
            v.setVisibility(GONE);
            addView(v);
        }
    }

    private void reload() {
        if (onReloadListener != null) {
            // Loading is shown before the callback, so a listener that answers at once with
            // another state is not overwritten. Without a listener the tap does nothing and the
            // current view stays.
            showLoadingView();
            onReloadListener.onReload();
        }
    }

    private void show(View state) {
        // Covers layouts built in code, where onFinishInflate never runs and the state views would
        // otherwise never be attached.
        addStateViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A state view is visible only if it is the one passed in. Content children are
            // visible only when state is null, so showSuccessView hides every state view and shows
            // all content.
            boolean isState = child == loadingView || child == emptyView || child == errorView || child == timeoutView;
            child.setVisibility(isState ? (child == state ? VISIBLE : GONE) : (state == null ? VISIBLE : GONE));
        }
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showSuccessView() {
        show(null);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    public void showErrorView() {
        show(errorView);
    }

    public void showTimeoutView() {
        show(timeoutView);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    /**
     * The empty view; its text is R.id.tv_empty.
     */
    public View getEmptyView() {
        return emptyView;
    }

    public TextView getEmptyTextView() {
        return emptyView.findViewById(R.id.tv_empty);
    }

    public void setEmptyText(int textRes) {
        getEmptyTextView().setText(textRes);
    }

    public void setEmptySrc(int drawableRes) {
        getEmptyTextView().setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    public void setErrorText(int textRes) {
        ((TextView) errorView.findViewById(R.id.tv_error)).setText(textRes);
    }

    public void setErrorSrc(int drawableRes) {
        ((TextView) errorView.findViewById(R.id.tv_error)).setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    public void setTimeoutText(int textRes) {
        ((TextView) timeoutView.findViewById(R.id.tv_timeout)).setText(textRes);
    }

    /**
     * Height of the state views in pixels (or a LayoutParams constant such as MATCH_PARENT).
     */
    public void setStateHeight(int height) {
        // Writes the same height into each state view's params; getLayoutParams is not null here
        // because the views were inflated against this layout.
        for (View v : new View[]{loadingView, emptyView, errorView, timeoutView}) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }
}
