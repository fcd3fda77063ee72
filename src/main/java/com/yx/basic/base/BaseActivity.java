/*
 * Supplies the common lifecycle skeleton for screens: onCreate calls getBundleData, then, only
 * when getLayoutId is non-zero, sets that layout and runs the two init hooks. Results of screens
 * started with a listener are matched back by a generated request code kept in a SparseArray. A
 * connectivity receiver lives between onResume and onPause and pushes each change down the
 * activity and its whole fragment tree. On touch-down, an optional check hides the keyboard when
 * the tap falls outside the focused EditText.
 */
package com.yx.basic.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.utils.NetUtil;

/**
 * Base of the app's screens: layout from getLayoutId (0 = the subclass sets its own), then
 * getBundleData, initBaseView and initBaseData; results of startActivityForResult go to a callback.
 * While resumed, network changes reach the screen and its fragments that are INetStateable.
 */
public class BaseActivity extends RxAppCompatActivity {

    public final String TAG = getClass().getSimpleName();

    private final SparseArray<OnActivityResultListener> resultCallbacks = new SparseArray<>();
    /**
     * Generated request codes start at 0x100 (256) and grow by one per call, each code serving one
     * result.
     */
    private int nextRequestCode = 0x100;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyNetState(BaseActivity.this, getSupportFragmentManager(), NetUtil.isNetWorkConnected(context));
        }
    };

    /**
     * Recurses depth-first: the screen itself first, then every added fragment together with its
     * own child fragments, so nested INetStateable fragments are reached too.
     */
    private static void notifyNetState(Object screen, FragmentManager fragments, boolean enable) {
        if (screen instanceof INetStateable) {
            ((INetStateable) screen).onNetStateChanged(enable);
        }
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment.isAdded()) {
                notifyNetState(fragment, fragment.getChildFragmentManager(), enable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is live only
        // while the screen is resumed.
        unregisterReceiver(netReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        int layoutId = getLayoutId();
        // With layout 0 neither init hook runs here, so a subclass that sets its own content must
        // call them itself.
        if (layoutId != 0) {
            setContentView(layoutId);
            // The screens read their extras in initBaseData and use them while setting up views.
            initBaseData();
            initBaseView();
        }
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void getBundleData() {
    }

    protected void initBaseView() {
    }

    protected void initBaseData() {
    }

    public void startActivityForResult(Intent intent, OnActivityResultListener callback) {
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultListener callback = resultCallbacks.get(requestCode);
        // Each callback is removed once its result arrives; a request code not made by the
        // listener overload finds no callback and is only passed to super.
        resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Whether a touch outside the focused EditText hides the keyboard.
     */
    protected boolean isHideKeyboardOnOutEdit() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isHideKeyboardOnOutEdit()) {
            View focus = getCurrentFocus();
            if (isShouldHideInput(focus, ev)) {
                hideKeyboard(focus);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isShouldHideInput(View view, MotionEvent event) {
        // Only a focused EditText qualifies; any other focused view, or none, keeps the keyboard.
        if (!(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        // Touch coordinates are compared with the view's window location; e.g. an EditText at (0,
        // 200) sized 300 by 50 keeps the keyboard for a tap at y 220 and hides it for y 100.
        // Points on the edges count as inside.
        return x < location[0] || x > location[0] + view.getWidth()
                || y < location[1] || y > location[1] + view.getHeight();
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
