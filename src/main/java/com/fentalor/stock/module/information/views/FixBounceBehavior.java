package com.fentalor.stock.module.information.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * Replaces the fling scroller of the grandparent class with one this class holds, so a non-touch
 * nested scroll can stop that fling.
 */
public class FixBounceBehavior extends AppBarLayout.Behavior{
    public FixBounceBehavior() {
    }

    private OverScroller scroller;
    private void initScroller(Context context) {
        // Guard so the reflective swap happens at most once per instance.
        if (scroller != null) return;
        scroller = new OverScroller(context);
        try {

            // The field is looked up in HeaderBehavior, three levels up from the runtime class; any
            // lookup or access failure is ignored.
            Field field = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
        }

    }

    public FixBounceBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initScroller(context);
    }



    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // 非触摸(惯性)滚动时,先停止scroller的动画,偏移为0时停止嵌套滚动,避免回弹
        if (type == 1){
            // The scroller is created by initScroller, which only the (Context, AttributeSet)
            // constructor runs.
            if (scroller != null && scroller.computeScrollOffset()){
                scroller.abortAnimation();
            }
            if (getTopAndBottomOffset() == 0){
                ViewCompat.stopNestedScroll(target, type);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);


    }
}
