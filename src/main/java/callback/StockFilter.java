package callback;

import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.api.user.response.LoginResponse;

/**
 * Listener of the stored-accounts list: an account (and one of its clients, or null) was picked.
 */
public interface StockFilter {

    void onAccountSelected(UserInfo user, LoginResponse.Client client, Boolean isCurrent);
}
