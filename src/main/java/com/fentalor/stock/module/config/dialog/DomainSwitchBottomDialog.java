package com.fentalor.stock.module.config.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fentalor.stock.R;
import com.yx.basic.DomainManager;

/**
 * The domain switch of the login screen: shows the server address the app uses.
 */
public class DomainSwitchBottomDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_domain_switch, container, false);
        ((TextView) view.findViewById(R.id.tv_domain)).setText(DomainManager.getBaseUrl(null));
        return view;
    }
}
