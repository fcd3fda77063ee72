/*
 * Opens the commission screen from an activity, handing it the market as the "key_market" string
 * extra of the intent.
 */
package commission;

import android.app.Activity;
import android.content.Intent;

/** Opens the commission screen of a market. */
public final class CommissionLauncher {

    private CommissionLauncher() {
    }

    public static void start(Activity activity, String market) {
        activity.startActivity(new Intent(activity, CommissionActivity.class).putExtra("key_market", market));
    }
}
