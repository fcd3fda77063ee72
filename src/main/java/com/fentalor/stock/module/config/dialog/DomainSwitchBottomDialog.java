/*
 * Builds a bottom sheet in onCreateView that shows the current base URL. Below it sits one row per
 * environment (production, UAT, SIT), each labelled with its name and URL. The row of the
 * environment in use is marked selected. Tapping a row stores that environment through
 * AppConnEnvMgr and closes the sheet.
 */
package com.fentalor.stock.module.config.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fentalor.stock.R;
import com.yx.basic.DomainManager;
import com.yx.basic.common.AppConnEnvMgr;

/**
 * The domain switch of the login screen: shows the server address the app uses and lists the
 * environments with their addresses; a pick switches the app to it.
 */
public class DomainSwitchBottomDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_domain_switch, container, false);
        ((TextView) view.findViewById(R.id.tv_domain)).setText(DomainManager.getBaseUrl(null));
        // Rows are added to this container in code rather than declared in the layout.
        LinearLayout envs = view.findViewById(R.id.ll_envs);
        String current = AppConnEnvMgr.getCurrEnvValue();
        // The three environments are listed in this fixed order; any other environment is not
        // offered.
        for (String env : new String[]{AppConnEnvMgr.ENV_PRD, AppConnEnvMgr.ENV_UAT, AppConnEnvMgr.ENV_SIT}) {
            // Inflating with envs as parent but not attached gives each row LinearLayout params
            // before addView.
            TextView row = (TextView) inflater.inflate(R.layout.item_domain_env, envs, false);
            row.setText(AppConnEnvMgr.getEnvName(env) + "  " + DomainManager.getEnvUrl(env));
            // Only the row whose value equals the current environment is selected, so it can be
            // styled differently.
            row.setSelected(env.equals(current));
            row.setOnClickListener(v -> {
                // Only the stored environment is changed here; nothing else in this sheet reloads
                // or rebuilds requests.
                AppConnEnvMgr.setCurrEnvValue(env);
                dismiss();
            });
            envs.addView(row);
        }
        return view;
    }
}
