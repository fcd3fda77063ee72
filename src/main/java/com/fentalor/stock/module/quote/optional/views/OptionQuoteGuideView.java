/*
 * refresh rebuilds the flipper's lines from the current user's quote permissions for the given
 * group. It shows the view only when at least one line exists; until the first refresh the view
 * stays GONE. Each line is a padded TextView, and a tap on it goes through openQuotes to login or
 * to that market's quotes page. Flipping every 3000 ms starts only when there are two or more
 * lines, and resetFlip stops it and returns to the first line.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide above a watch-list group (all 0, HK 1, US 2, US options 6): one flipping line for
 * each of the group's markets where the user's quotes are delayed (permission level 0); hidden
 * when there is none.
 */
public class OptionQuoteGuideView extends FrameLayout {

    private final ViewFlipper marquee;

    public OptionQuoteGuideView(Context context) {
        this(context, null);
    }

    public OptionQuoteGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marquee = new ViewFlipper(context);
        // Milliseconds between lines when more than one is shown.
        marquee.setFlipInterval(3000);
        addView(marquee, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public ViewFlipper getMarquee() {
        return marquee;
    }

    /** Stops flipping and goes back to the first line. */
    public void resetFlip() {
        marquee.stopFlipping();
        marquee.setDisplayedChild(0);
    }

    public void refresh(int groupId) {
        UserInfo user = SingleManager.getUserInfo();
        List<Integer> lines = new ArrayList<>();
        // Each market is checked on its own, so group 0 can yield up to three lines. A user
        // delayed in both HK and US gets both lines, in that order.
        if ((groupId == 0 || groupId == 1) && user.getQuotePermission("hk") == 0) {
            lines.add(R.string.opt_guide_hk_delay);
        }
        if ((groupId == 0 || groupId == 2) && user.getQuotePermission("us") == 0) {
            lines.add(R.string.opt_guide_us_delay);
        }
        if ((groupId == 0 || groupId == 6) && user.getQuotePermission("usoption") == 0) {
            lines.add(R.string.opt_guide_usoption_delay);
        }
        // Old lines are dropped first so that repeated refreshes don't stack duplicates.
        marquee.removeAllViews();
        for (int line : lines) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER_VERTICAL);
            // 8 dp converted to pixels: at density 3 this is 24, giving 48 px on the sides and 24
            // px on top and bottom.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            text.setPadding(pad * 2, pad, pad * 2, pad);
            text.setText(ResourceUtils.getString(line));
            text.setTextColor(ResourceUtils.getColor(R.color.opt_guide_text));
            // The market is recovered from the string resource, so any line other than the HK and
            // US ones maps to usoption.
            String market = line == R.string.opt_guide_hk_delay ? "hk" : line == R.string.opt_guide_us_delay ? "us" : "usoption";
            text.setOnClickListener(v -> openQuotes(market));
            marquee.addView(text);
        }
        setBackgroundColor(ResourceUtils.getColor(R.color.opt_guide_bg));
        setVisibility(lines.isEmpty() ? GONE : VISIBLE);
        // A single line has nothing to flip to.
        if (lines.size() > 1) {
            marquee.startFlipping();
        }
    }

    /** As the stock page's delay notice: a guest logs in first, a user gets the market's quotes page. */
    private void openQuotes(String market) {
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(getContext());
        } else {
            YXUtils.openMarketingQuotes((Activity) getContext(), market);
        }
    }
}
