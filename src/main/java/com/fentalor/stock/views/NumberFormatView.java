/*
 * A bordered input row with a title, an edit field, a clear button and a show/hide toggle. XML
 * attributes set the title width, title text, hint and input type when the view is built. Typed
 * text goes to an optional listener and toggles the clear button, focus swaps the border drawable,
 * and getInputString returns the text with its spaces removed.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordVisibilityUtil;
import com.yxzq.support.app.widget.SupportTextView;

import cache.CacheManager;

public class NumberFormatView extends LinearLayout {
    private TextChangeListener mAfterTextChangeListener;
    private View mClear;
    private ContentWithSpaceEditText mEdit;
    private FocusChangeListener mFocusChangeListener;
    private View mHidden;
    private SupportTextView mTitleTv;

    public NumberFormatView(Context context) {
        this(context, null);
    }

    public NumberFormatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are inflated before the attributes are read, because initAttrs writes into mTitleTv
     * and mEdit.
     */
    public NumberFormatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberFormatView);
        String title = ta.getString(R.styleable.NumberFormatView_pf_title);
        // -1 marks an unset width; only a given width overrides the title width from the layout.
        int titleWidth = (int) ta.getDimension(R.styleable.NumberFormatView_pf_title_width, -1);
        String hint = ta.getString(R.styleable.NumberFormatView_pf_hint);
        if (titleWidth != -1) {
            mTitleTv.getLayoutParams().width = titleWidth;
            mTitleTv.requestLayout();
        }
        mTitleTv.setText(title);
        // The hint attribute is passed through CacheManager.getString rather than set as written.
        mEdit.setHint(CacheManager.getInstance().getString(hint));
        //输入类型
        int inputType = ta.getInt(R.styleable.NumberFormatView_pf_input_type, -1);
        mEdit.setContentType(inputType);
        // The TypedArray must be recycled once all attributes are read.
        ta.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.phone_format_input_view, this, true);
        mTitleTv = findViewById(R.id.title_tv);
        mEdit = findViewById(R.id.edit);
        mClear = findViewById(R.id.clear_iv);
        mHidden = findViewById(R.id.hidden_iv);

        // Setting empty text fires the watcher below, which then hides this button.
        mClear.setOnClickListener(v -> mEdit.setText(""));

        mEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mAfterTextChangeListener != null) {
                    mAfterTextChangeListener.afterTextChanged(s);
                }
                // The clear button shows only while there is text; before the first edit it keeps
                // the visibility from the layout.
                if (TextUtils.isEmpty(s)) {
                    mClear.setVisibility(GONE);
                } else {
                    mClear.setVisibility(VISIBLE);
                }
            }
        });

        // The toggle passes both the field and the tapped icon, so the icon can change with the
        // password's visibility.
        mHidden.setOnClickListener(v -> PasswordVisibilityUtil.togglePasswordVisibility(mEdit, (ImageView) v));

        // Starts with the normal border; focus on the field switches to the focused border and
        // back.
        setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
        mEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
            } else {
                setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
            }
        });
    }

    public ContentWithSpaceEditText getEditText() {
        return this.mEdit;
    }

    /**
     * Reads the text through getTextWithoutSpace, so spaces shown in the field are not part of the
     * result.
     */
    public String getInputString() {
        return mEdit.getTextWithoutSpace();
    }

    public void setAfterTextChangeListener(TextChangeListener afterTextChangeListener) {
        mAfterTextChangeListener = afterTextChangeListener;
    }

    public void setContentType(int type) {
        mEdit.setContentType(type);
    }

    public void setFocusChangeListener(FocusChangeListener listener) {

    }

    public void setTitle(String string) {
        mTitleTv.setText(string);
    }

    public void setTitleVisibility(int visibility) {
        mTitleTv.setVisibility(visibility);
    }
    public void setTitleVisible(int visible) {
        mTitleTv.setVisibility(visible);
    }
    public interface FocusChangeListener {
    }

    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

}
