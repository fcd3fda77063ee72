package commission;

import com.fentalor.stock.base.PlainScreenActivity;

/** The commission screen (plain: its name and the market it was given). */
public class CommissionActivity extends PlainScreenActivity {
}
