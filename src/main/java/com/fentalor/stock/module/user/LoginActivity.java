package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.LoginForPhoneSmsFragment;
import com.yx.basic.DomainManager;
import com.yx.basic.base.BaseActivity;

/**
 * The login screen: hosts the phone + SMS login (and the LoginVM its fragments share). The intent
 * may carry "key_pending_intents" (screens to open once logged in); it ends with RESULT_OK after
 * a login.
 */
public class LoginActivity extends BaseActivity {

    private final MutableLiveData<Boolean> domainSwitchLiveData = new MutableLiveData<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initBaseView() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LoginForPhoneSmsFragment())
                    .commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The domain switch may have been turned on or off while this screen was away.
        domainSwitchLiveData.setValue(DomainManager.INSTANCE.getSwitch());
    }

    /** Changes of whether the domain may be switched (the fragments show or hide the entry). */
    public LiveData<Boolean> getDomainSwitchLiveData() {
        return domainSwitchLiveData;
    }
}
