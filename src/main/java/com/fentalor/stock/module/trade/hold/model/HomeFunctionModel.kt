/*
 * Builds the set of function shortcuts for a trading home screen and publishes which of them to
 * show, and in what order, through LiveData. Each shortcut is a lazily created IconLabelItem whose
 * click action opens a native screen or a web page, chosen from the current market, feature
 * switches, organization type and the user's account types. initMoreFunctions fetches server-side
 * extra entries and caches them. loadFunctionsAsync reuses that cache. Both call postFunctions,
 * which goes through resolveHomeItems to buildAllFunctions or buildShortcutItems and applies a
 * saved user order or a configured key order. The mutable market, the blockClicks flag and the
 * companion appCardTypes list are shared by all click actions.
 */
package com.fentalor.stock.module.trade.hold.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.fentalor.stock.R
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.module.quote.market.NewStockCenterActivity
import com.fentalor.stock.module.trade.FundAllocationActivity
import com.fentalor.stock.module.trade.TradeOrderActivity
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.MoreFunctionSections
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.trade.exchange.CurrencyExchangeActivity
import com.fentalor.stock.module.trade.hold.EndOrderActivity
import com.fentalor.stock.module.trade.hold.More2Activity
import com.fentalor.stock.module.trade.hold.MoreActivity
import com.fentalor.stock.module.trade.order.AllOrderActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.CenterConfigHolder
import com.fentalor.stock.utils.CurrencyUtils
import com.fentalor.stock.utils.ResourceUtils as StringResources
import com.fentalor.stock.utils.asLiveData
import com.yx.basic.Organization
import com.yx.basic.checkType
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import commission.CommissionLauncher
import feature.FeatureSwitch
import iconlabel.IconLabelItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The activity starts every screen these shortcuts open. legacyLayout selects both the More screen
 * variant and the ordering path taken in resolveHomeItems.
 */
class HomeFunctionModel(
    private val activity: Activity,
    market: String,
    private val legacyLayout: Boolean = false,
) {

    /**
     * Mutable because updateFromAssets can replace it. Click lambdas read this.market when
     * clicked, not when created, so they always use the latest value.
     */
    private var market: String = market

    /**
     * Holds the subscription of the latest initMoreFunctions call, so that cancelConfigRequest can
     * dispose it before a new request starts.
     */
    private var configRequest: Disposable? = null

    /**
     * When true, every click action that checks it returns without opening anything. Only
     * setBlockClicks changes it.
     */
    private var blockClicks: Boolean = false


    /**
     * LazyThreadSafetyMode.NONE gives no locking. Most items are forced at construction by
     * functionsByKey, but moreItem, coinInItem and coinOutItem are first built wherever they are
     * first read, which can be the io thread used by loadFunctionsAsync and initMoreFunctions.
     */
    val tradeItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.trade)
        val icon = R.drawable.ic_trade
        IconLabelItem(title, icon, "", 100) {
            if (blockClicks) return@IconLabelItem
            var resolvedMkt = this.market
            // The comparison ignores case, so "usoption" or "USOPTION" becomes "us" before the
            // Stock is built. Every other market is passed through unchanged, with an empty stock
            // code.
            if ("usoption".equals(resolvedMkt, true)){
                resolvedMkt="us"
            }
            val stock = Stock.newStock(resolvedMkt, "")
            TradeOrderActivity.start(activity, stock)
        }
    }

    val allOrderItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.all_order)
        val icon = R.drawable.ic_order_record
        IconLabelItem(title, icon, "", 101) {
            if (blockClicks) return@IconLabelItem
            // Passes the shared companion appCardTypes list and the card picked by model for the
            // current market. The last argument is false here and true in orderHistoryItem, which
            // is the only difference between the two actions.
            AllOrderActivity.start(activity, this.market, appCardTypes, AllOrderActivity.OrderType.ORDER, model(this.market), false)
        }
    }

    val orderHistoryItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.order_history)
        val icon = R.drawable.ic_history_order_record
        IconLabelItem(title, icon, "", 102) {
            if (blockClicks) return@IconLabelItem
            AllOrderActivity.start(activity, this.market, appCardTypes, AllOrderActivity.OrderType.ORDER, model(this.market), true)
        }
    }

    val smartInvestmentItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.smart_investment)
        val icon = R.drawable.ic_smart_investment
        IconLabelItem(title, icon, "", 103) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity, StringResources.getString(R.string.smart_investment),
                HttpDomainPath.buildWebUrl("/webapp/market/automatic-investment-plan.html"))
        }
    }

    val depositItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.op_deposit)
        val icon = R.drawable.save_finance
        IconLabelItem(title, icon, "", 200) {
            if (blockClicks) return@IconLabelItem
            // For FAZHAN the portal template is picked by environment and passed to openAuthLink
            // as is, with its {clientId} and {token} placeholders unfilled in this code.
            if (checkType(Organization.FAZHAN)) {
                var psLUrl = if (AppConnEnvMgr.isTestEnv()) {
                    "https://portal-uat.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=DEPOSIT"
                } else {
                    "https://portal.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=DEPOSIT"
                }
                openAuthLink(activity,psLUrl)
                // Returning here keeps the generic deposit page from also opening for FAZHAN.
                return@IconLabelItem
            }
            val urlToOpen = HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/")
            // Crypto markets get the same deposit page with accountType=G added. Every other
            // market uses urlToOpen unchanged.
            var webviewUrl = if (StockUtils.isCryptosMarket(this.market)) {
                HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html?accountType=G#/")
            } else urlToOpen
            CommonWebViewActivity.start(activity, StringResources.getString(R.string.op_deposit), webviewUrl)
        }
    }

    val currencyExchangeItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.type_swap)
        // The icon is fixed the first time this item is read. The click branch below reads the
        // same switch again at click time, so icon and action follow the switch value at different
        // moments.
        val icon = if (FeatureSwitch.isEnabled(Feature.GTS_CURRENCY_EXCHANGE)) {
            R.drawable.exchange_gts
        } else {
            R.drawable.exchange
        }
        IconLabelItem(title, icon, "", 202) {
            if (blockClicks) return@IconLabelItem
            if (FeatureSwitch.isEnabled(Feature.GTS_CURRENCY_EXCHANGE)) {
                // The web variant passes the user's fundAccount as a query parameter. The native
                // variant passes only the market.
                CommonWebViewActivity.start(
                    activity,
                    StringResources.getString(R.string.type_swap),
                    HttpDomainPath.buildWebUrl(
                        "/hqzx/market/exchange.html#/currency-exchange",
                        KeyValue("fundAccount", SingleManager.getUserInfo().fundAccount),
                    ),
                )
            } else {
                CurrencyExchangeActivity.start(activity, this.market)
            }
        }
    }

    val ipoItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.op_ipo_buy)
        val icon = R.drawable.ipo
        IconLabelItem(title, icon, "",300) {
            if (blockClicks) return@IconLabelItem
            NewStockCenterActivity.start(activity)
        }
    }

    val capitalFlowItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.op_capital_flow)
        val icon = R.drawable.capital_flow
        IconLabelItem(title, icon, "",204) {
            if (blockClicks) return@IconLabelItem
            // Crypto is checked first, so a crypto market never takes the FAZHAN auth-link branch.
            // The crypto page gets a currency type plus type=crypto and accountType=G. The FAZHAN
            // branch opens the records portal. All other cases open the page with only the
            // currency type.
            if (StockUtils.isCryptosMarket(this.market)) {
                CommonWebViewActivity.start(activity,
                    StringResources.getString(R.string.op_capital_flow),
                    HttpDomainPath.buildWebUrl("/webapp/market/capital-flow.html",
                        KeyValue("currencyType", CurrencyUtils.getCurrencyType(this.market)),
                        KeyValue("type", "crypto"),
                        KeyValue("accountType", "G")))
            } else {
                if (checkType(Organization.FAZHAN)) {
                    var psLUrl = if (AppConnEnvMgr.isTestEnv()) {
                        "https://portal-uat.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=RECORDS"
                    } else {
                        "https://portal.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=RECORDS"
                    }
                    openAuthLink(activity,psLUrl)
                } else {
                    CommonWebViewActivity.start(activity,
                        StringResources.getString(R.string.op_capital_flow),
                        HttpDomainPath.buildWebUrl("/webapp/market/capital-flow.html",
                            KeyValue("currencyType", CurrencyUtils.getCurrencyType(this.market))))
                }

            }
        }
    }

    val moreItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.more)
        val icon = R.drawable.more
        IconLabelItem(title, icon,  "",0) {
            if (blockClicks) return@IconLabelItem
            // legacyLayout is forwarded to the More screen as well as choosing which of the two
            // screens opens.
            if (legacyLayout) {
                MoreActivity.start(activity, this.market,legacyLayout)
            } else {
                More2Activity.start(activity, this.market,legacyLayout)
            }
        }
    }

    val withdrawItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.op_withdraw)
        val icon = R.drawable.withdraw
        IconLabelItem(title, icon, "",201) {
            if (blockClicks) return@IconLabelItem
            // Same pattern as depositItem: FAZHAN goes to the portal withdraw page and returns
            // early, and every other case opens the withdraw web page, with accountType=G for
            // crypto.
            if (checkType(Organization.FAZHAN)) {
                var psLUrl = if (AppConnEnvMgr.isTestEnv()) {
                    "https://portal-uat.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=WITHDRAW"
                } else {
                    "https://portal.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=WITHDRAW"
                }
                openAuthLink(activity,psLUrl)
                return@IconLabelItem
            }
            val urlToOpen = HttpDomainPath.buildWebUrl("/transaction/open-account-sg/withdraw.html#/")
            var webviewUrl = if (StockUtils.isCryptosMarket(this.market)) {
                HttpDomainPath.buildWebUrl("/transaction/open-account-sg/withdraw.html?accountType=G#/")
            } else urlToOpen
            CommonWebViewActivity.start(activity, StringResources.getString(R.string.op_withdraw), webviewUrl)
        }
    }

    val endOrderItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.end_order_text)
        val icon = R.drawable.icon_end_order_logo
        // Spaces in the title become line breaks, so each word of a multi-word label sits on its
        // own line in the grid cell.
        IconLabelItem(
            title.replace(" ", "\n"),
            icon,
            "",
            400,
        ) {
            if (blockClicks) return@IconLabelItem
            EndOrderActivity.start(activity)
        }
    }

    val commissionItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.mine_brokerage)
        val icon = R.drawable.icon_my_commission
        IconLabelItem(title.replace(" ", "\n"), icon, "",401) {
            if (blockClicks) return@IconLabelItem
            CommissionLauncher.start(activity,this.market)
        }
    }

    private val openCnAccountItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.open_cn_account)
        val icon = R.drawable.icon_open_cn_account
        IconLabelItem( title, icon, "",499) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.open_cn_account),
                HttpDomainPath.buildWebUrl("/webapp/statement/confirm-identity.html"))
        }
    }

    val addAccountItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.add_trade_account)
        val icon = R.drawable.icon_add_trade_account
        IconLabelItem(title, icon, "",402) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.add_trade_account),
                HttpDomainPath.buildWebUrl("/hqzx/market/additional-account.html#/"))
        }
    }

    val bankAccountItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.bank_account)
        val icon = R.drawable.ic_bank_account
        IconLabelItem(title, icon, "",405,) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.bank_account),
                HttpDomainPath.buildWebUrl("/acct/transaction/bank-account.html#/"))
        }
    }

    val infoManagerItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.info_manager)
        val icon = R.drawable.icon_info_manager
        IconLabelItem(title, icon, "",407,) {
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.info_manager),
                HttpDomainPath.buildWebUrl("/acct/transaction/customer-info-modify.html#/"))
        }
    }


    val shiftInItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.op_shift_in)
        val icon = R.drawable.conversion_stock
        IconLabelItem(title, icon, "",301) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity, StringResources.getString(R.string.op_shift_in), HttpDomainPath.buildWebUrl("/acct/open-account/conversion.html#"))
        }
    }

    val fundTransferItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.funds_transfer)
        val icon = R.drawable.ic_funds_transfer
        IconLabelItem(title, icon, "",203) {
            if (blockClicks) return@IconLabelItem
            FundAllocationActivity.start(activity,this.market)
        }
    }

    val piItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.op_pi)
        val icon = R.drawable.ic_more_pi
        IconLabelItem(title, icon, "",403) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.op_pi),
                HttpDomainPath.buildWebUrl("/acct/professional-investor/profession.html#/"))
        }
    }


    val futureDepositItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.future_deposit)
        val icon =  R.drawable.ic_future_deposit
        IconLabelItem(title, icon, "",205) {
            if (blockClicks) return@IconLabelItem
            // The fund account is looked up by the same business type "400" sent as
            // accountBusinessType, so the page opens for that specific account. The option items
            // below do the same with "300".
            val it1 = KeyValue.create("accountBusinessType", "400")
            var it2 = KeyValue.create("fundAccount", SingleManager.getUserInfo()
                .findFundAccountByBusinessType("400"))
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.future_deposit),
                HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/", it1, it2))
        }
    }

    val futureWithdrawItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.future_withdraw)
        val icon = R.drawable.ic_future_withdraw
        IconLabelItem(title, icon, "",206) {
            if (blockClicks) return@IconLabelItem
            val it1 = KeyValue.create("accountBusinessType", "400")
            val it2 = KeyValue.create("fundAccount", SingleManager.getUserInfo()
                .findFundAccountByBusinessType("400"))
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.future_withdraw),
                HttpDomainPath.buildWebUrl("/transaction/open-account-sg/withdraw.html#/", it1, it2))
        }
    }

    val optionDepositItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.option_deposit)
        val icon =  R.drawable.ic_option_deposit
        IconLabelItem(title, icon, "",207) {
            if (blockClicks) return@IconLabelItem
            val it1 = KeyValue.create("accountBusinessType", "300")
            val it2 = KeyValue.create("fundAccount",
                SingleManager.getUserInfo().findFundAccountByBusinessType("300"))
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.option_deposit),
                HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/", it1, it2))
        }
    }

    val optionWithdrawItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.option_withdraw)
        val icon = R.drawable.ic_option_withdraw
        IconLabelItem( title, icon, "",208) {
            if (blockClicks) return@IconLabelItem
            val it1 = KeyValue.create("accountBusinessType", "300")
            val it2 = KeyValue.create("fundAccount",
                SingleManager.getUserInfo().findFundAccountByBusinessType("300"))
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.option_withdraw),
                HttpDomainPath.buildWebUrl("/transaction/open-account-sg/withdraw.html#/", it1, it2))
        }
    }

    val riskAssessmentItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.risk_assessment)
        val icon = R.drawable.ic_risk_assessment
        IconLabelItem( title.replace(" ", "\n"), icon, "",404) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.risk_assessment),
                HttpDomainPath.buildWebUrl("/hqzx/market/risk-assessment.html"))
        }
    }

    val rightsIssueItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.rights_issue_selection)
        val icon = R.drawable.ic_rights_issue_selection
        IconLabelItem( title, icon, "",501) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.rights_issue_selection),
                HttpDomainPath.buildWebUrl("/webapp/hz-stock/action-rights-issues.html"))
        }
    }

    val stockSelectionItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.stock_selection)
        val icon = R.drawable.icon_stock_selection
        IconLabelItem( title, icon, "",502) {
            if (blockClicks) return@IconLabelItem
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.stock_selection),
                HttpDomainPath.buildWebUrl("/webapp/hz-stock/dividend-selection.html#/"))
        }
    }

    val dormantUnlockItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.dormant_unlock)
        val icon = R.drawable.ic_unfreeze
        IconLabelItem(title.replace(" ", "\n"), icon, "",406) {
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.dormant_unlock),
                HttpDomainPath.buildWebUrl("/webapp/account/unlock-frozen.html#/"))
        }
    }

    val coinInItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.coin_in)
        val icon = R.drawable.ic_coin_in
        IconLabelItem( title, icon, "",408) {
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.coin_in),
                HttpDomainPath.buildWebUrl("/hqzx/market/digital-currency.html#/deposit"))
        }
    }

    val coinOutItem: IconLabelItem by lazy(LazyThreadSafetyMode.NONE) {
        val title = StringResources.getString(R.string.coin_out)
        val icon = R.drawable.ic_coin_out
        IconLabelItem( title, icon, "",409) {
            CommonWebViewActivity.start(activity,
                StringResources.getString(R.string.coin_out),
                HttpDomainPath.buildWebUrl("/hqzx/market/digital-currency.html#/withdraw"))
        }
    }

    /**
     * Created on first use, which is the first initMoreFunctions call.
     */
    private val configLoader by lazy {
        ConfigLoader()
    }


    /**
     * Entries are IconLabelItem or SystemConfigOtherResponse.MoreFunction objects mixed in one
     * list, which is why the element type is Any?. postValue is used because it is filled from io
     * threads.
     */
    private val _homeFunctions = MutableLiveData<List<Any?>>()
    val homeFunctionsLiveData: LiveData<List<Any?>> = _homeFunctions.asLiveData()

    /**
     * Holds null when the server section is hidden. Otherwise it holds the section name followed
     * by the shown links, or an empty list when none are shown. buildShortcutItems and
     * resolveHomeItems read its current value to decide whether to add More.
     */
    private val _moreFunctions = MutableLiveData<List<Any?>?>()
    val moreFunctionsLiveData: LiveData<List<Any?>?> = _moreFunctions.asLiveData()

    /**
     * Maps the keys used in CenterConfigHolder.recommendOperations to local items. Building this
     * map at construction forces every listed lazy item to be created on the constructing thread.
     * Keys missing here are resolved against server entries in resolveHomeItems.
     */
    private val functionsByKey: Map<String, IconLabelItem> = linkedMapOf(
        "app_trade" to tradeItem,
        "app_order" to allOrderItem,
        "app_cash_in" to depositItem,
        "app_cash_out" to withdrawItem,
        "app_currency_exchange" to currencyExchangeItem,
        "app_fund_records" to capitalFlowItem,
        "app_newstock_ipo" to ipoItem,
        "app_deposit_stock" to shiftInItem,
        "app_commission" to commissionItem,
        "app_risk_assessment" to riskAssessmentItem,
        "app_pi_certification" to piItem,
        "app_mybank" to bankAccountItem,
        "app_corp_stock_dividend" to stockSelectionItem,
        "app_corp_rights_issue" to rightsIssueItem,
        "app_add_acc" to addAccountItem,
        "app_mod_acc" to infoManagerItem,
        "app_history_order" to orderHistoryItem,
        "app_futures_cashin" to futureDepositItem,
        "app_futures_cashout" to futureWithdrawItem,
        "app_hkso_cashin" to optionDepositItem,
        "app_hkso_cashout" to optionWithdrawItem,
        "app_fund_transfer" to fundTransferItem,
        "app_statement" to endOrderItem,
        "app_unlock_dormant_ac" to dormantUnlockItem,
        "app_dca" to smartInvestmentItem,
    )

    /**
     * The order of the add calls is the default display order and decides which four items
     * buildShortcutItems keeps. currencyExchangeItem is added at most once: early for FAZHAN and
     * after withdrawItem for everyone else. Crypto markets use the separate list from
     * buildCryptoItems.
     */
    private fun buildAllFunctions(): MutableList<IconLabelItem> {
        if (StockUtils.isCryptosMarket(market)) return buildCryptoItems()

        val rawItems: MutableList<IconLabelItem> = arrayListOf()

        rawItems.add(tradeItem)
        rawItems.add(allOrderItem)
        // DEPOSIT_ICON also gates the futures and options deposit items further down, and
        // WITHDRAW_ICON does the same for withdrawals.
        if (FeatureSwitch.isEnabled(Feature.DEPOSIT_ICON)) {
            rawItems.add(depositItem)
        }

        if (checkType(Organization.FAZHAN)) {
            if (FeatureSwitch.isEnabled(Feature.CURRENCY_EXCHANGE)) {
                rawItems.add(currencyExchangeItem)
            }
        }

        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(
                Feature.IPO_HK_CASH,
                Feature.IPO_HK_MARGIN,
                Feature.IPO_HK_ECM
            )) {
            rawItems.add(ipoItem)
        }

        if (!FeatureSwitch.isEnabled(Feature.HIDE_FUND_RECORD)) {
            rawItems.add(capitalFlowItem)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_TRANSFERFUND)) {
            // Counts only non-crypto accounts, and a null list counts as 0. For example, two stock
            // accounts and one crypto account give 2, so fund transfer is shown. One stock account
            // plus crypto gives 1, so it is hidden.
            var num = SingleManager.getUserInfo().accountStatusInfoList?.count { !it.isCrypto } ?: 0
            if (num > 1) {
                rawItems.add(fundTransferItem)
            }
        }
        if (FeatureSwitch.isEnabled(Feature.INTO_STOCK_CN) || FeatureSwitch.isEnabled(Feature.INTO_STOCK_US)) {
            rawItems.add(shiftInItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ORDER_STATEMENT)){
            rawItems.add(endOrderItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ORDER_COMMISSION)) {
            rawItems.add(commissionItem)
        }
        if (FeatureSwitch.isEnabled(Feature.WITHDRAW_ICON)) {
            rawItems.add(withdrawItem)
        }

        if (!checkType(Organization.FAZHAN)) {
            if (FeatureSwitch.isEnabled(Feature.CURRENCY_EXCHANGE)) {
                rawItems.add(currencyExchangeItem)
            }
        }

        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_PI)) {
            rawItems.add(piItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_ADDACCT)) {
            rawItems.add(addAccountItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ORDER_MYBANKACCOUNT)) {
            rawItems.add(bankAccountItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_MODIFY)) {
            rawItems.add(infoManagerItem)
        }
        // Business types "400" and "300" select the futures and options items. The same codes are
        // used for the lookups in those items' click actions.
        val hasFutureAccount = SingleManager.getUserInfo().containBusinessTypeInList("400")
        val hasOptionAccount = SingleManager.getUserInfo().containBusinessTypeInList("300")
        if (FeatureSwitch.isEnabled(Feature.DEPOSIT_ICON)) {
            if (hasFutureAccount) {
                rawItems.add(futureDepositItem)
            }
            if (hasOptionAccount) {
                rawItems.add(optionDepositItem)
            }
        }
        if (FeatureSwitch.isEnabled(Feature.WITHDRAW_ICON)) {
            if (hasFutureAccount) {
                rawItems.add(futureWithdrawItem)
            }
            if (hasOptionAccount) {
                rawItems.add(optionWithdrawItem)
            }
        }
        if (FeatureSwitch.isEnabled(Feature.RISK_ASSESSMENT)) {
            rawItems.add(riskAssessmentItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_UNFREEZE)) {
            rawItems.add(dormantUnlockItem)
        }
        if (FeatureSwitch.isEnabled(Feature.COMPANY_RIGHTS_ISSUES)) {
            rawItems.add(rightsIssueItem)
        }
        if (FeatureSwitch.isEnabled(Feature.COMPANY_STOCK_DIVIDEND)) {
            rawItems.add(stockSelectionItem)
        }
        // Order history appears only for CAITONG and comes after all switch-driven items.
        if (checkType(Organization.CAITONG)) {
            rawItems.add(orderHistoryItem)
        }
        if (FeatureSwitch.isEnabled(Feature.AUTO_INVESTMENT)) {
            rawItems.add(smartInvestmentItem)
        }
        return rawItems
    }

    /**
     * Trade and all orders are always first. Unlike the non-crypto list, fund transfer here counts
     * every account, crypto included, so two accounts of any kind are enough to show it.
     */
    private fun buildCryptoItems(): MutableList<IconLabelItem> {
        val rawItems: MutableList<IconLabelItem> = arrayListOf()
        rawItems.add(tradeItem)
        rawItems.add(allOrderItem)

        if (FeatureSwitch.isAnyEnabled(Feature.COIN_IN_OSL, Feature.COIN_IN_HASHKEY)) {
            rawItems.add(coinInItem)
        }

        if (FeatureSwitch.isAnyEnabled(Feature.COIN_OUT_OSL, Feature.COIN_OUT_HASHKEY)) {
            rawItems.add(coinOutItem)
        }

        // DASHENG crypto users get neither deposit nor withdraw. All other organizations get both,
        // with no switch involved.
        if (!checkType(Organization.DASHENG)) {
            rawItems.add(depositItem)
            rawItems.add(withdrawItem)
        }

        if (FeatureSwitch.isEnabled(Feature.CURRENCY_EXCHANGE)) {
            rawItems.add(currencyExchangeItem)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_TRANSFERFUND)) {
            if ((SingleManager.getUserInfo().accountStatusInfoList?.size ?: 0) > 1) {
                rawItems.add(fundTransferItem)
            }
        }
        if (!FeatureSwitch.isEnabled(Feature.HIDE_FUND_RECORD)) {
            rawItems.add(capitalFlowItem)
        }
        if (FeatureSwitch.isEnabled(Feature.RISK_ASSESSMENT)) {
            rawItems.add(riskAssessmentItem)
        }
        if (FeatureSwitch.isEnabled(Feature.ORDER_COMMISSION)) {
            rawItems.add(commissionItem)
        }

        return rawItems
    }

    /**
     * A null or empty list deletes the stored key, so readMoreFunctionConfig returns null
     * afterwards instead of an empty list.
     */
    private fun saveMoreFunctionConfig(config: List<Any?>?) {
        val key = moreFunctionKey
        if (config.isNullOrEmpty()) {
            prefsLazy.value.removeForSecure(key)
        } else {
            prefsLazy.value.saveStringForSecure(key, GsonUtils.getGson().toJson(config))
        }
    }

    /**
     * Returns null when nothing is stored or the stored JSON does not parse. The parse error is
     * swallowed, so a corrupt cache acts like no cache.
     */
    private fun readMoreFunctionConfig(): List<SystemConfigOtherResponse.MoreFunction>? {
        val key = moreFunctionKey
        val stored = prefsLazy.value.getStringForSecure(key)
        if (stored.isNullOrEmpty()) return null
        return try {
            GsonUtils.getGson().fromJson<List<SystemConfigOtherResponse.MoreFunction>>(stored, MoreFunctionListToken().type)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Builds the short grid. Crypto markets get every item plus More when requested. HK daily
     * margin accounts get a fixed set with no More. Everyone else gets the first four items of
     * buildAllFunctions followed by More.
     */
    private fun buildShortcutItems(resolveMore: Boolean): MutableList<IconLabelItem> {
        if (StockUtils.isCryptosMarket(market)) {
            val items: MutableList<IconLabelItem> = mutableListOf()
            items.addAll(buildAllFunctions())
            if (resolveMore) {
                items.add(moreItem)
            }
            return items
        }

        // This fixed set adds fundTransferItem without the ORDER_TRANSFERFUND switch or the
        // account-count check used in buildAllFunctions. Only capital flow still depends on a
        // switch.
        if (SingleManager.getUserInfo().currentIsHKDailyMarginAccount()) {
            val empty: MutableList<IconLabelItem> =
                mutableListOf(
                    tradeItem,
                    allOrderItem,
                    fundTransferItem,
                )
            if (!FeatureSwitch.isEnabled(Feature.HIDE_FUND_RECORD)) {
                empty.add(capitalFlowItem)
            }
            return empty
        }

        var rawItems = mutableListOf<IconLabelItem>()
        val allItems = buildAllFunctions()
        // For example, seven available items keep the first four, and with resolveMore the result
        // has five entries including More.
        if (allItems.size > 4) {
            rawItems.addAll(allItems.subList(0, 4))
        } else {
            rawItems.addAll(allItems)
        }
        if (resolveMore) {
            if (!legacyLayout && checkType(Organization.FAZHAN)) {
                // 功能不足4个且无更多配置时不显示“更多”
                if (allItems.size <= 4 && _moreFunctions.value.isNullOrEmpty()) {
                    return rawItems
                }
                rawItems.add(moreItem)
            } else {
                rawItems.add(moreItem)
            }
        }

        return rawItems
    }

    /**
     * Stores itemId to position as JSON. Positions count only ISortIconLabel entries, so
     * non-matching entries such as a section name take no slot. For example, [A, "header", B]
     * gives {A:0, B:1}. A repeated itemId keeps its last position. A null or empty list removes
     * the key, so resolveHomeItems falls back to the configured key order.
     */
    fun saveFunctionOrder(list: List<Any?>?) {
        val key = functionOrderKey
        if (list.isNullOrEmpty()) {
            prefsLazy.value.removeForSecure(key)
            return
        }
        val orderMap = LinkedHashMap<String, Int>()
        var position = 0
        list.filterIsInstance<ISortIconLabel>()
            .forEach { item ->
                orderMap[item.itemId] = position++
            }
        // A serialization failure leaves the previously stored order in place.
        try {
            val json = GsonUtils.getGson().toJson(orderMap)
            prefsLazy.value.saveStringForSecure(key, json)
        } catch (_: Throwable) {
        }
    }




    /**
     * Opens the URL with an ACTION_VIEW intent. A null context does nothing, and a failure to
     * start the activity, such as no handler for the URL, is only printed.
     */
    fun openExternalUrl(context: Context?, url: String) {
        try {
            val cIntent = Intent(Intent.ACTION_VIEW)
            cIntent.data = Uri.parse(url)
            context?.startActivity(cIntent)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Safe to call when no request is pending. Nulling the field makes a second call a no-op.
     */
    fun cancelConfigRequest(){
        configRequest?.dispose()
        configRequest = null
    }
    
    /**
     * Cancels any earlier request before starting a new one, so only the latest response posts.
     * Unsuccessful responses are filtered out and errors go to an empty handler, so in those cases
     * nothing is posted and the cache is left untouched. The callback runs on an io thread, which
     * is why only postValue is used.
     */
    fun initMoreFunctions(resolveMore: Boolean){
        cancelConfigRequest()
        configRequest = configLoader
            .requestSystemConfigOther("GNPZ")
            .filter { it.isSuccess }
            .observeOn(Schedulers.io())
            .subscribe({ response ->
                val data = response.data as List<*>
                val config = data.firstOrNull() as SystemConfigOtherResponse?
                val section = if (config != null) MoreFunctionSections.fromResponse(config) else null
                // A missing or hidden section clears the cache before posting, so a later
                // loadFunctionsAsync matches this result.
                if (section == null || !section.isShow) {
                    saveMoreFunctionConfig(null)
                    postFunctions(resolveMore, null)
                    _moreFunctions.postValue(null)
                    return@subscribe
                }
                val moreSectionItems = mutableListOf<Any?>()
                val moreShowLinks = mutableListOf<SystemConfigOtherResponse.MoreFunction>()
                val linkList = section.linkList
                if (linkList != null) {
                    // Only links with isShow set are cached and offered, so hidden server entries
                    // never reach the home grid.
                    moreShowLinks.addAll(linkList.filter { it.isShow })
                }
                saveMoreFunctionConfig(moreShowLinks)


                /**
                 * 展示服务端接口GNPZ配置
                 */
                postFunctions(resolveMore, moreShowLinks)

                // The header is added only when there are links, so an all-hidden section posts an
                // empty list rather than a lone header.
                if (moreShowLinks.isNotEmpty()) {
                    moreSectionItems.add(section.sectionName)
                    moreSectionItems.addAll(moreShowLinks)
                }
                _moreFunctions.postValue(moreSectionItems)
            }, { })
    }

    /**
     * The non-legacy layout uses the short grid, except for the FAZHAN app type. That app type
     * and the legacy layout instead use a saved user order or, if there is none, the configured
     * key order. Either way the result is capped at nine entries plus More.
     */
    private fun resolveHomeItems(resolveMore: Boolean, more: List<Any?>?): List<Any?> {
        // A crypto market in the non-legacy layout always calls buildShortcutItems(false), so it
        // gets no More entry whatever resolveMore says.
        if (!legacyLayout) {
            if (StockUtils.isCryptosMarket(market)) {
                return buildShortcutItems(false)
            }
            if (!checkType(Organization.FAZHAN)) {
                return buildShortcutItems(resolveMore)
            }
        }

        // A null result, meaning no stored order or unreadable JSON, selects the configured-order
        // branch. Any stored map, even a partial one, selects the saved-order branch.
        val custom = readFunctionOrder()
        if (custom.isNullOrEmpty()) {
            val items = buildAllFunctions()
            val result = mutableListOf<Any?>()

            // 按配置的功能顺序取本地功能，本地没有的取服务端配置中显示的功能
            CenterConfigHolder.recommendOperations.forEach { funcId ->
                val fund = functionsByKey[funcId]
                // When funcId has no local mapping, fund is null and no item equals it, so the
                // lookup falls through to the server entries by key.
                var item: Any? = items.firstOrNull { it == fund }
                if (item == null) {
                    if (more != null) {
                        item = more.firstOrNull {
                            val function = it as SystemConfigOtherResponse.MoreFunction
                            function.key == funcId && function.isShow
                        }
                    }
                }

                if (item != null) {
                    result.add(item)
                }
            }

            if (resolveMore){
                result.remove(moreItem)
                // For example, 12 matched entries are cut to 9 and More is added, giving 10. Five
                // entries simply get More appended, giving 6.
                if (result.size <= 9) {
                    result.add(moreItem)
                } else {
                    result.subList(9, result.size).clear()
                    result.add(moreItem)
                }
            }else{
                if (result.size > 9) {
                    result.subList(9, result.size).clear()
                }
            }

            return result
        }

        // Candidates are the current local items followed by the server entries. Only those whose
        // itemId appears in the saved map are kept. A saved id for a function that is no longer
        // available is ignored, and a newly available function is hidden until an order containing
        // it is saved.
        val navItems = buildAllFunctions()
        val visible = mutableListOf<Any?>()

        visible.addAll(navItems)
        if (!more.isNullOrEmpty()){
            visible.addAll(more)
        }

        // 根据已保存的用户设置排序
        val orderMap = custom

        val finalHome = visible.mapNotNull { fn ->
            val label = fn as ISortIconLabel
            val position = orderMap[label.itemId] ?: -1
            if (position > -1) {
            // The position is written onto the shared item object itself, so it stays set on that
            // instance after this call.
            label.sortPosition = position
                label
            } else {
                null
            }
        }

        val sortedHome = finalHome.toMutableList().apply {
            if (size > 1) {
                // The sort is stable, so items with equal positions keep their candidate order.
                // For example, {app_order:0, app_trade:1} puts orders before trade.
                sortWith(SortPositionComparator)
            }
        }
        // 删除超过9个
        if (sortedHome.size > 9) {
            // subList is a view of sortedHome, so adding More to it inserts at index 9 of the
            // backing list. The returned view then holds ten entries.
            val rawItems = sortedHome.subList(0, 9)
            if (resolveMore) {
                rawItems.add(moreItem)
            }
            return rawItems
        }
        // 无功能入口
        if (sortedHome.isEmpty()) {
            // Reached when none of the saved ids match a current item. It falls back to the short
            // grid instead of showing an empty one.
            return buildShortcutItems(resolveMore)
        }
        // 最后一个是更多
        if (resolveMore) {
            if (legacyLayout || checkType(Organization.FAZHAN)) {
                sortedHome.add(moreItem)
            } else {
                if (navItems.size <= sortedHome.size && _moreFunctions.value.isNullOrEmpty()) {
                    return sortedHome
                }
                sortedHome.add(moreItem)
            }
        }
        return sortedHome
    }

    /**
     * Rebuilds the home list on an io thread from the cached server entries only, with no network
     * call. The emitted flag only feeds the debug log: false means an exception was caught and
     * nothing was posted.
     */
    fun loadFunctionsAsync(resolveMore: Boolean) {
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            try {
                postFunctions(resolveMore, readMoreFunctionConfig())
                emitter.onNext(true)
                emitter.onComplete()
            } catch (error: Exception) {
                emitter.onNext(false)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .subscribe { result ->
                YXLog.d("NewFunctionModel", "notifyUpdateHomeFunctions result = $result")
            }
    }

    /**
     * LiveData's postValue hands the value to the main thread. If two posts arrive before it runs,
     * observers see only the later list.
     */
    private fun postFunctions(resolveMore: Boolean, more: List<Any?>?) {
        val functions = resolveHomeItems(resolveMore, more)
        _homeFunctions.postValue(functions)
    }

    /**
     * Recomputed on every access from SharedPrefsTools.buildUserKey, so it follows whatever that
     * returns at the time of each read or write.
     */
    private val moreFunctionKey
        get() = SharedPrefsTools.buildUserKey("moreSystemConfigFunctions")


    private val functionOrderKey
        get() = SharedPrefsTools.buildUserKey("homePageFunctions")

    /**
     * Wrapped in a Lazy so the prefs tools are fetched only on the first cache or order access.
     */
    private val prefsLazy: Lazy<SharedPrefsTools> = lazy { SharedPrefsUtils.getTools() }

    /**
     * Orders items by functionId. functionItemsSorted uses it.
     */
    private object ItemIdComparator : Comparator<IconLabelItem> {
        override fun compare(lhs: IconLabelItem, rhs: IconLabelItem): Int = compareValues(lhs.functionId, rhs.functionId)
    }

    private object SortPositionComparator : Comparator<ISortIconLabel> {
        override fun compare(lhs: ISortIconLabel, rhs: ISortIconLabel): Int =
            compareValues(lhs.sortPosition, rhs.sortPosition)
    }

    /**
     * Gson needs these TypeToken subclasses to keep the generic element types when deserializing
     * the cached list and the order map.
     */
    private class MoreFunctionListToken : TypeToken<List<SystemConfigOtherResponse.MoreFunction>>()

    private class HomeFunctionOrderToken : TypeToken<Map<String, Int>>()

    /**
     * A null response changes nothing. If an HKD entry of asset kind 2 exists, market keeps its
     * current value. Otherwise the first entry of kind 2, 3, 4 or 41 sets it from its currency.
     * For example, USD with kind 3 gives "usoption", and CNY gives "hs". An unlisted currency
     * leaves market as it was.
     */
    fun updateFromAssets(response: AssetsResponse?){
        if (response==null) return
        val assetKindDetailList: List<AssetsResponse.AssetKindDetail>? = response.assetKindDetailList
        val holdAssetRespVOS: List<AssetsResponse.HoldAssetItem>? = response.holdAssetRespVOS
        var kindDetail: AssetsResponse.AssetKindDetail? = assetKindDetailList
            ?.firstOrNull { it.assetKind==2 && it.currency=="HKD" }
        if (kindDetail == null) {
            var hasData = response.assetKindDetailList?.firstOrNull { val tk = arrayOf(2,3,4,41)
                tk.contains(it.assetKind) }
            hasData?.let{
                when (it.currency) {
                    "HKD" -> market = "hk"
                    "USD" -> {
                        var mkt = "us"
                        when (it.assetKind) {
                            2 -> mkt = "us"
                            3 -> mkt = "usoption"
                            4 -> mkt = "cryptoosl"
                            41 -> mkt = "cryptohash"
                            else -> {}
                        }
                        market = mkt
                    }
                    "CNY" -> market = "hs"
                    else -> {}
                }
            }
        }

        /**
         * appCardTypes is the companion list shared by every instance, so this replaces the card
         * types seen by all of them, including lists already handed to AllOrderActivity. Null
         * holdings give the single default card, and an empty holdings list leaves it empty.
         */
        appCardTypes.clear()

        val collection:MutableList<Int>
        if (holdAssetRespVOS==null){
            collection = mutableListOf(AppCards.defaultCard().cardType)
        }else{
            collection = holdAssetRespVOS.map { it.appCardType }.toMutableList()
        }
        appCardTypes.addAll(collection)
    }

    /**
     * The legacy layout always gets the default card. Any market not matched earlier, including
     * the A-share codes, maps to the CN card.
     */
    private fun model(market: String): AppCard {
        if (legacyLayout) return AppCards.defaultCard()
        return when (market) {
            "us" -> AppCards.usCard()
            "hk" -> AppCards.hkCard()
            "usoption" -> AppCards.usOptionCard()
            "cryptoosl" -> AppCards.cryptoOslCard()
            "cryptohash" -> AppCards.cryptoHashCard()
            in arrayOf("sz", "sh", "hs") -> AppCards.cnCard()
            else -> AppCards.cnCard()
        }
    }


    fun setBlockClicks(blockClicks: Boolean) {
        this.blockClicks = blockClicks
    }

    /**
     * Builds a fresh list on every read, so it reflects the current switches and market, sorted by
     * functionId instead of display order.
     */
    val functionItemsSorted: List<IconLabelItem>
        get() {
            val all = buildAllFunctions()
            return all.sortedWith(ItemIdComparator)
        }

    /**
     * Returns null when nothing is stored or the JSON does not parse. Either case sends
     * resolveHomeItems down the configured-order path.
     */
    private fun readFunctionOrder(): Map<String, Int>? {
        val key = functionOrderKey
        val raw = prefsLazy.value.getStringForSecure(key)
        if (raw.isNullOrEmpty()) return null
        return try {
            GsonUtils.getGson().fromJson<Map<String, Int>>(raw, HomeFunctionOrderToken().type)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Read-only accessors exposing the activity, the current market and the click-block flag.
     */
    val activity_:Activity
    get() {
        return activity
    }

    val market_:String
        get() {
            return market
        }

    val isBlockClicksValue:Boolean
        get() {
            return blockClicks
        }

    /**
     * Wraps the target URL as the "r" parameter of a redirect page and opens it with an empty
     * title. A null context does nothing.
     */
    fun openAuthLink(context: Context?,url:String){
        if (context==null) return
        CommonWebViewActivity.start(context,
            "",
            HttpDomainPath.buildWebUrl(
                "/hqzx/redirect/auth-link.html",
                KeyValue("r", url)))

    }

    companion object {
        /**
         * One list for the whole process, shared by every instance. It is written by
         * updateFromAssets and read by the order items at click time.
         */
        private val appCardTypes = mutableListOf<Int>()
    }

    /**
     * Seeds the default card only when the shared list is empty, so a new instance never resets
     * card types set earlier by another instance.
     */
    init {
        if (appCardTypes.isEmpty()){
            appCardTypes.add(AppCards.defaultCard().cardType)
        }
    }
}
