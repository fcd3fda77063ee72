/*
 * Handles the reply to a feedback request sent by FeedbackPopup.submitFeedback; an error and a
 * reply both show the same toast.
 */
package com.fentalor.stock.module.information.views;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

class FeedbackObserver extends NextObserver<BaseResponse> {
    final FeedbackPopup feedbackPopup;

    FeedbackObserver(FeedbackPopup feedbackPopup) {
        this.feedbackPopup = feedbackPopup;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Tip.showToastQuiet("将为你减少此类推荐");
    }

    @Override
    public void onNext(BaseResponse response) {
        super.onNext(response);
        // good notice to user
        Tip.showToastQuiet("将为你减少此类推荐");

        // A failed reply is only logged under FeedbackPopup's tag, since the user has already seen
        // the toast.
        if (!response.isSuccess()) {
            YXLog.e(FeedbackPopup.TAG, "反馈失败");
        }
    }
}
