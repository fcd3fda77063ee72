/*
 * Stacks two notice strips in one frame: a no-network strip and a strip of notices that pages
 * every five seconds. Server messages become NoticeBean objects tagged with a bar type, are held
 * in mNoticeBeans, and go to the marquee factory, which builds one TextView per notice. Each time
 * a page is selected, notice(position) sets up the close and details buttons for that notice.
 * Closing removes the marquee child and the bean at the same index, so the list and the marquee's
 * children must stay in the same order. Showing one strip hides the other, and hiding animates to
 * zero height and alpha before the view turns GONE.
 */
package com.fentalor.stock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.gongwen.marqueen.MarqueeView;
import com.gongwen.marqueen.MarqueeFactory;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;
import com.gongwen.marqueen.util.OnPageChangedListener;

/**
 * 网络切换、提示差异的提示栏
 * 手动控制提示栏显示/隐藏时机
 */
public class NotificationBar extends FrameLayout {
    /**
     * Bar types stored in NoticeBean.type. removeMarqueeDataFromType filters on this value, and
     * BAR_REMOTE is the only type whose close button calls markMessage on the server.
     */
    public static final int BAR_REMOTE =  0;
    public static final int BAR_BMP = 1;
    public static final int BAR_TMP = 2;
    public static final int BAR_PERMISSION_OUT = 3;
    public static final int BAR_DAILY_MARGIN = 4;

    private final String TAG = NotificationBar.class.getSimpleName();
    private View mNetNotification;//网络通知
    private ViewGroup mMarqueeNotification;//跑马灯通知
    private MarqueeView<TextView, NoticeBean> mMarqueeView;
    private View mMarqueeInfo,mMarqueeNext,mMarqueeClose;
    private OnMarqueeListener mOnMarqueeListener;
    private MarqueeFactory<TextView, NoticeBean> mMarqueeFactory;
    private int mTextLines = -1;
    /**
     * Read by the factory as the line count for each notice view; setMarqueeMaxLine accepts only
     * values above zero, and a lone notice overrides it with single-line scrolling.
     */
    private int mMaxLine = MessageStrategy.DEFAULT_MAX_LINE;
    /**
     * This same list instance is passed to the factory's setData, and the close and click handlers
     * index into it by marquee position.
     */
    private List<NoticeBean> mNoticeBeans = new ArrayList<>();

    public NotificationBar(@NonNull Context context) {
        this(context, null);
    }

    public NotificationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends here, so the layout is inflated and the listeners are wired before any
     * setter can touch the child views.
     */
    public NotificationBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 隐藏View
     */
    private void dismissNotification(final View view) {
        // A view that is already hidden is left alone, so a second dismiss does not rerun the
        // animation.
        if (view.getVisibility() == GONE) {
            return;
        }
        // The view turns GONE only when the animation ends, and scaleY and alpha stay at 0
        // afterwards, which is why both show methods animate them back to 1 first.
        view.animate()
                .setDuration(300)
                .scaleY(0)
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(GONE);
                    }
                })
                .start();
    }

    private String getMaxLength() {
        String longest = "";
        if (mNoticeBeans != null && mNoticeBeans.size() > 0) {
            int index = 0;
            for (int i = 1; i < mNoticeBeans.size(); i++) {
                if (NoticeBean.getContent3(mNoticeBeans.get(i)).length() > NoticeBean.getContent3(mNoticeBeans.get(index)).length()) {
                    index = i;
                }
            }
            longest = NoticeBean.getContent3(mNoticeBeans.get(index));
        }
        return longest;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_notification_bar, this);
        mNetNotification = findViewById(R.id.ll_notification);
        // Tapping the no-network text opens a confirm dialog whose positive action opens the
        // system settings screen; the cast requires this view to sit in an Activity context.
        findViewById(R.id.tv_network_notice).setOnClickListener(v -> {
            Tip.buildConfirmDialog(((Activity) getContext()),
                    getContext().getString(R.string.no_net_title),
                    String.format(getContext().getString(R.string.no_net_msg),
                            getContext().getString(R.string.app_name)),
                    getContext()
                            .getString(R.string.go_setting), () -> getContext().startActivity(new Intent(Settings.ACTION_SETTINGS)),
                    getContext().getString(R.string.i_know), () -> {
                    }, false);
        });

        mNetNotification.findViewById(R.id.mCloseIv).setOnClickListener(v -> dismissNetNotification());
        mMarqueeNotification = findViewById(R.id.ll_marquee);
        mMarqueeView = findViewById(R.id.marquee_view);
        mMarqueeClose = findViewById(R.id.iv_marquee_close);
        mMarqueeInfo = findViewById(R.id.iv_marquee_info);       //查看详情按钮
        // Details acts on whichever page is displayed at the moment, through the same handler as
        // tapping the text itself.
        mMarqueeInfo.setOnClickListener(v -> onItemClick(mMarqueeView.getDisplayedChild()));
        mMarqueeNext = findViewById(R.id.iv_marquee_next);
        // Builds one TextView per notice and renders its content as HTML.
        mMarqueeFactory = new MarqueeFactory<TextView, NoticeBean>(getContext()) {

            @Override
            protected TextView generateMarqueeItemView(NoticeBean data) {
                return createView(data);
            }

            protected TextView createView(NoticeBean bean) {
                TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.marquee_notification, null);
                textView.setText(HtmlCompat.fromHtml(bean.getContent2(), 0));
                textView.setLines(mMaxLine);
                // With exactly one notice the strip does not page, so the text scrolls sideways
                // without end instead. It is made focusable because a TextView marquee only runs
                // while the view is focused or selected. The size is read when the view is
                // created, not when it is shown.
                if (mNoticeBeans.size() == 1) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setSingleLine();
                    textView.setHorizontallyScrolling(true);
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                } else {
                    // With several notices, each page is cut off with an ellipsis after mMaxLine
                    // lines.
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
                return textView;
            }
        };
        mMarqueeView.setMarqueeFactory(mMarqueeFactory);
        // The interval is in milliseconds, so the strip pages every five seconds.
        mMarqueeView.setFlipInterval(5000);
        mMarqueeView.setOnItemClickListener((view, bean, position) -> onItemClick(position));
        // Each page change rebinds the close and details buttons to the notice now on screen.
        mMarqueeView.setOnPageChangedListener(new OnPageChangedListener<TextView, NoticeBean>() {
            @Override
            public void onUnselected(TextView view, NoticeBean data, int position) {
                onPageUnselected(view,data,position);
            }

            @Override
            public void onSelected(TextView view, NoticeBean data, int position) {
                onPageSelected(view, data, position);
            }
            protected void onPageUnselected(TextView view, NoticeBean data, int position) {

            }

            protected void onPageSelected(TextView newView, NoticeBean data, int position) {
                notice(position);
            }
        });
    }

    /**
     * Binds the close, next and details buttons to the notice at position. An out-of-range
     * position, a null bean or a bean without a MessageStrategy returns early and leaves the
     * buttons as they were.
     */
    private void notice(int position) {
        if (position < 0 || position >= mNoticeBeans.size()) {
            return;
        }
        final NoticeBean bean = mNoticeBeans.get(position);
        if (bean == null) {
            return;
        }
        MessageStrategy messageStrategy = NoticeBean.getCustomContent(bean);
        if (null == messageStrategy) {
            return;
        }
        // A clickClose of 1 is the only value that shows a close button; any other value hides it
        // and makes it unclickable.
        if (NoticeBean.getCustomContent(bean).getClickClose() == 1) {
            mMarqueeClose.setVisibility(VISIBLE);
            mMarqueeClose.setClickable(true);
            // The listener keeps the bean from when this page was selected. Closing removes that
            // bean at its current index.
            mMarqueeClose.setOnClickListener(v -> {
                // An index of -1 means the bean is already gone, for example after a second tap or
                // after the list was replaced. Example: with [A, B] and B shown, closing A first
                // moves B from index 1 to 0, so 0 is what gets removed here.
                int index = mNoticeBeans.indexOf(bean);
                if (index < 0) {
                    return;
                }
                YXLog.v(TAG, "删除的小黄条----" + NoticeBean.getContent3(bean));
                // The listener sees the index before removal, while the bean is still in the list.
                if (mOnMarqueeListener != null) {
                    mOnMarqueeListener.onClose(bean, index);
                }
                // Only BAR_REMOTE notices are marked read on the server; the result is only logged
                // and does not change what is removed locally.
                if (bean.isRemote()) {
                    new UserLoader().markMessage(NoticeBean.getMsgId(bean)).subscribe(new NextObserver<BaseResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            if (baseResponse.isSuccess()) {
                                YXLog.v(TAG, "消息已读---" + NoticeBean.getContent3(bean)+"--"+NoticeBean.getMsgId(bean));
                            }
                        }
                    });
                }

                // The view and the bean are removed at the same index to keep them aligned. If
                // removeViewAt throws, the bean stays in the list and the error is logged with the
                // child count and index.
                try {
                    mMarqueeView.removeViewAt(index);
                    mNoticeBeans.remove(index);
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    YXLog.e(TAG, (mMarqueeView == null ? "小黄条控件为空" : "小黄条数量：" + mMarqueeView.getChildCount() + " 删除位置:" + index));
                }
                // When no notices are left, the strip hides; with exactly one left, paging stops
                // because there is nothing to flip to.
                if (mNoticeBeans.size() == 0) {
                    dismissMarqueeNotification();
                } else if (mNoticeBeans.size() == 1) {
                    mMarqueeView.stopFlipping();
                }
                // The buttons now serve the notice shown in its place.
                notice(mMarqueeView.getDisplayedChild());
            });
        } else {
            mMarqueeClose.setVisibility(GONE);
            mMarqueeClose.setClickable(false);
        }
        // The next button is hidden for every notice.
        mMarqueeNext.setVisibility(GONE);
        // A clickResult of 2 (show the full text in a dialog) or 3 (open a route) is the only case
        // where onItemClick does more than call the listener, so only these show the details
        // button.
        if (NoticeBean.getCustomContent(bean).getClickResult() == 2 || NoticeBean.getCustomContent(bean).getClickResult() == 3) {
            mMarqueeInfo.setVisibility(VISIBLE);
        } else {
            mMarqueeInfo.setVisibility(GONE);
        }
    }

    /**
     * Acts on the notice according to clickResult: 3 opens jumpPageUrl through SchemeNavigator, 2
     * shows the strategy's content in a dialog, and other values do nothing here. Once the list is
     * non-empty, the listener is called in every case, even with a null bean or strategy.
     */
    private void onItemClick(int position) {
        if(mNoticeBeans==null||mNoticeBeans.isEmpty()){
            return;
        }

        NoticeBean noticeBean = mNoticeBeans.get(position);
        if (noticeBean != null && NoticeBean.getCustomContent(noticeBean) != null) {
            if (NoticeBean.getCustomContent(noticeBean).getClickResult() == 3) {//路由跳转
                SchemeNavigator.navigate(getContext(), NoticeBean.getCustomContent(noticeBean).getJumpPageUrl());
            } else if (NoticeBean.getCustomContent(noticeBean).getClickResult() == 2) {
                // Null content is shown as an empty dialog rather than passed on.
                String content = noticeBean.getCustomContent().getContent();
                if (content == null) {
                    content = "";
                }
                // The dialog has no title or buttons and its text is aligned to the start. The
                // body is capped at ten lines and made scrollable so long notices fit.
                YXDialog yxDialog = Tip.buildDialog(((Activity) getContext()),
                        "", content,
                        null, null, null, null,
                        0, true, Gravity.START);
                yxDialog.getContent().setMaxLines(10);
                yxDialog.getContent().setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }
        if (mOnMarqueeListener != null) {
            mOnMarqueeListener.onClick(noticeBean, position);
        }

    }

    /**
     * Appends to the current notices and hands the whole list to the factory again. Null is
     * ignored, and neither visibility nor paging changes here.
     */
    public void addMarqueeDataList(List<NoticeBean> list) {
        if (list != null) {
            mNoticeBeans.addAll(list);
            mMarqueeFactory.setData(mNoticeBeans);
        }
    }
    public void addMarqueeDatasList(List<MessageResponse.ResponseMessage> rsp) {
        addMarqueeDatasList(rsp, BAR_REMOTE);
    }
    /**
     * If notices are already present, the messages are converted and appended without touching
     * visibility, and null or empty input does nothing. If none are present, it goes to
     * setMarqueeDatasList, which replaces the list and then shows or dismisses the strip.
     */
    public void addMarqueeDatasList(List<MessageResponse.ResponseMessage> rsp, int Barflag) {
        if (mNoticeBeans.size() > 0) {
            if (rsp != null && rsp.size() > 0) {
                List<NoticeBean> list = new ArrayList<>();
                for (MessageResponse.ResponseMessage bean : rsp) {
                    NoticeBean noticeBean = new NoticeBean();
                    noticeBean.setMsgId(bean.getMsgId());
                    noticeBean.setTitle(bean.getTitle());
                    noticeBean.setContent(bean.getContent());
                    noticeBean.setType(Barflag);
                    noticeBean.setCustomContent(bean.getCustomContent());
                    list.add(noticeBean);
                }
                addMarqueeDataList(list);
            }
        } else {
            setMarqueeDatasList(rsp, Barflag);
        }
    }

    /**
     * Empties the list, pushes the empty list to the factory and hides the strip at once, with no
     * animation.
     */
    public void clearMarqueeList() {
        mNoticeBeans.clear();
        mMarqueeFactory.setData(mNoticeBeans);
        hideMarqueeNotification();
    }

    /**
     * 隐藏通知view
     */
    public void dismissMarqueeNotification() {
        dismissNotification(mMarqueeNotification);
    }

    /**
     * Closing the network strip brings the notice strip back when there are notices to show.
     */
    public void dismissNetNotification() {
        dismissNotification(mNetNotification);
        if (mNoticeBeans.size() > 0) {
            showMarqueeNotification();
        }
    }

    /**
     * Returns the live list the bar indexes into, so a caller that changes it shifts the positions
     * used by the close and click handlers.
     */
    public List<NoticeBean> getMarqueeList() {
        return mNoticeBeans;
    }

    public ViewGroup getMarqueeNotification() {
        return mMarqueeNotification;
    }

    /**
     * Hides at once with no animation and stops paging; the scale and alpha are left as they are.
     */
    public void hideMarqueeNotification() {
        mMarqueeNotification.setVisibility(GONE);
        mMarqueeView.stopFlipping();
    }

    /**
     * A strip still running its hide animation counts as showing, because it only turns GONE when
     * the animation ends.
     */
    public boolean isShowing() {
        return mNetNotification.getVisibility() == VISIBLE || mMarqueeNotification.getVisibility() == VISIBLE;
    }

    public void notifyDataChanged() {
        mMarqueeFactory.notifyDataChanged();
    }

    /**
     * Drops each notice of the given type, then passes a copy to setMarqueeDataList. The copy is
     * needed because that method clears mNoticeBeans before adding its argument, so passing the
     * list itself would empty it. If notices remain, the strip is not shown again here; it is only
     * hidden when none are left.
     */
    public void removeMarqueeDataFromType(int type) {
        if (mNoticeBeans != null) {
            Iterator<NoticeBean> iterator = mNoticeBeans.iterator();
            while (iterator.hasNext()) {
                if (NoticeBean.getType(iterator.next()) == type) {
                    iterator.remove();
                }
            }
            setMarqueeDataList(new ArrayList<>(mNoticeBeans));
            if (mNoticeBeans.size() == 0) {
                hideMarqueeNotification();
            }
        }
    }

    /**
     * The three background overrides also apply the background to the notice strip, so it matches
     * the bar; the network strip keeps its own.
     */
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        mMarqueeNotification.setBackground(background);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        mMarqueeNotification.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        super.setBackgroundResource(resid);
        mMarqueeNotification.setBackgroundResource(resid);
    }

    /**
     * Replaces the contents but keeps the same list instance, so a list obtained from
     * getMarqueeList still reflects the bar.
     */
    public void setMarqueeDataList(List<NoticeBean> list) {
        if (list != null) {
            mNoticeBeans.clear();
            mNoticeBeans.addAll(list);
            mMarqueeFactory.setData(mNoticeBeans);
        }
    }

    /**
     * Converts messages into NoticeBeans with the given bar type, replaces the list and shows the
     * strip. Null or empty input dismisses the strip instead and leaves the old list in place.
     */
    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> rsp, int Barflag) {
        if (rsp != null && rsp.size() > 0) {
            List<NoticeBean> list = new ArrayList<>();
            for (MessageResponse.ResponseMessage bean : rsp) {
                NoticeBean noticeBean = new NoticeBean();
                noticeBean.setMsgId(bean.getMsgId());
                noticeBean.setTitle(bean.getTitle());
                noticeBean.setContent(bean.getContent());
                noticeBean.setType(Barflag);
                noticeBean.setCustomContent(bean.getCustomContent());
                list.add(noticeBean);
            }
            setMarqueeDataList(list);
            showMarqueeNotification();
        } else {
            dismissMarqueeNotification();
        }
    }
    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> rsp) {
        setMarqueeDatasList(rsp,BAR_REMOTE);
    }
    /**
     * Zero or negative values are ignored; a new value only affects item views the factory creates
     * afterwards.
     */
    public void setMarqueeMaxLine(int line) {
        if (line > 0) {
            mMaxLine = line;
        }
    }
    /**
     * The argument is passed to setBackgroundColor, so it is used as a color value, not as a
     * resource id.
     */
    public void setMarqueeNotificationBgColor(int colorRes) {
        mMarqueeNotification.setBackgroundColor(colorRes);
    }
    public void setNetNotificationBgColor(int colorRes) {
            mNetNotification.setBackgroundColor(colorRes);
    }

    public void setOnMarqueeListener(OnMarqueeListener onMarqueeListener) {
        mOnMarqueeListener = onMarqueeListener;
    }

    /**
     * 显示消息通知，小喇叭
     */
    public void showMarqueeNotification() {

        // Paging is stopped first and restarted only for two or more notices.
        mMarqueeView.stopFlipping();
        if (mNoticeBeans.size() > 0) {
            mMarqueeNotification.animate()
                    .scaleY(1)
                    .alpha(1).setDuration(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The strip becomes visible only if the network is connected when the
                    // one-millisecond animation ends; otherwise it stays hidden at full scale.
                    if (NetUtil.isNetWorkConnected(getContext())) {
                        mMarqueeNotification.setVisibility(VISIBLE);
                    }
                }
            }).start();
            // The network strip is hidden at once, not animated.
            mNetNotification.setVisibility(GONE);

            if (mNoticeBeans.size() > 1) {
                mMarqueeView.startFlipping();
            } else {
                // A single notice has no page change to bind its buttons, so notice(0) is called
                // directly.
                notice(0);
                mMarqueeView.stopFlipping();
            }
        } else {
            dismissMarqueeNotification();
        }

    }

    /**
     * 显示联网失败，无网络连接通知
     */
    public void showNetNotification() {
        // Unlike the notice strip, this one becomes visible with no connectivity check, and the
        // notice strip is hidden at once.
        mNetNotification.animate()
                .scaleY(1)
                .alpha(1)
                .setDuration(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mNetNotification.setVisibility(VISIBLE);

                    }
                }).start();
        mMarqueeNotification.setVisibility(GONE);
    }

    public void stopMarqueeNotification() {
        mMarqueeView.stopFlipping();
    }

    /**
     * Holds one notice. getContent2 and getContent3 both return the raw content, which the factory
     * renders as HTML. The type defaults to BAR_REMOTE, so a bean built without setType is marked
     * read on the server when closed.
     */
    public static class NoticeBean {
        private String msgId;
        private String title;
        private String content;

        private MessageStrategy customContent;
        private int type = NotificationBar.BAR_REMOTE;

        public MessageStrategy getCustomContent() {
            return customContent;
        }

        public void setCustomContent(MessageStrategy customContent) {
            this.customContent = customContent;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent2() {
            return content;
        }

        public boolean isRemote() {
            return getType() == BAR_REMOTE;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * These private static accessors are reachable from NotificationBar because the private
         * members of a nested class are visible to the class that encloses it.
         */
        private static MessageStrategy getCustomContent(NoticeBean bean) {
            return bean.customContent;
        }

        private static String getMsgId(NoticeBean bean) {
            return bean.msgId;
        }

        private static String getContent3(NoticeBean bean) {
            return bean.content;
        }

        private static int getType(NoticeBean bean) {
            return bean.type;
        }
    }
    /**
     * 通知栏事件回调
     */
    public interface OnMarqueeListener {
        /**
         * 通知栏内容点击回调
         *
         * @param data      model传入数据
         * @param position view在容器的位置
         */
        void onClick(Object data, int position);

        /**
         * 通知栏关闭按钮回调
         *
         * @param data      model传入数据
         * @param position view在容器的位置
         */
        void onClose(Object data, int position);

    }
}
