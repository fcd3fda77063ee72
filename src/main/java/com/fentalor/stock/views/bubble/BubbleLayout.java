/*
 * Draws its own background as a white rounded box plus a triangle on the top or bottom edge, in
 * one path with a grey shadow, and keeps children inside the box through padding. Changing the
 * direction moves the extra padding to the arrow's side; a new position only redraws.
 */
package com.fentalor.stock.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.yx.basic.utils.UIUtil;

/**
 * A frame drawn as a rounded bubble with a small arrow on its top or bottom edge and a soft
 * shadow around it; the children sit inside the bubble (padding covers shadow and arrow).
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int shadowSize = UIUtil.dip2px(4);
    private final int arrowHeight = UIUtil.dip2px(6);
    private final int radius = UIUtil.dip2px(6);
    private ArrowDirection arrowDirection = ArrowDirection.TOP_CENTER;
    /**
     * -1 means unset, which centres the arrow.
     */
    private int arrowPosition = -1;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    /** As named in a layout. */
    public BubbleLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(shadowSize, 0, 0, 0x33000000);
        // A software layer so the paint's shadow layer is drawn around the path.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        updatePadding();
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        updatePadding();
        invalidate();
    }

    /** The arrow's x from the left edge (for TOP and BOTTOM). */
    public void setArrowPosition(int x) {
        arrowPosition = x;
        invalidate();
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    private void updatePadding() {
        boolean top = arrowDirection.isTop();
        // With a 4 dp shadow and a 6 dp arrow on top: 4 dp at the sides, 10 dp at the top and 4 dp
        // at the bottom.
        setPadding(shadowSize, shadowSize + (top ? arrowHeight : 0), shadowSize, shadowSize + (top ? 0 : arrowHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean top = arrowDirection.isTop();
        RectF box = new RectF(shadowSize, shadowSize + (top ? arrowHeight : 0), getWidth() - shadowSize,
                getHeight() - shadowSize - (top ? 0 : arrowHeight));
        float x = arrowDirection.isCentered() || arrowPosition < 0 ? getWidth() / 2f : arrowPosition;
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float edge = top ? box.top : box.bottom;
        float tip = top ? box.top - arrowHeight : box.bottom + arrowHeight;
        // Triangle with a base of 2×arrowHeight on the box edge and its tip arrowHeight beyond it,
        // into the padding; it shares one path with the box, so fill and shadow form a single
        // shape.
        path.moveTo(x - arrowHeight, edge);
        path.lineTo(x, tip);
        path.lineTo(x + arrowHeight, edge);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
