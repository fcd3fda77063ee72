/*
 * A web view screen for the message center that adds pull-to-refresh and clears the message badge
 * when it is destroyed. openMessageCenter opens the screen directly for a logged-in user.
 * Otherwise it first starts the login screen and opens the message center from the result callback
 * only if the user is logged in by then.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;

import badge.MessageBadgeManager;

public class MessageCenterActivity extends CommonWebViewActivity
{
    /**
     * Stores the title, the URL and the close-button flag as extras under fixed string keys.
     */
    public static void startMessageCenter(Context context, String title, String url, boolean hasClose)
    {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_close_btn_visible", hasClose);
        context.startActivity(intent);
    }

    @Override
    protected void initWebView()
    {
        super.initWebView();

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mWebView.reload();
            // finishRefresh is called as soon as reload starts, so the refresh indicator stops
            // without waiting for the page to load. this.refreshLayout refers to the field,
            // because the lambda parameter has the same name.
            this.refreshLayout.finishRefresh();
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The badge is cleared when the user leaves the screen, not when it opens.
        MessageBadgeManager.getInstance().clear();
    }

    public static void openMessageCenter(final BaseActivity activity)
    {
        if (SingleManager.getUserInfo().isLogin())
        {
            MessageCenterActivity.startMessageCenter(activity, ResourceUtils.getString(
                    R.string.message_center), HttpDomainPath.buildWebUrl(
                    "/webapp/market/msg-center.html"), true);
        } else
        {
            // Login is checked again in the callback, so a cancelled login opens nothing. This
            // path passes false for the close button, while the direct path passes true.
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), (resultActivity, requestCode, resultCode, data) -> {
                if (SingleManager.getUserInfo().isLogin())
                {
                    MessageCenterActivity.startMessageCenter(resultActivity, ResourceUtils.getString(
                            R.string.message_center), HttpDomainPath.buildWebUrl(
                            "/webapp/market/msg-center.html"), false);

                }
            });
        }
    }
}
