/*
 * Lets the user edit and save their nickname. getLayoutId and initBaseView override BaseActivity
 * hooks. initBaseView wires the views and then fills the field with the stored nickname, which
 * runs the text watcher once so the save state starts correct. Every edit updates newNickname, the
 * clear icon and the save button, and enforces a 20-unit length in which characters in a CJK
 * ideograph range count double. Saving sends newNickname through updateBaseUserInfo and, on
 * success, returns RESULT_OK and finishes.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding4.view.RxView;
import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ApiObserver;

/**
 * 昵称设置
 */

public class UpdateNicknameActivity extends BaseActivity {

    private UserLoader userLoader = new UserLoader();
    private EditText nicknameInput;
    private ImageView clearButton;
    private Button saveButton;
    /**
     * Nickname read from SingleManager when the view is set up; save stays disabled while the
     * edited text equals it.
     */
    private String originalNickname;
    private String newNickname;
    /**
     * Kept in step with the field by the text watcher; true hides the clear icon and disables
     * save.
     */
    private boolean isNicknameEmpty = true;

    public static void launch(BaseActivity activity, OnActivityResultListener onActivityResultListener) {
        Intent intent = new Intent(activity, UpdateNicknameActivity.class);
        activity.startActivityForResult(intent, onActivityResultListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nickname;
    }


    @Override
    protected void initBaseView() {
        originalNickname = SingleManager.getUserInfo().getNickname();
        nicknameInput = findViewById(R.id.nickname_et);
        clearButton = findViewById(R.id.clear_nickname_iv);
        saveButton = findViewById(R.id.save_btn);
        // throttleFirst lets one click through every two seconds, so a quick double tap sends one
        // request.
        RxView.clicks(saveButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new ApiObserver<Unit>() {
            @Override
            public void onNext(Unit event) {
                saveNickname();
            }
        });
        clearButton.setOnClickListener(this::clearInput);
        nicknameInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNicknameEmpty = TextUtils.isEmpty(s);
                newNickname = s.toString();
                refreshSaveState();
                applyLengthLimit(s, start, count);
            }
        });
        // Must run after the watcher is added: setText fires onTextChanged, which sets newNickname
        // and leaves save disabled because the text equals the original.
        restoreNickname();
    }

    /**
     * 恢复原始昵称
     */
    private void restoreNickname() {
        nicknameInput.setText(originalNickname);
        nicknameInput.setSelection(nicknameInput.getText().length());
        nicknameInput.requestFocus();
    }

    private void clearInput(View view) {
        nicknameInput.setText("");
    }

    /**
     * 刷新保存按钮状态
     */
    private void refreshSaveState() {
        // Example: with an original of "Tom", typing "Tom" again keeps save disabled. Typing three
        // spaces also keeps it disabled because the trimmed text is empty, yet the clear icon
        // shows because the raw text is not empty.
        if (isNicknameEmpty) {
            //清楚icon隐藏
            clearButton.setVisibility(View.INVISIBLE);
            //置灰保存
            saveButton.setEnabled(false);

        } else {
            //清楚icon显示
            clearButton.setVisibility(View.VISIBLE);
            //昵称发生更变 恢复保存可用
            saveButton.setEnabled(!newNickname.equals(originalNickname) && !TextUtils.isEmpty(newNickname.trim()));
        }
    }

    /**
     * 入参需要进行长度校验
     * 20位限制（汉字计2位）
     */
    private void applyLengthLimit(CharSequence s, int start, int count) {
        // aa sums the weights: 2 for chars from 0x4e00 up to but not including 0x9fa5, and 1 for
        // all others. max records how many leading chars fit in 20 units. When a weight-2 char
        // takes the sum from 19 to 21, max stops just before that char.
        int aa = 0, max = 0;
        for (int i = 0; i < s.length(); i++) {
            char strC = s.charAt(i);
            if (strC >= 0x4e00 && strC < 0x9fa5) {
                aa = aa + 2;
                if (aa == 20) {
                    max = i + 1;
                } else if (aa == 21) {
                    max = i;
                }
                continue;
            }
            aa = aa + 1;
            if (aa == 20) {
                max = i + 1;
            }
        }

        // At exactly 20 units, the filter freezes the field at its current char count so no more
        // can be typed.
        if (aa == 20) {
            nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
        } else if (aa > 20) {
            // Above 20 units the field is capped at max chars and rebuilt; setText re-enters the
            // watcher with the shorter text.
            nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
            StringBuilder stringBuilder = new StringBuilder();
            // When the edit begins exactly at max, only the first max chars are kept and the
            // cursor goes to the end.
            if (start == max) {
                stringBuilder.append(s.subSequence(0, max));
                nicknameInput.setText(stringBuilder.toString());
                nicknameInput.setSelection(max);
            } else {
                stringBuilder.append(s.subSequence(0, start));
                // Otherwise the kept text is the head before start, the first max - (length -
                // count) inserted chars, and the tail after the insert. Example: with 18 letters,
                // pasting "abcd" at the end gives start 18, count 4, length 22, max 20 and last
                // 20, so "ab" stays and the cursor sits at 20.
                int last = max - (s.length() - count) + start;
                stringBuilder.append(s.subSequence(start, last));
                stringBuilder.append(s.subSequence(start + count, s.length()));
                nicknameInput.setText(stringBuilder.toString());
                nicknameInput.setSelection(last);
            }

        } else {
            // Below 20 units the cap is 20 chars, which counts chars, not weights.
            nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
    }

    /**
     * 保存昵称
     */
    private void onSaveClick(View view) {
        saveNickname();
    }

    private void saveNickname() {
        // Sends newNickname as last set by the watcher; the request is bound until the activity is
        // destroyed and shows a loading indicator.
        UpdateBaseUserInfoRequestBody body = new UpdateBaseUserInfoRequestBody();
        body.setNickname(newNickname);
        userLoader.updateBaseUserInfo(body)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new WithLoading<BaseResponse<Object>>(this))
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            Tip.showToastQuiet(getString(R.string.save_success));
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.getCode() == 300104) {
                            Tip.showConfirmDialogById(UpdateNicknameActivity.this, R.string.nickname_length_error, () -> {
                            });
                        } else if (response.getCode() == 300105) {
                            Tip.showConfirmDialogById(UpdateNicknameActivity.this, R.string.nickname_format_error, () -> {
                            });
                        } else {
                            Tip.showToastQuiet(response.getMsg());
                        }
                    }
                });
    }
}
