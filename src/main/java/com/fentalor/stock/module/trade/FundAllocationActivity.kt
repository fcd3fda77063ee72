/*
 * Runs a screen for moving money between two of the user's fund accounts in one chosen currency.
 * Launching with a market sets the starting currency. reloadAccounts fetches the account list,
 * fills the out and in dropdowns and picks default accounts. refreshCounterpart then narrows each
 * side's list to the accounts that may pair with the other side's choice. The amount field's
 * watcher and updateSubmitEnabled gate the submit button, and submit goes through checkTradeAuth
 * to submitApply, which always calls its onComplete callback so the button is re-enabled.
 */
package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundAllotBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AccountLabels
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse.FundAllocateAccount
import com.fentalor.stock.module.trade.views.DropdownPopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.CollectionUtils
import com.fentalor.stock.utils.CurrencyNames
import com.fentalor.stock.utils.LinkTextUtils
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.bean.KeyValue
import com.yx.basic.checkType
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.utils.StockUtils
import io.reactivex.rxjava3.functions.Consumer
import java.text.DecimalFormat
import feature.FeatureSwitch

class FundAllocationActivity : BaseBindActivity<ActivityFundAllotBinding>() {

    companion object Launcher {
        fun start(context: Context, market: String) {
            // Maps the market code to the currency the screen opens with, for example "usoption"
            // gives USD and "sz" gives CNY; any unknown market falls back to HKD.
            val currency = when (market) {
                "hk" -> "HKD"
                "us", "cryptohash", "cryptoosl", "cryptobn", "usoption" -> "USD"
                "sh", "sz", "hs" -> "CNY"
                else -> "HKD"
            }
            context.startActivity(
                Intent(context, FundAllocationActivity::class.java)
                    .putExtra("PARAMS_CURRENCY", currency)
                    .putExtra("PARAMS_MARKET", market)
            )
        }
    }

    /**
     * The three popups are the same AccountDropdown class, because its adapter can show both
     * currency strings and accounts; only currencyPopup is given strings.
     */
    private val currencyPopup by lazy { AccountDropdown(this) }
    private val outAccountPopup by lazy { AccountDropdown(this) }
    private val inAccountPopup by lazy { AccountDropdown(this) }
    private var currencyOptions = mutableListOf<String>()
    /**
     * outAccounts and inAccounts are reassigned to each other by swapAccounts, so they are var
     * even though the lists themselves are changed in place.
     */
    private var outAccounts = mutableListOf<FundAllocateAccount>()
    private var inAccounts = mutableListOf<FundAllocateAccount>()
    private var currency = "HKD"
    private var market = "hk"
    private val tradeLoader by lazy { TradeLoader.get() }
    /**
     * Shows at most two fraction digits and none when they are zero, so 1234.5 becomes "1,234.5"
     * and 1000.0 becomes "1,000".
     */
    private val amountFormat = DecimalFormat("#,###.##")

    /**
     * Strips grouping commas and any other non-digit, non-dot characters before parsing, so
     * "1,234.50" reads as 1234.5; empty text, or text that still fails to parse such as "1.2.3",
     * reads as 0.0.
     */
    private fun readAmount(editText: EditText): Double {
        val raw = editText.text.toString()
        val cleaned = raw.replace("[^0-9.]".toRegex(), "")
        return cleaned.toDoubleOrNull() ?: 0.0
    }

    /**
     * The popups store Any?, so the selection is cast back; it is null until a default or user
     * choice is set.
     */
    private fun getOutAccount() = outAccountPopup.getSelected() as FundAllocateAccount?
    private fun getInAccount() = inAccountPopup.getSelected() as FundAllocateAccount?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to HKD and hk when the screen is started without the extras that
        // Launcher.start puts in.
        currency = intent.getStringExtra("PARAMS_CURRENCY") ?: "HKD"
        market = intent.getStringExtra("PARAMS_MARKET") ?: "hk"
        mViewBinding.tvSubmit.isEnabled = true

        mViewBinding.tvTransferRecords.setOnClickListener { onTransferRecordsClicked(it) }
        currencyPopup.setCallback { pos, item -> onCurrencySelected(pos, item as String) }
        outAccountPopup.setCallback { pos, item -> onOutAccountSelected(pos, item as FundAllocateAccount) }
        inAccountPopup.setCallback { pos, item -> onInAccountSelected(pos, item as FundAllocateAccount) }
        mViewBinding.tvCurrency.setOnClickListener { onCurrencyDropdownClicked(it) }
        mViewBinding.tvOutAccount.setOnClickListener { onOutAccountClicked(it) }
        mViewBinding.tvInAccount.setOnClickListener { onInAccountClicked(it) }
        mViewBinding.tvSwap.setOnClickListener { onSwapClicked(it) }
        mViewBinding.tvSubmit.setOnClickListener { onSubmitClicked(it) }

        // Keeps the amount input formatted with grouping separators and at most one decimal point
        mViewBinding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val raw = s?.toString() ?: ""
                if (raw.isEmpty()) {
                    mViewBinding.tvTransferAmount.text = "0"
                } else {
                    mViewBinding.etAmount.removeTextChangedListener(this)
                    val dotCount = raw.count { it == '.' }
                    // More than one dot strips all of them, so "1.2.3" becomes "123"; in this
                    // branch tvTransferAmount is not updated.
                    if (dotCount > 1) {
                        val fixed = raw.replace(".", "")
                        mViewBinding.etAmount.setText(fixed)
                        mViewBinding.etAmount.setSelection(fixed.length)
                    } else {
                        when {
                            // A trailing dot is kept as typed, so "12." stays editable while the
                            // user enters decimals instead of being reformatted to "12".
                            raw.lastOrNull() == '.' -> {
                                mViewBinding.etAmount.setText(raw)
                                mViewBinding.etAmount.setSelection(raw.length)
                            }
                            else -> {
                                val amount = readAmount(mViewBinding.etAmount)
                                // The minimum fraction digits follow what the user typed, capped
                                // at two, so "1234.5" becomes "1,234.5" and "1,234.567" becomes
                                // "1,234.57" because the pattern allows at most two decimals.
                                val formatted = DecimalFormat("#,###.##").apply { minimumFractionDigits = raw.substringAfter('.', "").length.coerceAtMost(2) }.format(amount)
                                mViewBinding.etAmount.setText(formatted)
                                mViewBinding.etAmount.setSelection(formatted.length)
                                mViewBinding.tvTransferAmount.text = amountFormat.format(amount)
                            }
                        }
                    }
                    mViewBinding.etAmount.addTextChangedListener(this)
                }
                // Runs on every edit, including when the field is cleared, so the button state
                // always follows the current amount.
                updateSubmitEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Crypto markets only offer USD; the other markets offer all three currencies.
        if (StockUtils.isCryptosMarket(market)) {
            currencyOptions.add("USD")
        } else {
            currencyOptions.add("HKD")
            currencyOptions.add("USD")
            currencyOptions.add("CNY")
        }
        currencyPopup.setData(currencyOptions)
        currencyPopup.setSelected(currency)
        mViewBinding.tvCurrency.text = CurrencyNames.displayName(currency)
        // With a single option there is nothing to choose, so the field is disabled and its
        // drop-down arrow removed.
        if (currencyOptions.size == 1) {
            mViewBinding.tvCurrency.isEnabled = false
            mViewBinding.tvCurrency.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        // Runs last, after all listeners and the currency list are set, so the fetched accounts go
        // into views that are ready.
        reloadAccounts()
    }

    private fun onCurrencySelected(position: Int, item: String) {
        currency = item
        currencyPopup.setSelected(item)
        mViewBinding.tvCurrency.text = CurrencyNames.displayName(item)
        // Switching currency discards the current accounts and amount and fetches the account list
        // for the new currency.
        reloadAccounts()
    }

    private fun onOutAccountSelected(position: Int, account: FundAllocateAccount) {
        outAccountPopup.setSelected(account)
        // The other dropdown is narrowed before the labels are set, so the opposite side no longer
        // offers an account that cannot pair with this one.
        refreshCounterpart(outAccountPopup)
        mViewBinding.tvOutAccount.text = AccountLabels.of(account)
        mViewBinding.tvWithdrawable.text = amountFormat.format(account.withdrawBalance?.toDoubleOrNull() ?: 0.0)
        // The amount is cleared because the withdrawable limit has changed; through the watcher
        // this also resets tvTransferAmount to "0" and recomputes the button.
        mViewBinding.etAmount.setText("")
        mViewBinding.etAmount.clearFocus()
    }

    private fun onInAccountSelected(position: Int, account: FundAllocateAccount) {
        inAccountPopup.setSelected(account)
        refreshCounterpart(inAccountPopup)
        mViewBinding.tvInAccount.text = AccountLabels.of(account)
    }

    // Restricts the other dropdown to the accounts that can pair with the one selected in source
    private fun refreshCounterpart(source: AccountDropdown) {
        // The dropdowns are compared by reference, so any source other than inAccountPopup narrows
        // inAccountPopup.
        val other = if (source == inAccountPopup) outAccountPopup else inAccountPopup
        val selected = source.getSelected() as FundAllocateAccount? ?: return
        // For this organization a cash account pairs only with crypto or margin accounts, and a
        // crypto or margin account only with cash, always with a different fund account; a
        // selection of any other type leaves the other list empty. Otherwise the other list is
        // everything except the selected account.
        if (checkType(Organization.DASHENG)) {
            other.filterItems { item ->
                val acc = item as FundAllocateAccount
                if (selected.isCash) {
                    selected.fundAccount != acc.fundAccount && (acc.isCrypto || acc.isMargin)
                } else if (selected.isCrypto || selected.isMargin) {
                    selected.fundAccount != acc.fundAccount && acc.isCash
                } else false
            }
        } else {
            other.removeItem(selected)
        }
    }

    private fun updateSubmitEnabled() {
        val amount = readAmount(mViewBinding.etAmount)
        val maxWithdraw = getOutAccount()?.withdrawBalance?.toDoubleOrNull() ?: 0.0
        // Needs both accounts chosen and an amount above zero and not above the out account's
        // withdrawable balance; with a balance of "500.00", 500 enables and 500.01 disables, and a
        // missing or unparseable balance counts as 0, which keeps the button off.
        mViewBinding.tvSubmit.isEnabled = getOutAccount() != null && getInAccount() != null && amount > 0 && amount <= maxWithdraw
    }

    private fun reloadAccounts() {
        // Everything is reset first so accounts from the previous currency are never shown or
        // submitted while the new list loads.
        outAccounts.clear()
        inAccounts.clear()
        outAccountPopup.setData(outAccounts)
        inAccountPopup.setData(inAccounts)
        outAccountPopup.setSelected(null)
        inAccountPopup.setSelected(null)
        mViewBinding.tvWithdrawable.text = "--"
        mViewBinding.tvInAccount.text = "--"
        mViewBinding.tvOutAccount.text = "--"
        mViewBinding.tvSubmit.isEnabled = false
        mViewBinding.etAmount.setText("")
        mViewBinding.etAmount.clearFocus()

        mViewBinding.tvAmountCurrency.text = "(${CurrencyNames.displayName(currency)})"
        mViewBinding.tvWithdrawableCurrency.text = "(${CurrencyNames.displayName(currency)})"
        mViewBinding.tvTransferCurrency.text = CurrencyNames.displayName(currency)

        tradeLoader.requestFundAllocateInfo(currency)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : Consumer<BaseResponse<FundAllocateInfoResponse>> {
                override fun accept(result: BaseResponse<FundAllocateInfoResponse>) {
                    if (result.isSuccess) {
                        val accounts = result.data.list
                        // With fewer than two accounts no transfer is possible, so the screen
                        // stays in its reset state with "--" labels and the button off.
                        if (accounts.size < 2) return
                        if (StockUtils.isCryptosMarket(market)) {
                            if (checkType(Organization.DASHENG)) {
                                outAccounts.addAll(accounts)
                            } else {
                                // For crypto markets outside this organization only crypto
                                // accounts may send money.
                                outAccounts.addAll(accounts.filter { it.isCrypto })
                            }
                        } else {
                            outAccounts.addAll(accounts)
                        }
                        inAccounts.addAll(accounts)
                        // Crypto accounts only take part in USD transfers, so for HKD or CNY they
                        // are removed from both sides.
                        if (!"USD".equals(currency, ignoreCase = true)) {
                            CollectionUtils.removeIf(outAccounts) { it.isCrypto }
                            CollectionUtils.removeIf(inAccounts) { it.isCrypto }
                        }

                        // In crypto markets this organization needs a cash account to pair with;
                        // without one a non-cancelable dialog is shown whose confirm button closes
                        // the screen, and the rest of this handler still runs.
                        if (StockUtils.isCryptosMarket(market) && checkType(Organization.DASHENG)) {
                            val cashAccount = accounts.firstOrNull { it.isCash }
                            if (cashAccount == null) {
                                val title = getString(R.string.tips)
                                val message = getString(R.string.tip_no_cash_account_for_fund_allocation)
                                val dialog = Tip.showConfirmDialog(this@FundAllocationActivity, title, message) {
                                    finish()
                                }
                                val linkTxt = getString(R.string.customer_service)
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                LinkTextUtils.setLink(
                                    LinkTextUtils.wrap(dialog.content, false),
                                    linkTxt,
                                    ResourceUtils.getColor(R.color.colorPrimary),
                                    false
                                ) {
                                    UserUtil.showLoginTipBase(this@FundAllocationActivity)
                                }
                            }
                        }

                        // The default source is the first account that is not the user's own main
                        // or crypto fund account, or for this organization's crypto market the
                        // first cash account.
                        val defaultOutAccount: FundAllocateAccount? =
                            if (StockUtils.isCryptosMarket(market)) {
                                if (checkType(Organization.DASHENG)) {
                                    outAccounts.firstOrNull { it.isCash }
                                } else {
                                    outAccounts.firstOrNull { it.fundAccount != SingleManager.getUserInfo().cryptoFundAccount }
                                }
                            } else {
                                // As in the crypto branch, no matching account yields null.
                                outAccounts.firstOrNull { it.fundAccount != SingleManager.getUserInfo().fundAccount }
                            }
                        // The default target is the user's own crypto fund account in crypto
                        // markets and the main fund account otherwise.
                        val defaultInAccount: FundAllocateAccount? =
                            if (StockUtils.isCryptosMarket(market)) {
                                inAccounts.firstOrNull { it.fundAccount == SingleManager.getUserInfo().cryptoFundAccount }
                            } else {
                                inAccounts.firstOrNull { it.fundAccount == SingleManager.getUserInfo().fundAccount }
                            }
                        // Without both defaults the dropdowns are left without data and selection,
                        // so no account can be chosen.
                        if (defaultOutAccount == null || defaultInAccount == null) return

                        outAccountPopup.setData(outAccounts)
                        outAccountPopup.setSelected(defaultOutAccount)
                        inAccountPopup.setData(inAccounts)
                        inAccountPopup.setSelected(defaultInAccount)
                        // Both sides are narrowed, out first and then in, so each list reflects
                        // the other side's default selection.
                        refreshCounterpart(outAccountPopup)
                        refreshCounterpart(inAccountPopup)

                        mViewBinding.tvOutAccount.text = getOutAccount()?.let { AccountLabels.of(it) } ?: "--"
                        mViewBinding.tvInAccount.text = getInAccount()?.let { AccountLabels.of(it) } ?: "--"
                        mViewBinding.tvWithdrawable.text =
                            amountFormat.format(getOutAccount()?.withdrawBalance?.toDoubleOrNull() ?: 0.0)

                        // With exactly two accounts each side has only one possible choice, so the
                        // account fields are made not clickable and lose their arrow; three or
                        // more accounts keep them selectable.
                        val hasMultiple = accounts.size > 2
                        val arrow = if (hasMultiple) ResourceUtils.getDrawable(R.drawable.ic_drop_down) else null
                        mViewBinding.tvOutAccount.isClickable = hasMultiple
                        mViewBinding.tvInAccount.isClickable = hasMultiple
                        mViewBinding.tvOutAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
                        mViewBinding.tvInAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)

                        updateSubmitEnabled()
                    } else {
                        Tip.showToastText(result.msg)
                    }
                }
            })
    }

    private fun onCurrencyDropdownClicked(view: View) {
        if (currencyOptions.isNotEmpty()) {
            currencyPopup.showAsDropDown(view)
        }
    }

    private fun onOutAccountClicked(view: View) {
        // Opens only when there are accounts, so an empty popup is never shown during loading or
        // after a failed load.
        if (outAccounts.isNotEmpty()) {
            outAccountPopup.showAsDropDown(view)
        }
    }

    private fun onInAccountClicked(view: View) {
        if (inAccounts.isNotEmpty()) {
            inAccountPopup.showAsDropDown(view)
        }
    }

    private fun onSubmitClicked(view: View) {
        // Disabled at once to block repeated taps; every ending path of checkTradeAuth and
        // submitApply calls the callback that turns it back on.
        mViewBinding.tvSubmit.isEnabled = false
        checkTradeAuth { mViewBinding.tvSubmit.isEnabled = true }
    }

    private fun onSwapClicked(view: View) {
        swapAccounts()
    }

    // Exchanges the out and in sides, including their lists and current selections
    private fun swapAccounts() {
        // Nothing to swap until both lists are loaded.
        if (outAccounts.isEmpty() || inAccounts.isEmpty()) return
        // Clears the amount because the withdrawable limit changes with the new source account.
        mViewBinding.etAmount.setText("")
        mViewBinding.etAmount.clearFocus()

        val tempOut = outAccounts
        outAccounts = inAccounts
        inAccounts = tempOut

        // Both current selections are read before any setSelected, since setting the out popup
        // first would change what getOutAccount returns for the in side.
        val currentOut = getInAccount()
        val currentIn = getOutAccount()

        outAccountPopup.setData(outAccounts)
        outAccountPopup.setSelected(currentOut)
        inAccountPopup.setData(inAccounts)
        inAccountPopup.setSelected(currentIn)
        // Narrowing is redone for both sides so each filtered list matches the swapped selections.
        refreshCounterpart(outAccountPopup)
        refreshCounterpart(inAccountPopup)

        mViewBinding.tvOutAccount.text = getOutAccount()?.let { AccountLabels.of(it) } ?: "--"
        mViewBinding.tvInAccount.text = getInAccount()?.let { AccountLabels.of(it) } ?: "--"
        mViewBinding.tvWithdrawable.text = amountFormat.format(getOutAccount()?.withdrawBalance?.toDoubleOrNull() ?: 0.0)
    }

    private fun onTransferRecordsClicked(view: View) {
        // Crypto markets query records by crypto fund account with account type "G"; other markets
        // use the plain fund account, and an empty string is sent when no source account is
        // selected.
        val isCryptos = StockUtils.isCryptosMarket(market)
        val outAccNo = getOutAccount()?.fundAccount ?: ""
        val params = if (isCryptos) arrayOf(
            KeyValue("accountType", "G"),
            KeyValue("cryptoFundAccount", outAccNo)
        ) else arrayOf(KeyValue("fundAccount", outAccNo))
        CommonWebViewActivity.start(
            this,
            ResourceUtils.getString(R.string.funds_transfer_records),
            HttpDomainPath.buildWebUrl("/hqzx/market/fund-transfer-record.html", *params)
        )
    }

    private fun submitApply(onComplete: () -> Unit) {
        val request = ApplyAllocateRequest()
        // The amount is sent without grouping, so a field showing "1,234.5" is sent as "1234.5";
        // missing accounts become empty strings.
        request.amount = readAmount(mViewBinding.etAmount).toString()
        request.inAccountNo = getInAccount()?.fundAccount ?: ""
        request.inAccountType = getInAccount()?.assetProp ?: ""
        request.outAccountNo = getOutAccount()?.fundAccount ?: ""
        request.outAccountType = getOutAccount()?.assetProp ?: ""
        request.currencyLocal = currency

        tradeLoader.applyFundAllocate(request)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(
                Consumer { result ->
                    if (result.isSuccess) {
                        // On success the result screen opens and this one closes; onComplete still
                        // runs afterwards in either outcome.
                        FundAllocateApplyResultActivity.launcher.start(this@FundAllocationActivity, result.data)
                        finish()
                    } else {
                        Tip.showToastText(result.msg)
                    }
                    onComplete.invoke()
                },
                Consumer { _ -> onComplete.invoke() }
            )
    }

    private fun checkTradeAuth(onComplete: () -> Unit) {
        // When this feature is on, the trade password step is skipped and the request is sent
        // directly.
        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_LOGIN)) {
            submitApply(onComplete)
        } else {
            // Users with a trade password verify it against the source account; users without one
            // are first asked to set it, with identity checks, and the transfer is submitted once
            // that succeeds.
            if (SingleManager.getUserInfo().isTradePassword) {
                val outAcc = getOutAccount()
                UserUtil.showFundAllocatePwdDialog(
                    this,
                    outAcc?.fundAccount,
                    object : UserUtil.TradePwdCallback {
                        override fun onVerified() {
                            super.onVerified()
                            submitApply(onComplete)
                        }

                        override fun onFailed(code: Int, msg: String?) {
                            super.onFailed(code, msg)
                            // A failed or cancelled verification sends nothing and only re-enables
                            // the submit button.
                            onComplete.invoke()
                        }
                    }
                )
            } else {
                UserUtil.showNoTradePwdDialog(this) {
                    UserUtil.showSetTradePwdWithIdVerify(this, object : UserUtil.TradePwdCallback {
                        override fun onVerified() {
                            submitApply(onComplete)
                        }

                        override fun onFailed(code: Int, msg: String?) {
                            super.onFailed(code, msg)
                            onComplete.invoke()
                        }
                    })
                }
            }
        }
    }

    /**
     * A dropdown that keeps the full item list from the last setData apart from the visible mData,
     * so filterItems and removeItem always rebuild from the complete list and repeated filters
     * never compound.
     */
    class AccountDropdown(context: Context) : DropdownPopup(context) {
        /**
         * The current choice, compared with equals against each row to show the check mark; it is
         * only changed through setSelected.
         */
        private var selected: Any? = null
        private val allItems = mutableListOf<Any?>()

        /**
         * One adapter registers a row for accounts and one for currency strings on the same
         * layout, so the same popup class serves both kinds of list.
         */
        private val adapterLazy by lazy {
            SlimAdapter.create()
                .register(R.layout.item_fund_allocate_pop, FundAllocateAccount::class.java) { data, injector ->
                    val item = mData.getOrNull(injector.itemPosition)
                    // The position refers to the visible, possibly filtered, mData, which is the
                    // same list the adapter is bound to.
                    injector.visibility(R.id.iv_check, if (selected == item) View.VISIBLE else View.INVISIBLE)
                    injector.text(R.id.tv_name, AccountLabels.of(data))
                    injector.clicked(R.id.tv_name) {
                        // Selecting a row only reports it to the callback and closes the popup;
                        // the owner then calls setSelected, so the check mark changes only through
                        // the owner.
                        mCallback?.onSelect(injector.itemPosition, data)
                        dismiss()
                    }
                }
                .register(R.layout.item_fund_allocate_pop, String::class.java) { data, injector ->
                    val item = mData.getOrNull(injector.itemPosition)
                    injector.visibility(R.id.iv_check, if (selected == item) View.VISIBLE else View.INVISIBLE)
                    injector.text(R.id.tv_name, CurrencyNames.displayName(data))
                    injector.clicked(R.id.tv_name) {
                        mCallback?.onSelect(injector.itemPosition, data)
                        dismiss()
                    }
                }
                .updateData(mData)
        }

        init {
            // Assigning the adapter here creates it and binds it to mData, so later changes to
            // mData appear after notifyDataSetChanged.
            mRecyclerView.adapter = getAdapter()
        }

        private fun getAdapter(): SlimAdapter = adapterLazy

        fun getSelected() = selected

        override fun setData(data: List<*>) {
            // allItems takes a copy of the incoming items, so later clearing of the caller's list,
            // as in reloadAccounts, does not change what the filters start from.
            super.setData(data)
            allItems.clear()
            allItems.addAll(data)
        }

        fun setSelected(item: Any?) {
            selected = item
            // Redraws all rows so the check mark moves to the new choice; a null item leaves every
            // row unchecked.
            getAdapter().notifyDataSetChanged()
        }

        fun filterItems(predicate: ((Any?) -> Boolean)?) {
            mData.clear()
            // A null predicate gives an empty list, since only items for which it returns true are
            // kept.
            mData.addAll(allItems.filter { predicate?.invoke(it) == true })
            getAdapter().notifyDataSetChanged()
        }

        fun removeItem(item: Any?) {
            mData.clear()
            // Removes every item equal to the given one, not just the first, and restores any item
            // removed by an earlier call.
            mData.addAll(allItems.filter { it != item })
            getAdapter().notifyDataSetChanged()
        }
    }
}
