/*
 * Draws a horizontal step indicator: a thin line with one circular thumb per step, steps up to a
 * chosen index in a highlight colour, and up to three text rows (title, sub-title, third row)
 * under each step. The constructor reads sizes, colours and texts from XML attributes.
 * onSizeChanged then builds a BarPainter and a ThumbPainter from those fields. onDraw has the bar
 * paint its line and labels, then paints the thumbs on top. Both painters read the outer view's
 * fields (highlight index, step count, radii, ratio) through the shared helpers getXCoordinate,
 * getYCoordinate and getBarLength, while onMeasure derives the height from text heights, margins
 * and the largest thumb diameter.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 订购进度条
 */
public class PurchaseProgressBar extends View {

    /**
     * Width in pixels used only when the parent gives no width limit (UNSPECIFIED).
     */
    private final int DEFAULT_WIDTH = 500;
    private final int DEFAULT_TITLE_SIZE = UIUtil.sp2px(14.0F);
    private final int DEFAULT_SUB_SIZE = UIUtil.sp2px(12.0F);
    private final int DEFAULT_THUMB_RADIUS = UIUtil.dip2px(3.0F);
    private final int DEFAULT_HIGHLIGHT_THUMB_RADIUS = UIUtil.dip2px(5.0F);
    private final int DEFAULT_TITLE_MARGIN = UIUtil.dip2px(6.0F);
    private final int DEFAULT_SUB_TITLE_MARGIN = UIUtil.dip2px(2.0F);
    private final int DEFAULT_HIGHLIGHT_POSITION = 0;
    private final int DEFAULT_BAR_COUNT = 4;
    /**
     * Field initializers run after the View super constructor returns, so getContext() is already
     * set here; this array is the title row unless an spb_title attribute is given.
     */
    private final String[] DEFAULT_TEXT = getContext().getResources().getStringArray(R.array.subscribe_stock_title);

    private final int DEFAULT_LINE_COLOR = Color.parseColor("#9FB0CA");
    private final int DEFAULT_TEXT_COLOR = Color.parseColor("#EBEBEB");
    private final int DEFAULT_HIGHLIGHT_COLOR = Color.parseColor("#3C78FA");

    private BarPainter mBar;
    private ThumbPainter mThumb;

    private CharSequence[] mTitleArray = DEFAULT_TEXT;
    private CharSequence[] mSubTitleArray;
    private int mTextSize;
    private int mDateSize;
    private int mThumbRadius;
    private int mHighlightThumbRadius;
    /**
     * Radius of thumbs before the highlighted one; by default it equals the ordinary thumb radius.
     */
    private int mSelectedThumbRadius;
    private int mTitleMargin;
    private int mSubTitleMargin;
    /**
     * Index of the highlighted step; every step at or below it is drawn in the highlight colour,
     * and a negative value highlights none.
     */
    private int mHighlightPosition;
    /**
     * Number of steps, which is also the number of thumbs and label slots.
     */
    private int mBarCount;
    private int mDefaultColor;
    private int mDefaultTextColor;
    private int mHighlightColor;

    private CharSequence[] mThirdTitleArray;
    /**
     * Fill colour of thumbs after the highlighted one.
     */
    private int mDefaultThumbColor;
    /**
     * When set, the highlighted thumb is drawn at the ordinary radius instead of the large one.
     */
    private boolean isHighlighOverLengh;
    /**
     * When set, the highlight line runs half a step past the highlighted thumb, except at the last
     * step.
     */
    private boolean mIsHalfType;
    /**
     * When set, the highlighted thumb is a ring with a small filled dot inside.
     */
    private boolean mIsHightLightHollow;
    /**
     * Null spreads the bar length evenly over mBarCount - 1 gaps; otherwise the length is divided
     * by this value, e.g. a ratio of 5 with 4 steps puts the last thumb at three fifths of the
     * length.
     */
    private Float mBarLineRatio;


    public PurchaseProgressBar(Context context) {
        this(context, null);
    }

    public PurchaseProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchaseProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Colours for sub-titles and titles are read as resource ids and resolved through
     * ResourceUtils, so those attributes expect a colour resource reference, while the other
     * colours go through TypedArray.getColor. If a read throws, the exception is dropped: fields
     * set before it keep their values, and the int and boolean fields not yet reached stay 0 or
     * false; recycle runs in every case.
     */
    public PurchaseProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PurchaseProgressBar, defStyleAttr, defStyleRes);
        try {
            if (typedArray.hasValue(R.styleable.PurchaseProgressBar_spb_title)) {
                mTitleArray = typedArray.getTextArray(R.styleable.PurchaseProgressBar_spb_title);
            }
            if (typedArray.hasValue(R.styleable.PurchaseProgressBar_spb_sub_title)) {
                mSubTitleArray = typedArray.getTextArray(R.styleable.PurchaseProgressBar_spb_sub_title);
            }
            if (typedArray.hasValue(R.styleable.PurchaseProgressBar_spb_third_title)) {
                mThirdTitleArray = typedArray.getTextArray(R.styleable.PurchaseProgressBar_spb_third_title);
            }
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_title_size, DEFAULT_TITLE_SIZE);
            mDateSize = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_sub_title_size, DEFAULT_SUB_SIZE);
            mThumbRadius = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_small_bar_radius, DEFAULT_THUMB_RADIUS);
            mHighlightThumbRadius = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_big_bar_radius, DEFAULT_HIGHLIGHT_THUMB_RADIUS);
            mSelectedThumbRadius = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_select_bar_radius, DEFAULT_THUMB_RADIUS);
            mTitleMargin = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_title_margin, DEFAULT_TITLE_MARGIN);
            mSubTitleMargin = typedArray.getDimensionPixelSize(R.styleable.PurchaseProgressBar_sqb_sub_title_margin, DEFAULT_SUB_TITLE_MARGIN);
            mHighlightPosition = typedArray.getInt(R.styleable.PurchaseProgressBar_sqb_current_position, DEFAULT_HIGHLIGHT_POSITION);
            mBarCount = typedArray.getInt(R.styleable.PurchaseProgressBar_sqb_bar_count, DEFAULT_BAR_COUNT);
            mDefaultColor = DEFAULT_LINE_COLOR;
            if (typedArray.hasValue(R.styleable.PurchaseProgressBar_sqb_sub_title_color)) {
                mDefaultColor = ResourceUtils.getColor(typedArray.getResourceId(R.styleable.PurchaseProgressBar_sqb_sub_title_color, 0));
            }
            // Without its own attribute the thumb colour follows mDefaultColor, matching the line
            // and sub-title colour.
            mDefaultThumbColor = typedArray.getColor(R.styleable.PurchaseProgressBar_sqb_thumb_sub_color, mDefaultColor);
            mDefaultTextColor = DEFAULT_TEXT_COLOR;
            if (typedArray.hasValue(R.styleable.PurchaseProgressBar_sqb_title_color)) {
                mDefaultTextColor = ResourceUtils.getColor(typedArray.getResourceId(R.styleable.PurchaseProgressBar_sqb_title_color, 0));
            }
            mHighlightColor = typedArray.getColor(R.styleable.PurchaseProgressBar_sqb_highlight_color, DEFAULT_HIGHLIGHT_COLOR);
            mIsHalfType = typedArray.getBoolean(R.styleable.PurchaseProgressBar_sqb_type_half, false);
            mIsHightLightHollow = typedArray.getBoolean(R.styleable.PurchaseProgressBar_sqb_highlight_hollow, false);
        } catch (Exception ignored) {
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Height is the line count times one line's height (descent minus ascent) at the paint's
     * current size, e.g. "A\nB" with ascent -11 and descent 3 gives 2 * 14 = 28. String.split
     * drops trailing empty pieces, so a trailing newline adds no line.
     */
    private float getFontHeight(CharSequence text, Paint paint) {
        int line = 1;
        if (text.toString().contains("\n")){
          String[] lines = text.toString().split("\n");
           line =lines.length;
        }
        paint.measureText(text.toString());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return line * (fm.descent - fm.ascent);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBar.draw(canvas);
        mThumb.drawThumbs(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default dimensions set by super are replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        // Width keeps the parent's size for EXACTLY and AT_MOST; only UNSPECIFIED falls back to
        // DEFAULT_WIDTH.
        switch (modeW) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                sizeW = DEFAULT_WIDTH;
                break;
        }
        // Height is the content minimum, capped by the parent under AT_MOST and used as is under
        // UNSPECIFIED; EXACTLY keeps the parent's size even when it is below the content height.
        switch (modeH) {
            case MeasureSpec.AT_MOST:
                sizeH = Math.min(getMinHeight(), sizeH);
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                sizeH = getMinHeight();
                break;
        }
        setMeasuredDimension(sizeW, sizeH);

    }

    /**
     * Stacks the text rows, both margins and the large thumb's diameter, e.g. 50 px of text,
     * margins 6 and 2 and radius 5 give 50 + 6 + 2 + 10 = 68.
     */
    private int getMinHeight() {
        float fontHeight = getFontHeight();
        return (int) (fontHeight + mTitleMargin + mSubTitleMargin + mHighlightThumbRadius * 2);
    }

    /**
     * Measures the titles in mTitleArray. The two sample strings each
     * stand for one line of sub-title text. The third row counts only when mThirdTitleArray is
     * non-null, which is why its setter calls requestLayout.
     */
    private float getFontHeight() {
        Paint p = new Paint();
        p.setTextSize(mTextSize);
        float LineHeight = getMaxFontHeight(p, mTitleArray);
        p.setTextSize(mDateSize);
        // The sub-title row is counted even when mSubTitleArray is null.
        LineHeight = LineHeight + getFontHeight("10-14",p);
        if (mThirdTitleArray!=null){
            LineHeight = LineHeight+ getFontHeight("16:15",p);
        }
        return LineHeight;
    }

    /**
     * Returns the tallest entry, or 0 for a null or empty array.
     */
    private float getMaxFontHeight(Paint paint, CharSequence... text) {
        if (text != null && text.length > 0) {
            List<Float> list = new ArrayList<>();

            for (CharSequence title : text) {
                list.add(getFontHeight(title, paint));
            }
            return Collections.max(list);
        }
        return 0;
    }

    /**
     * Painters are rebuilt on each size change, which fixes their paint colours and BarPainter's
     * start point from the field values at that moment; onDraw uses both, so it depends on this
     * having run first.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createBar();
        createThumbs();
    }

    private void createBar() {
        mBar = new BarPainter();
    }

    private void createThumbs() {
        mThumb = new ThumbPainter();
    }

    /**
     * Span between the first and last thumb centres: the width minus the radii of the end thumbs,
     * whose sizes depend on the highlighted step. E.g. width 500, ordinary radius 3, large radius
     * 5, position 0 gives 500 - 3 - 5 = 492.
     */
    private float getBarLength() {
        int width;
        if (mHighlightPosition == 0) {
            width = getWidth() - mThumbRadius - mHighlightThumbRadius;
        } else if (mHighlightPosition > 0 && mHighlightPosition < mBarCount - 1) {
            width = getWidth() - mThumbRadius - mSelectedThumbRadius;
        } else if (mHighlightPosition == mBarCount - 1) {
            // At the last position the first thumb uses the selected radius and the last uses the
            // large one.
            width = getWidth() - mSelectedThumbRadius - mHighlightThumbRadius;
        } else {
            // Positions below 0 or past the last step land here, with ordinary radii at both ends.
            width = getWidth() - 2 * mThumbRadius;
        }
        return width;
    }

    /**
     * For multi-line text it measures the line with the most characters, not the widest in pixels,
     * and on a tie keeps the earlier line; e.g. "AB\nCDE" measures "CDE".
     */
    private float getTextWidth(CharSequence title, Paint paint) {
        if (title.toString().contains("\n")){
            String[] strings =  title.toString().split("\n");
            String maxStr = strings[0];
            for (String titleStr:strings){
                if (maxStr.length() <  titleStr.length()){
                    maxStr = titleStr;
                }
            }
            return paint.measureText(maxStr);
        }
        return paint.measureText(title.toString());
    }

    /**
     * Left inset of the first thumb centre, equal to that thumb's radius: large if step 0 is
     * highlighted, selected if a later step is, ordinary if none is.
     */
    private int getXCoordinate() {
        if (mHighlightPosition == 0) {
            return mHighlightThumbRadius;
        } else if (mHighlightPosition > 0) {
            return mSelectedThumbRadius;
        } else {
            return mThumbRadius;
        }

    }

    private int getYCoordinate() {
        // All thumbs and lines share this centre line, so the largest thumb's top touches the
        // view's top edge.
        return mHighlightThumbRadius;
    }

    public int getHighlightPosition() {
        return mHighlightPosition;
    }

    public CharSequence[] getTitleArray() {
        return mTitleArray;
    }

    public void setBarLineRatio(Float barLineRatio) {
        // This setter and the next three request no redraw or layout; the value takes effect on
        // the next draw.
        mBarLineRatio = barLineRatio;
    }

    public void setBarCount(int barCount) {
        mBarCount = barCount;
    }

    public void setHalfType(boolean isHalfType) {
        mIsHalfType = isHalfType;
    }

    public void setHighlighOverLengh(boolean highlighOverLengh) {
        isHighlighOverLengh = highlighOverLengh;
    }

    public void setHighlightPosition(int highlightPosition) {
        // Only invalidates, so the new index shows on the next draw without re-measuring.
        mHighlightPosition = highlightPosition;
        invalidate();
    }

    public void setSubTitleArray(String... subTitleArray) {
        // The list overload copies the values into a new String array before the redraw is
        // requested.
        setSubTitleArray(Arrays.asList(subTitleArray));
        this.invalidate();
    }

    public void setThirdTitleArray(String... thirdTitleArray) {
        // Stores the passed array itself; requestLayout makes onMeasure count the extra text row.
        mThirdTitleArray = thirdTitleArray;
        this.requestLayout();
    }


    public void setTitleArray(String... titleArray) {
        // Titles are replaced without requesting a redraw or layout.
        setTitleArray(Arrays.asList(titleArray));
    }

    public void setTitleArray(List<String> list) {
        this.mTitleArray = list.toArray(new String[]{});

    }

    public void setSubTitleArray(List<String> subTitleArray) {
        this.mSubTitleArray = subTitleArray.toArray(new String[]{});
    }

    class BarPainter {

        /**
         * Captured once when the painter is built, so later highlight changes do not move this
         * start x, while the end x is recomputed on each draw.
         */
        private float[] startPoint = new float[]{getXCoordinate(), getYCoordinate()};
        private float[] endPoint = new float[]{getXCoordinate() + getBarLength(), getYCoordinate()};

        private Paint linePaint;
        private Paint textPaint;
        private Paint datePaint;

        public BarPainter() {
            linePaint = new Paint();
            linePaint.setColor(mDefaultColor);
            linePaint.setStrokeWidth(1);
            linePaint.setAntiAlias(true);
            textPaint = new TextPaint();
            textPaint.setColor(mDefaultTextColor);
            textPaint.setTextSize(mTextSize);
            textPaint.setAntiAlias(true);
            datePaint = new Paint();
            datePaint.setColor(mDefaultColor);
            datePaint.setTextSize(mDateSize);
            datePaint.setAntiAlias(true);

        }

        /**
         * Distance between neighbouring step centres, e.g. 492 / (4 - 1) = 164 with no ratio, or
         * 492 / 5 = 98.4 with a ratio of 5.
         */
        private float computeStep() {
            // computing the number of gaps, which should be the number of bars - 1
            if (mBarLineRatio == null) {
                return getBarLength() / (mBarCount - 1);
            }
            return getBarLength() / mBarLineRatio;

        }

        private void drawBaseLine(Canvas canvas) {
            // Reset on each draw because the previous draw left linePaint in the highlight colour
            // at width 2.
            linePaint.setColor(mDefaultColor);
            linePaint.setStrokeWidth(1);
            float steps = computeStep();
            // The base line runs from the first to the last step centre.
            canvas.drawLine(startPoint[0], startPoint[1],
                    (getXCoordinate() + (mBarCount - 1) * steps), endPoint[1],
                    linePaint);
            linePaint.setColor(mHighlightColor);
            // E.g. step 164, position 1 and inset 3 end the highlight at 3 + 164 = 167, or 167 +
            // 82 = 249 in half mode.
            if (mHighlightPosition >= 0) {
                linePaint.setStrokeWidth(2);
                float width = getXCoordinate() + (steps * mHighlightPosition);
                if (mIsHalfType && mHighlightPosition < mBarCount - 1) {
                    width = width + steps / 2;
                }
                canvas.drawLine(startPoint[0], startPoint[1],
                        width, endPoint[1],
                        linePaint);
            }

        }

        private void drawLabels(Canvas canvas) {
            // integer division when no ratio is set
            float labelSpace = mBarLineRatio == null ? getWidth() / (mBarCount - 1) : ((float) getWidth()) / mBarLineRatio;

            // Rows stack downward from the thumb centre line: title tops at y, sub-title baselines
            // at heightes, third-row baselines at thirdY.
            float y = getYCoordinate() + mTitleMargin;
            float heightTitle = y + getMaxFontHeight(textPaint, mTitleArray);
            float heightes = heightTitle + mSubTitleMargin;

            if (mSubTitleArray != null && mSubTitleArray.length > 0) {
                // The first sub-title's height stands for the whole sub-title row.
                heightes += getFontHeight(mSubTitleArray[0],datePaint);
            }

            // Adds the tallest sub-title height, 0 when the array is null or empty, to place the
            // third row below the sub-titles.
            float thirdY = getMaxFontHeight(datePaint, mSubTitleArray)+heightes;
            if (mThirdTitleArray!=null){
                int size = mThirdTitleArray.length;
            }


            // Steps past the end of mTitleArray get no text at all, including their sub-title and
            // third row.
            for (int i = 0; i < mBarCount; i++) {
                float x = i * labelSpace;
                if (i < mTitleArray.length) {
                    // Colours are set on each pass because the same paints serve every step.
                    if (i <= mHighlightPosition) {
                        textPaint.setColor(mHighlightColor);
                        datePaint.setColor(mHighlightColor);
                    } else {
                        textPaint.setColor(mDefaultTextColor);
                        datePaint.setColor(mDefaultColor);
                    }

                    // Titles are laid out in a 200 dp wide block, so long titles wrap and embedded
                    // newlines start new lines; the translate below puts the block's top-left at
                    // the chosen point.
                    StaticLayout myStaticLayout = new StaticLayout(mTitleArray[i].toString(),
                            (TextPaint)textPaint, UIUtil.dip2px(200f), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    // Each branch restores right after the title, so sub-title rows are drawn in
                    // untranslated coordinates.
                    canvas.save();
                    // With a single step, index 0 takes the last-step branch.
                    if (i == 0 || (i == mBarCount - 1)) {
                        float left = 0;
                        if (i == mBarCount - 1) {
                            // The last label ends at x when there are more than two steps, or is
                            // centred on x otherwise; e.g. x 498 and title width 60 start it at
                            // 438.
                            canvas.translate(x - getTextWidth(mTitleArray[i], textPaint) / (mBarCount > 2 ? 1 : 2), y);
                            myStaticLayout.draw(canvas);
                            canvas.restore();
                            if (mSubTitleArray != null && i < mSubTitleArray.length) {
                                left = getTextWidth(mSubTitleArray[i], datePaint);
                                canvas.drawText(mSubTitleArray[i].toString(),
                                        x - left / (mBarCount > 2 ? 1 : 2), heightes, datePaint);
                            }
                            if (mThirdTitleArray!=null && i < mThirdTitleArray.length) {
                                left = getTextWidth(mThirdTitleArray[i], datePaint);
                                canvas.drawText(mThirdTitleArray[i].toString(),
                                        x - left / (mBarCount > 2 ? 1 : 2), thirdY, datePaint);
                            }
                        } else {
                            // The first label is left-aligned at the view's left edge.
                            canvas.translate(x, y);
                            myStaticLayout.draw(canvas);

                            canvas.restore();

                            if (mSubTitleArray != null && i < mSubTitleArray.length) {
                                canvas.drawText(mSubTitleArray[i].toString(),
                                        x, heightes, datePaint);
                            }
                            if (mThirdTitleArray!=null && i < mThirdTitleArray.length) {
                                canvas.drawText(mThirdTitleArray[i].toString(),
                                        x, thirdY, datePaint);
                            }
                        }


                    } else {
                        // Middle labels are centred on their slot position.
                        canvas.translate(x - getTextWidth(mTitleArray[i],textPaint)/2, y);
                        myStaticLayout.draw(canvas);
                        canvas.restore();
                        float left;
                        if (mSubTitleArray != null && i < mSubTitleArray.length) {
                            left = getTextWidth(mSubTitleArray[i], datePaint);
                            canvas.drawText(mSubTitleArray[i].toString(),
                                    x - left / 2, heightes, datePaint);
                        }
                        if (mThirdTitleArray!=null && i < mThirdTitleArray.length) {
                            left = getTextWidth(mThirdTitleArray[i], datePaint);
                            canvas.drawText(mThirdTitleArray[i].toString(),
                                    x - left / 2, thirdY, datePaint);
                        }
                    }
                }
            }
        }

        public void draw(Canvas canvas) {
            // Line first, then labels; onDraw paints the thumbs after this, so they cover the
            // line.
            drawBaseLine(canvas);
            drawLabels(canvas);
        }


    }

    class ThumbPainter {

        private float centerY;
        private float thumbSpacing;
        private float startX;
        private Paint fillPaint;
        private Paint highlightPaint;

        public ThumbPainter() {
            // Fixed when the painter is built, matching the bar's centre line.
            centerY = getYCoordinate();
            fillPaint = new Paint();
            fillPaint.setColor(mDefaultThumbColor);
            fillPaint.setAntiAlias(true);
            highlightPaint = new Paint();
            highlightPaint.setColor(mHighlightColor);
            highlightPaint.setAntiAlias(true);
            // The stroke width only matters for the hollow ring drawn in STROKE style.
            highlightPaint.setStrokeWidth(UIUtil.dip2px(1f));


        }

        public void drawThumbs(Canvas canvas) {
            // Same spacing as BarPainter.computeStep, so thumbs land on the step positions of the
            // line.
            if (mBarLineRatio==null) {
                // evenly distribute the bar length among the gaps
                thumbSpacing = getBarLength() / (mBarCount - 1);
            }
            else{
                thumbSpacing = getBarLength() / mBarLineRatio;
            }

            // Recomputed on each draw, so the first thumb follows the current highlight index.
            startX = getXCoordinate();
            // one thumb per bar, each one step further
            for (int i = 0; i < mBarCount; i++) {
                float x = startX + (thumbSpacing * i);
                if (i <= mHighlightPosition) {
                    if (i == mHighlightPosition) {
                        if (isHighlighOverLengh){
                            canvas.drawCircle(x, centerY, mThumbRadius, highlightPaint);
                        }else if (mIsHightLightHollow){
                            // The ring radius is reduced by half the stroke so its outer edge
                            // lands on mHighlightThumbRadius, e.g. radius 5 and stroke 3 give a
                            // centre circle of 3.5 and an outer edge of 5.
                            highlightPaint.setStyle(Paint.Style.STROKE);
                            canvas.drawCircle(x, centerY, mHighlightThumbRadius-highlightPaint.getStrokeWidth()*0.5f, highlightPaint);
                            // Style goes back to FILL because this paint also fills the other
                            // highlighted circles.
                            highlightPaint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(x, centerY, mThumbRadius, highlightPaint);
                        } else {
                            canvas.drawCircle(x, centerY, mHighlightThumbRadius, highlightPaint);}

                    } else {

                        // positions before the highlighted one use the selected thumb radius
                        canvas.drawCircle(x, centerY, mSelectedThumbRadius, highlightPaint);
                    }

                } else {

                    // I draw an ordinary thumb
                    canvas.drawCircle(x, centerY, mThumbRadius, fillPaint);
                }
            }
        }


    }
}
