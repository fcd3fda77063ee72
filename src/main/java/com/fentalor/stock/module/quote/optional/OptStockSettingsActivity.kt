/*
 * Settings screen for the stock list: list mode (three choices), whether names or codes come
 * first, which line color means up, and the smart sort switch. onCreate inflates the binding and
 * then initViews, which shows the stored values without posting events and then wires the click
 * handlers. Each click sets one choice: it clears every selection flag, marks one row and its
 * check view, saves the value and posts an RxBus event. Line color works differently: for a
 * logged-in user it changes locally only after the server accepts it, through ResponseCallback.
 */
package com.fentalor.stock.module.quote.optional

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityOptStockSettingsBinding
import com.fentalor.stock.utils.YXUtils
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.UserConfigRequest
import com.yx.basic.model.optstock.OptListAction
import event.LineColorEvent
import event.ListModeEvent
import event.NameCodeModeEvent
import optlist.ListModeSettings

class OptStockSettingsActivity : BaseActivity() {
    /**
     * Built by UserLoaderFactory on first read, so a loader is only made when setLineColor sends a
     * request for a logged-in user.
     */
    private val userLoaderLazy by lazy(UserLoaderFactory)

    private lateinit var binding: ActivityOptStockSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOptStockSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must come after binding is assigned, because initViews and every update method read
        // binding.
        initViews()
    }

    /**
     * Mode 1 selects the llCodeFirst/vCodeFirstCheck pair; any other value, including unknown ones,
     * selects llNameFirst/vNameFirstCheck.
     */
    private fun updateNameCodeMode(mode: Int, isInvokeEvent: Boolean) {
        // Clearing all four flags first leaves exactly one pair selected, whatever was selected
        // before.
        binding.llNameFirst.isSelected = false
        binding.vNameFirstCheck.isSelected = false
        binding.llCodeFirst.isSelected = false
        binding.vCodeFirstCheck.isSelected = false

        if (mode == 1) {
            binding.llCodeFirst.isSelected = true
            binding.vCodeFirstCheck.isSelected = true
        } else {
            binding.llNameFirst.isSelected = true
            binding.vNameFirstCheck.isSelected = true
        }

        // The mode is saved as given, so a value of 5 shows name-first but stores 5.
        OptListAction.saveOptListNameCodeMode(mode)
        if (isInvokeEvent) {
            SingleManager.getRxBus().post(NameCodeModeEvent(mode))
        }
    }

    /**
     * Attached to llListChange, so the second row maps to list mode 1.
     */
    private fun onListModeTwoClick(view: View) = updateListMode(1, true)

    private fun initViews() {
        applyColorTheme()
        // Passing false restores the stored values without posting events, though each value is
        // saved again.
        updateListMode(OptListAction.getOptListMode(), false)
        updateNameCodeMode(OptListAction.getOptListNameCodeMode(), false)
        binding.smartSortSwitch.run {
            thumbDrawable = ResourceUtils.getDrawable(R.drawable.selector_setting_switch_thumb)
            trackDrawable = ResourceUtils.getDrawable(R.drawable.selector_setting_switch_track)
            // isChecked is set before the listener is attached, so restoring the stored state does
            // not call setSmartSort.
            isChecked = SingleManager.getOptStockManager().isSmartSort()
            setOnCheckedChangeListener(::onSmartSortChanged)
        }
        binding.run {
            llRedUp.setOnClickListener(::onLineColorRedClick)
            llGreenUp.setOnClickListener(::onLineColorGreenClick)
            llListRate.setOnClickListener(::onListModeOneClick)
            llListChange.setOnClickListener(::onListModeTwoClick)
            llListVolume.setOnClickListener(::onListModeThreeClick)
            llNameFirst.setOnClickListener(::onNameCodeOneClick)
            llCodeFirst.setOnClickListener(::onNameCodeTwoClick)
        }
    }

    private val userLoader: UserLoader
        get() = userLoaderLazy

    private fun onNameCodeTwoClick(view: View) =
        updateNameCodeMode(1, true)

    private fun onSmartSortChanged(view: CompoundButton, isChecked: Boolean) =
        run { SingleManager.getOptStockManager().setSmartSort(isChecked) }

    /**
     * 1 selects llListChange/vListChangeCheck and 2 selects llListVolume/vListVolumeCheck; 0 or any
     * other value selects llListRate/vListRateCheck.
     */
    private fun updateListMode(listMode: Int, isInvokeEvent: Boolean) {
        // Same clear-then-select pattern as updateNameCodeMode, over three row and check pairs.
        binding.llListRate.isSelected = false
        binding.vListRateCheck.isSelected = false
        binding.llListChange.isSelected = false
        binding.vListChangeCheck.isSelected = false
        binding.llListVolume.isSelected = false
        binding.vListVolumeCheck.isSelected = false

        when (listMode) {
            1 -> {
                binding.llListChange.isSelected = true
                binding.vListChangeCheck.isSelected = true
            }
            2 -> {
                binding.llListVolume.isSelected = true
                binding.vListVolumeCheck.isSelected = true
            }
            else -> {
                binding.llListRate.isSelected = true
                binding.vListRateCheck.isSelected = true
            }
        }

        // The raw value is saved, so an unknown mode is stored even though the rate row is shown.
        ListModeSettings.getInstance().setListMode(listMode)
        if (isInvokeEvent) {
            SingleManager.getRxBus().post(ListModeEvent(listMode))
        }
    }

    private fun onNameCodeOneClick(view: View) =
        updateNameCodeMode(0, true)

    private fun onListModeOneClick(view: View) =
        updateListMode(0, true)

    private fun onLineColorRedClick(view: View) =
        setLineColor(1)

    private fun onListModeThreeClick(view: View) =
        updateListMode(2, true)

    private fun setLineColor(mode: Int) {
        // Choosing the color that is already set does nothing: no request, no repaint and no
        // event.
        if (SingleManager.getUserInfo().lineColorHk == mode) {
            return
        }
        // Applies the choice: writes lineColorHk, repaints the samples and posts an event holding
        // the value read back from user info.
        val uiCallback: (Int) -> Unit = { value ->
            SingleManager.getUserInfo().setLineColorHk(value)
            applyColorTheme()
            SingleManager.getRxBus().post(LineColorEvent(SingleManager.getUserInfo().lineColorHk))
        }
        // Guests apply the color locally; logged-in users save it on the server first.
        if (!SingleManager.getUserInfo().isLogin()) {
            uiCallback.invoke(mode)
            return
        }
        // For a logged-in user the local color changes only when ResponseCallback sees a
        // successful response. On failure it shows the response message and the old color stays.
        val request = UserConfigRequest()
        request.lineColorHk = mode
        userLoader.modifyUserConfig(request)
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .subscribe(ResponseCallback(uiCallback, mode))
    }

    /**
     * The when has only an else branch, so this body always runs. lineColorHk 1 selects red and
     * any other value selects green. The sample text colors and backgrounds are fetched again on
     * every call, after lineColorHk has changed.
     */
    private fun applyColorTheme() =
        when {
            else -> {
                binding.llRedUp.isSelected = false
                binding.vRedUpCheck.isSelected = false
                binding.llGreenUp.isSelected = false
                binding.vGreenUpCheck.isSelected = false
                if (SingleManager.getUserInfo().lineColorHk == 1) {
                    binding.llRedUp.isSelected = true
                    binding.vRedUpCheck.isSelected = true
                    binding.ivLineColorSample.setImageResource(R.drawable.icon_chart_simple_red)
                } else {
                    binding.llGreenUp.isSelected = true
                    binding.vGreenUpCheck.isSelected = true
                    binding.ivLineColorSample.setImageResource(R.drawable.icon_chart_simple_green)
                }

                binding.tvSampleUp1.setTextColor(YXUtils.getPriceUpColor())
                binding.vSampleUpBg1.setBackground(YXUtils.getPriceBackground(1.0))
                binding.tvSampleUp2.setTextColor(YXUtils.getPriceUpColor())
                binding.vSampleUpBg2.setBackground(YXUtils.getPriceBackground(1.0))
                binding.tvSampleUp3.setTextColor(YXUtils.getPriceUpColor())
                binding.vSampleUpBg3.setBackground(YXUtils.getPriceBackground(1.0))
                binding.tvSampleDown.setTextColor(YXUtils.getPriceDownColor())
            }
        }
    /**
     * 2 selects green, as does every value other than 1 in applyColorTheme.
     */
    private fun onLineColorGreenClick(view: View) = setLineColor(2)
}
