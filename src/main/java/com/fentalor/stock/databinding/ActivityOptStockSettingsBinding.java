/*
 * Gives typed access to activity_opt_stock_settings. inflate builds the tree and bind passes it to
 * the constructor, which finds 23 views by id in one pass. After that, the settings screen reads
 * and updates the rows, check marks and samples through the public fields without looking them up
 * again.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding of activity_opt_stock_settings (watch-list display settings): line colour rows
 * llRedUp/llGreenUp (checks vRedUpCheck/vGreenUpCheck, sample ivLineColorSample), list-mode rows
 * llListRate/llListChange/llListVolume (checks vListRateCheck/vListChangeCheck/vListVolumeCheck),
 * name/code rows llNameFirst/llCodeFirst (checks vNameFirstCheck/vCodeFirstCheck), smart-sort
 * switch smartSortSwitch, sample prices tvSampleUp1/tvSampleUp2/tvSampleUp3/tvSampleDown on
 * vSampleUpBg1/vSampleUpBg2/vSampleUpBg3.
 */
public final class ActivityOptStockSettingsBinding implements ViewBinding {
    private final View rootView;
    /**
     * Typed as SwitchCompat, so its checked state and listener can be used without a cast.
     */
    public final SwitchCompat smartSortSwitch;
    public final TextView tvSampleUp1;
    public final TextView tvSampleUp2;
    public final TextView tvSampleUp3;
    public final TextView tvSampleDown;
    /**
     * The rows and check marks are held as plain View. This is enough for click listeners and
     * visibility, but anything widget-specific needs a cast by the caller.
     */
    public final View llNameFirst;
    public final View vNameFirstCheck;
    public final View llCodeFirst;
    public final View vCodeFirstCheck;
    public final View llRedUp;
    public final View vRedUpCheck;
    public final View llGreenUp;
    public final View vGreenUpCheck;
    public final View llListRate;
    public final View vListRateCheck;
    public final View llListChange;
    public final View vListChangeCheck;
    public final View llListVolume;
    public final View vListVolumeCheck;
    /**
     * Like the other fields, the sample backgrounds are fixed at binding time. Recolouring them
     * changes these exact views.
     */
    public final View vSampleUpBg1;
    public final View vSampleUpBg2;
    public final View vSampleUpBg3;
    /**
     * The only ImageView here, so an image or tint can be set on it directly.
     */
    public final ImageView ivLineColorSample;

    /**
     * These ids use snake_case with numeric suffixes, for example tv_sample_up_1 for tvSampleUp1.
     * Renaming an id in the layout breaks its lookup, which then silently yields null.
     */
    private ActivityOptStockSettingsBinding(View root) {
        rootView = root;
        smartSortSwitch = root.findViewById(R.id.smart_sort_switch);
        tvSampleUp1 = root.findViewById(R.id.tv_sample_up_1);
        tvSampleUp2 = root.findViewById(R.id.tv_sample_up_2);
        tvSampleUp3 = root.findViewById(R.id.tv_sample_up_3);
        tvSampleDown = root.findViewById(R.id.tv_sample_down);
        llNameFirst = root.findViewById(R.id.ll_name_first);
        vNameFirstCheck = root.findViewById(R.id.v_name_first_check);
        llCodeFirst = root.findViewById(R.id.ll_code_first);
        vCodeFirstCheck = root.findViewById(R.id.v_code_first_check);
        llRedUp = root.findViewById(R.id.ll_red_up);
        vRedUpCheck = root.findViewById(R.id.v_red_up_check);
        llGreenUp = root.findViewById(R.id.ll_green_up);
        vGreenUpCheck = root.findViewById(R.id.v_green_up_check);
        llListRate = root.findViewById(R.id.ll_list_rate);
        vListRateCheck = root.findViewById(R.id.v_list_rate_check);
        llListChange = root.findViewById(R.id.ll_list_change);
        vListChangeCheck = root.findViewById(R.id.v_list_change_check);
        llListVolume = root.findViewById(R.id.ll_list_volume);
        vListVolumeCheck = root.findViewById(R.id.v_list_volume_check);
        vSampleUpBg1 = root.findViewById(R.id.v_sample_up_bg_1);
        vSampleUpBg2 = root.findViewById(R.id.v_sample_up_bg_2);
        vSampleUpBg3 = root.findViewById(R.id.v_sample_up_bg_3);
        ivLineColorSample = root.findViewById(R.id.iv_line_color_sample);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityOptStockSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * As in the other bindings, the parent supplies layout params, and attaching happens only
     * through addView when attachToParent is true, which needs a non-null parent.
     */
    public static ActivityOptStockSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_opt_stock_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any View with no cast. The root type is therefore not checked, unlike bindings whose
     * root is a LinearLayout.
     */
    public static ActivityOptStockSettingsBinding bind(View root) {
        return new ActivityOptStockSettingsBinding(root);
    }
}
