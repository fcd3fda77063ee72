/*
 * Loads the banners for one position from ConfigLoader and shows them in a ViewPager whose adapter
 * reads the shared banners list by index. The pager's height follows the view's width through a
 * layout listener. A single Runnable turns the page and reposts itself while there are two or more
 * banners; onDestroyView cancels it.
 */
package com.fentalor.stock.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.config.api.ConfigLoader;
import com.fentalor.stock.utils.YXUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.basic.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * The marketing banners of one place in the app (position), from the server: pages at the given
 * width:height ratio that turn every interval ms; a tap opens the banner's target. Hidden while
 * there is none.
 */
public class BannersFragment extends BaseFragment {

    /**
     * Holds the JSON objects of the latest server answer; the adapter's count and pages come
     * straight from it.
     */
    private final List<JsonObject> banners = new ArrayList<>();
    private ViewPager pager;
    /**
     * One fixed Runnable, so removeCallbacks can find and cancel the pending turn before a new one
     * is posted.
     */
    private final Runnable turn = this::turnPage;

    /**
     * The arguments are read back later: position by the request, ratio by the layout listener,
     * interval by scheduleTurn.
     */
    public static BannersFragment newInstance(int position, String ratio, long interval) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("ratio", ratio);
        args.putLong("interval", interval);
        BannersFragment fragment = new BannersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_banners;
    }

    @Override
    protected void initBaseView(View view) {
        pager = view.findViewById(R.id.banner_pager);
        // Stays hidden until a non-empty answer arrives.
        view.setVisibility(View.GONE);
        // "w:h" splits into width then height; "5:1" is the default.
        String[] ratio = requireArguments().getString("ratio", "5:1").split(":");
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // For example, a view 1000 px wide at "5:1" gives round(1000 * 1 / 5) = 200 px.
            int height = Math.round((r - l) * Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]));
            // The comparison stops the listener from asking for layout again once the height is
            // right.
            if (pager.getLayoutParams().height != height) {
                pager.getLayoutParams().height = height;
                // Posted, so the new height is laid out after the current layout pass ends.
                pager.post(pager::requestLayout);
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View page, @NonNull Object object) {
                return page == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                JsonObject banner = banners.get(index);
                TextView page = (TextView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_banner, container, false);
                // Each banner needs title, jumpType and jumpUrl keys.
                page.setText(banner.get("title").getAsString());
                page.setOnClickListener(v -> YXUtils.openAdBanner(mActivity,
                        banner.get("jumpType").getAsInt(), banner.get("jumpUrl").getAsString()));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        new ConfigLoader().requestBanners(requireArguments().getInt("position"))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(response -> {
                    // A failed answer, missing data or no "list" key all give an empty list, which
                    // hides the view.
                    JsonArray list = response.isSuccess() && response.getData() != null
                            && response.getData().has("list") ? response.getData().getAsJsonArray("list") : new JsonArray();
                    banners.clear();
                    for (JsonElement element : list) {
                        banners.add(element.getAsJsonObject());
                    }
                    pager.getAdapter().notifyDataSetChanged();
                    view.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
                    // Restarts the timer so the new set of banners begins a full interval.
                    scheduleTurn();
                }, error -> view.setVisibility(View.GONE));
    }

    public int getBannerCount() {
        return banners.size();
    }

    private void scheduleTurn() {
        pager.removeCallbacks(turn);
        // With one banner or none, the pending turn is only cancelled.
        if (banners.size() > 1) {
            pager.postDelayed(turn, requireArguments().getLong("interval"));
        }
    }

    private void turnPage() {
        if (!banners.isEmpty()) {
            // Wraps round: with 3 banners, index 2 goes to (2 + 1) % 3 = 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
        }
        // Reposting here makes the turns repeat every interval ms.
        scheduleTurn();
    }

    @Override
    public void onDestroyView() {
        // Cancels the loop so no turn runs on a pager whose view is gone.
        pager.removeCallbacks(turn);
        super.onDestroyView();
    }
}
