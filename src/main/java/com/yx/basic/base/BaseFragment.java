package com.yx.basic.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle4.components.support.RxFragment;

/**
 * Base of the app's fragments: content from getLayoutId (or initContentView), kept across view
 * re-creation when keepContentView says so, and onVisibleChange when the fragment is shown to the
 * user or hidden (resume/pause, hidden state, and the pager's user-visible hint).
 */
public class BaseFragment extends RxFragment {

    public final String TAG = getClass().getSimpleName();

    public Activity mActivity;
    /** Set when the server refused this page's queries for good (no trade account for the market). */
    protected boolean mIsMRerror;

    private View contentView;
    private boolean showing;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null && keepContentView()) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }
        contentView = initContentView(inflater, container);
        return contentView;
    }

    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        initBaseView(view);
        return view;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initBaseView(View rootView) {
    }

    protected boolean keepContentView() {
        return false;
    }

    protected void getBundleData() {
    }

    public boolean isImmersiveStatusBar() {
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Called with true when the fragment becomes visible to the user and with false when it stops
     * being so.
     */
    protected void onVisibleChange(boolean isVisible) {
    }

    protected void onSkinChanged(boolean isDark) {
    }

    private void updateVisible() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (getParentFragment() == null || !getParentFragment().isHidden());
        if (visible != showing) {
            showing = visible;
            onVisibleChange(visible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showing) {
            showing = false;
            onVisibleChange(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
        for (androidx.fragment.app.Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFragment) {
                ((BaseFragment) child).updateVisible();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            updateVisible();
        }
    }

    /** Gives the fragment its arguments; returns it. */
    public BaseFragment initialization(Bundle bundle) {
        setArguments(bundle);
        return this;
    }
}
