package badge;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UnreadMessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import observer.ApiObserver;

/**
 * The unread-message badge: a small red dot drawn in the top-right corner of every attached view
 * (the message icons) while there are unread messages. The count comes from the server
 * (refreshBadge); the message pages mark everything read or unread. There is no push service.
 */
public final class MessageBadgeManager {

    private static final MessageBadgeManager INSTANCE = new MessageBadgeManager();
    private static final int DOT_DP = 7;
    private static final int DOT_COLOR = 0xFFE53935;

    /** The dot of one view, offset (dp) in from the right edge and down from the top. */
    private static final class Badge implements View.OnLayoutChangeListener {
        final ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        final int offsetX;
        final int offsetY;

        Badge(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            dot.getPaint().setColor(DOT_COLOR);
        }

        void place(View view) {
            int size = UIUtil.dip2px(DOT_DP);
            int right = view.getWidth() - UIUtil.dip2px(offsetX);
            int top = UIUtil.dip2px(offsetY);
            dot.setBounds(right - size, top, right, top + size);
        }

        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            place(v);
        }
    }

    private final Map<View, Badge> badges = new WeakHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int unreadCount;
    private boolean markedUnread;

    private MessageBadgeManager() {
    }

    public static MessageBadgeManager getInstance() {
        return INSTANCE;
    }

    public void attach(View view) {
        attach(view, 0, 0);
    }

    /** Shows the dot on view while messages are unread; offsets in dp from the top-right corner. */
    public void attach(View view, int offsetX, int offsetY) {
        if (view == null) {
            return;
        }
        onMain(() -> {
            detachNow(view);
            Badge badge = new Badge(offsetX, offsetY);
            badges.put(view, badge);
            view.addOnLayoutChangeListener(badge);
            badge.place(view);
            show(view, badge);
        });
    }

    public void detach(View view) {
        if (view != null) {
            onMain(() -> detachNow(view));
        }
    }

    /** Asks the server how many messages are unread and shows or hides the dots. */
    public void refreshBadge() {
        new UserLoader().getUnreadMessageCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<UnreadMessageResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UnreadMessageResponse> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            unreadCount = response.getData().getUnreadCount();
                            markedUnread = false;
                            update();
                        }
                    }
                });
    }

    public void markAllRead() {
        onMain(() -> {
            unreadCount = 0;
            markedUnread = false;
            update();
        });
    }

    public void markAllUnread() {
        onMain(() -> {
            markedUnread = true;
            update();
        });
    }

    /** The message centre was opened: nothing counts as unread any more. */
    public void clear() {
        markAllRead();
    }

    /** The push registration state; this app has no push service. */
    public String getPushInfo() {
        return "none";
    }

    private boolean hasUnread() {
        return unreadCount > 0 || markedUnread;
    }

    private void update() {
        for (Map.Entry<View, Badge> entry : badges.entrySet()) {
            show(entry.getKey(), entry.getValue());
        }
    }

    private void show(View view, Badge badge) {
        view.getOverlay().remove(badge.dot);
        if (hasUnread()) {
            view.getOverlay().add(badge.dot);
        }
        view.invalidate();
    }

    private void detachNow(View view) {
        Badge badge = badges.remove(view);
        if (badge != null) {
            view.removeOnLayoutChangeListener(badge);
            view.getOverlay().remove(badge.dot);
        }
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            main.post(action);
        }
    }
}
