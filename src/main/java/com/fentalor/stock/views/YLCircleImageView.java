/*
 * Clips the image's drawing to a circle while the flag is on; setCircle redraws at once.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView drawn inside a circle when setCircle(true). */
public class YLCircleImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private boolean circle;

    public YLCircleImageView(Context context) {
        super(context);
    }

    public YLCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle) {
            clip.reset();
            // Rebuilt on each draw so it follows size changes: a centred circle with half the
            // shorter side as radius, e.g. 100×60 gives radius 30 at (50, 30), set before
            // super.onDraw paints inside it.
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
