/*
 * Holds LoginDeviceManagementFragment in its container.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Login device management: hosts LoginDeviceManagementFragment (online devices, login history).
 */
public class LoginDeviceManagementActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_device_management;
    }

    @Override
    protected void initBaseView() {
        // The fragment is added only when the container is empty, so one restored after recreation
        // is kept. commitNow applies the change at once.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LoginDeviceManagementFragment())
                    .commitNow();
        }
    }
}
