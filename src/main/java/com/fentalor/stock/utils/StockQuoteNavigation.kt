/*
 * Decides, for a tapped entry in a stock list, whether to open a quote screen directly or to stop
 * at a permission prompt first. openStockDetail and openLandStockQuote run the same ordered checks
 * on the selected stock and on the user info from SingleManager. They differ only in the activity
 * they open and in which login/account helper their index dialog confirms into. Those helpers send
 * the user to login, to account opening or to the statement page, and report a RESULT_OK from that
 * page through the caller's callback. showOutUsoPermissionTip is shared, and its return value
 * tells a caller whether a dialog has already taken over.
 */
package com.fentalor.stock.utils

import android.app.Activity
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.PermissionDialogs
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.Check
import com.yx.quote.domainmodel.model.Stock
import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator
import feature.StockFeatureCheck

/**
 * Permission-gated navigation to the stock detail page or the landscape
 * stock-quote screen.
 */
object StockQuoteNavigation {

    /**
     * Branches are tried in order and the first match wins. A US option stock that fails the first
     * test, for example without the extend bit, can only reach the index branch or the default,
     * because the non-option branch excludes it.
     */
    @JvmStatic
    fun openStockDetail(activity: Activity, stocks: List<Stock>, position: Int,
                        callback: ((Boolean) -> Unit)?) {
        // Returns silently for an empty list or an out-of-range position; the callback is not
        // invoked in that case.
        if (!Check.isNotEmpty(stocks) || position < 0 || position >= stocks.size) return

        val stock = stocks[position]
        // Tests only the bit with value 2 in extendStatus: 3 or 2 gives true, while 1 or 4 gives
        // false.
        val hasExtendPermission = (SingleManager.getUserInfo().extendStatus and 2) == 2

        when {
            // ---- US Option stock ------------------------------------------
            stock.isUSStockOpt
                && SingleManager.getUserInfo().usoQuotePermission < 2
                && hasExtendPermission -> {
                // If a callback is given and showOutUsoPermissionTip shows its expiry dialog, that
                // dialog replaces the generic permission dialog; otherwise, including when
                // callback is null, the generic one is shown.
                if (callback != null && showOutUsoPermissionTip(activity, callback)) return
                PermissionDialogs.showUsoPermission(activity)
            }

            // ---- US Index stock -------------------------------------------
            StockFeatureCheck.isUsIndex(stock) && (
                SingleManager.getUserInfo().highestUSIndexQuotePermission != 2
                    || !hasExtendPermission) -> {

                val isOpenedAccount = SingleManager.getUserInfo().isOpenedAccount
                // An opened account with the extend bit gives empty tips and desc, an opened
                // account without it gives the declaration texts, and no account gives the
                // open-account texts whatever the bit.
                val tips = when {
                    isOpenedAccount -> if (hasExtendPermission) "" else ResourceUtils.getString(R.string.quote_declare_tips)
                    else -> ResourceUtils.getString(R.string.us_index_quote_open_account_tip)
                }
                val desc = when {
                    isOpenedAccount -> if (hasExtendPermission) "" else ResourceUtils.getString(R.string.quote_declare)
                    else -> ResourceUtils.getString(R.string.open_account)
                }
                // desc becomes the confirm label; confirming runs the login and account checks,
                // and cancel has no extra handler.
                Tip.buildConfirmDialog(activity,
                    ResourceUtils.getString(R.string.no_market_permission), tips,
                    desc, {
                        checkLoginAndAccountAgain(activity, hasExtendPermission, callback)
                    },
                    ResourceUtils.getString(R.string.cancel), null, true)
            }

            // ---- Non-option stock without US option quote permission ------
            !stock.isUSStockOpt
                && SingleManager.getUserInfo().usoQuotePermission < 2 -> {

                // Drops option stocks and finds the tapped stock again in the shorter id list. For
                // [A, option B, C] with position 2 the ids are [A, C] and the index becomes 1; if
                // ids repeat, indexOf returns the first match.
                val filteredStocks = ListUtils.filterAndMap(stocks, {
                    !it.isUSStockOpt
                }) { it.id }
                StockDetailActivity.startActivity(activity, filteredStocks,
                    filteredStocks.indexOf(stock.id))
            }

            // ---- Default: open stock detail -------------------------------
            else -> {
                // Keeps every stock and the original position, since no entries were removed.
                StockDetailActivity.startActivity(activity,
                    ListUtils.map(stocks) { it.id }, position)
            }
        }
    }

    /**
     * Runs the same decision chain as openStockDetail but opens StockQuoteLandActivity, and its
     * index dialog confirms into checkLoginAndAccount instead of checkLoginAndAccountAgain.
     */
    @JvmStatic
    fun openLandStockQuote(activity: Activity, stocks: List<Stock>, position: Int,
                           callback: ((Boolean) -> Unit)?) {
        if (!Check.isNotEmpty(stocks) || position < 0 || position >= stocks.size) return

        val stock = stocks[position]
        val hasExtendPermission = (SingleManager.getUserInfo().extendStatus and 2) == 2

        when {
            // ---- US Option stock ------------------------------------------
            stock.isUSStockOpt
                && SingleManager.getUserInfo().usoQuotePermission < 2
                && hasExtendPermission -> {
                if (callback != null && showOutUsoPermissionTip(activity, callback)) return
                PermissionDialogs.showUsoPermission(activity)
            }

            // ---- US Index stock -------------------------------------------
            StockFeatureCheck.isUsIndex(stock)
                && (SingleManager.getUserInfo().highestUSIndexQuotePermission != 2
                    || !hasExtendPermission) -> {

                val isOpenedAccount = SingleManager.getUserInfo().isOpenedAccount
                val tips = when {
                    isOpenedAccount -> if (hasExtendPermission) "" else ResourceUtils.getString(R.string.quote_declare_tips)
                    else -> ResourceUtils.getString(R.string.us_index_quote_open_account_tip)
                }
                val desc = when {
                    isOpenedAccount -> if (hasExtendPermission) "" else ResourceUtils.getString(R.string.quote_declare)
                    else -> ResourceUtils.getString(R.string.open_account)
                }
                Tip.buildConfirmDialog(activity,
                    ResourceUtils.getString(R.string.no_market_permission), tips,
                    desc, {
                        checkLoginAndAccount(activity, hasExtendPermission, callback)
                    },
                    ResourceUtils.getString(R.string.cancel), null, true)
            }

            // ---- Non-option stock without US option quote permission ------
            !stock.isUSStockOpt
                && SingleManager.getUserInfo().usoQuotePermission < 2 -> {

                val filteredStocks = ListUtils.filterAndMap(stocks, {
                    !it.isUSStockOpt
                }) { it.id }
                // Uses the same filtering and index remapping as the portrait detail path.
                StockQuoteLandActivity.startActivity(activity,
                    filteredStocks, filteredStocks.indexOf(stock.id))
            }

            // ---- Default: open landscape quote ----------------------------
            else -> {
                StockQuoteLandActivity.startActivity(activity,
                    ListUtils.map(stocks) { it.id }, position)
            }
        }
    }

    // Invokes the external callback if non-null.
    private fun invokeCallback(callback: ((Boolean) -> Unit)?, value: Boolean) {
        callback?.invoke(value)
    }

    /**
     * Checks login and account state, guiding the user through login or
     * account opening, and then to the statement page if the extend
     * permission is missing.
     *
     * @param activity          calling activity
     * @param hasExtendPermission whether the user already has the extend permission
     * @param callback          invoked with `true` when the statement page
     *                          returns `RESULT_OK`
     */
    private fun checkLoginAndAccount(
        activity: Activity,
        hasExtendPermission: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        // Login is checked before account opening, and each failure ends the flow after
        // navigating; only a logged-in user with an opened account can reach the statement page.
        when {
            !SingleManager.getUserInfo().isLogin -> {
                LoginActivity.start(activity)
                return
            }
            !SingleManager.getUserInfo().isOpenedAccount -> {
                SchemeNavigator.navigate(activity, "fentaLor-goto://main_trade")
                return
            }
        }
        // With the extend bit already set nothing is started, and the callback is never invoked.
        if (!hasExtendPermission) {
            UsQuoteStatementActivity.startForResult(activity) { act, requestCode, resultCode, data ->
                onStatementResult(callback, act, requestCode, resultCode, data)
            }
        }
    }

    /**
     * Result callback for the [UsQuoteStatementActivity] flow started by
     * [checkLoginAndAccount].  Invoked when the user returns from the
     * statement page with a result code.
     *
     * On `RESULT_OK` the original [callback] is invoked with `true`.
     */
    private fun onStatementResult(
        callback: ((Boolean) -> Unit)?,
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Any other result code, such as from a cancelled statement page, leaves the callback
        // uncalled; requestCode and data are not examined.
        if (resultCode == -1) {   // RESULT_OK
            invokeCallback(callback, true)
        }
    }

    /**
     * Same check flow as [checkLoginAndAccount], run after the [Tip] dialog
     * shown by [openStockDetail] is confirmed.
     *
     * @param activity          calling activity
     * @param hasExtendPermission whether the user already has the extend permission
     * @param callback          external callback to invoke on success
     */
    private fun checkLoginAndAccountAgain(
        activity: Activity,
        hasExtendPermission: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        when {
            !SingleManager.getUserInfo().isLogin -> {
                LoginActivity.start(activity)
                return
            }
            !SingleManager.getUserInfo().isOpenedAccount -> {
                SchemeNavigator.navigate(activity, "fentaLor-goto://main_trade")
                return
            }
        }
        if (!hasExtendPermission) {
            // The result is routed to onStatementResultCallback, which reacts only to RESULT_OK,
            // as onStatementResult does.
            UsQuoteStatementActivity.startForResult(activity) { act, requestCode, resultCode, data ->
                onStatementResultCallback(callback, act, requestCode, resultCode, data)
            }
        }
    }

    /**
     * Result callback for the [UsQuoteStatementActivity] flow started by
     * [checkLoginAndAccountAgain].
     */
    private fun onStatementResultCallback(
        callback: ((Boolean) -> Unit)?,
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == -1) {   // RESULT_OK
            invokeCallback(callback, true)
        }
    }

    /**
     * Returns true only when it has shown the expiry dialog, which callers use to skip their own
     * permission dialog. Confirming that dialog invokes the callback with true, and cancelling it
     * does nothing.
     */
    @JvmStatic
    fun showOutUsoPermissionTip(activity: Activity, callback: ((Boolean) -> Unit)?): Boolean {
        val hasExtendPermission = (SingleManager.getUserInfo().extendStatus and 2) == 2
        // Both conditions are required: an expired option permission without the extend bit
        // returns false and leaves the prompt to the caller.
        if (StockFeatureCheck.isUsoPermissionExpired() && hasExtendPermission) {
            Tip.buildConfirmDialog(activity,
                ResourceUtils.getString(R.string.tips_title),
                ResourceUtils.getString(R.string.permission_out_uso_tips),
                ResourceUtils.getString(R.string.get_permission_again), {
                    invokeCallback(callback, true)
                },
                ResourceUtils.getString(R.string.cancel), {
                    // onCancel: do nothing
                }, false)
            return true
        }
        return false
    }
}
