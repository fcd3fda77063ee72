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
 * Binding of activity_opt_stock_settings (watch-list display settings): line colour rows jsh/lwz
 * (checks smf/xfi, sample ljr), list-mode rows zrn/nvn/jiu (checks kc/nrb/lan), name/code rows
 * kr/nih (checks dxi/tsj), smart-sort switch pzx, sample prices pse/jiz/drn/xfo on zrr/nju/zjz.
 */
public final class ActivityOptStockSettingsBinding implements ViewBinding {
    private final View rootView;
    public final SwitchCompat pzx;
    public final TextView pse;
    public final TextView jiz;
    public final TextView drn;
    public final TextView xfo;
    public final View kr;
    public final View dxi;
    public final View nih;
    public final View tsj;
    public final View jsh;
    public final View smf;
    public final View lwz;
    public final View xfi;
    public final View zrn;
    public final View kc;
    public final View nvn;
    public final View nrb;
    public final View jiu;
    public final View lan;
    public final View zrr;
    public final View nju;
    public final View zjz;
    public final ImageView ljr;

    private ActivityOptStockSettingsBinding(View root) {
        rootView = root;
        pzx = root.findViewById(R.id.pzx);
        pse = root.findViewById(R.id.pse);
        jiz = root.findViewById(R.id.jiz);
        drn = root.findViewById(R.id.drn);
        xfo = root.findViewById(R.id.xfo);
        kr = root.findViewById(R.id.kr);
        dxi = root.findViewById(R.id.dxi);
        nih = root.findViewById(R.id.nih);
        tsj = root.findViewById(R.id.tsj);
        jsh = root.findViewById(R.id.jsh);
        smf = root.findViewById(R.id.smf);
        lwz = root.findViewById(R.id.lwz);
        xfi = root.findViewById(R.id.xfi);
        zrn = root.findViewById(R.id.zrn);
        kc = root.findViewById(R.id.kc);
        nvn = root.findViewById(R.id.nvn);
        nrb = root.findViewById(R.id.nrb);
        jiu = root.findViewById(R.id.jiu);
        lan = root.findViewById(R.id.lan);
        zrr = root.findViewById(R.id.zrr);
        nju = root.findViewById(R.id.nju);
        zjz = root.findViewById(R.id.zjz);
        ljr = root.findViewById(R.id.ljr);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityOptStockSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityOptStockSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_opt_stock_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityOptStockSettingsBinding bind(View root) {
        return new ActivityOptStockSettingsBinding(root);
    }
}
