/*
 * Builds five pages, the four recommendation feeds keyed by TAB_IDS and a final flash page, behind
 * a hand-built tab row. Tab taps and swipes both go through the pager, whose page-change listener
 * calls markTab to keep the row's highlight in step. currentPage finds the live child fragment for
 * the current position; onTabClick uses it to refresh and onHiddenChanged to scroll. The pages
 * array must be filled before the adapter is set, because getItem reads it.
 */
package com.fentalor.stock.module.information.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.NewsReporter;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;

import tab.ScrollableTab;

/**
 * The home screen's news tab: the recommendation feeds (one RecommendNewsFlash per tab id; 1004
 * is the IPO tab) and the 7x24 news flash (WeekNewsFragment), paged under a tab row. Only the
 * page shown is resumed, so each page loads when first seen. Tapping the current tab refreshes
 * it from the top; coming back to the news tab brings the feed shown back to the top.
 */
public class NewsContainerFragment extends BaseFragment {

    static final int[] TAB_IDS = {1001, 1002, 1003, 1004};
    private static final int[] TAB_TITLES = {R.string.news_tab_featured, R.string.news_tab_hk,
            R.string.news_tab_us, R.string.news_tab_ipo};

    private ViewPager pager;
    private LinearLayout tabRow;
    private Fragment[] pages;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_container;
    }

    @Override
    protected void initBaseView(View view) {
        // Registers a NewsReporter only when none is stored yet, so re-creating this fragment
        // reuses the existing one.
        if (SingleManager.getSingle(NewsReporter.class) == null) {
            SingleManager.putSingle(new NewsReporter());
        }
        // One slot per recommendation tab plus one for the flash page, which sits at index
        // TAB_IDS.length (4).
        pages = new Fragment[TAB_IDS.length + 1];
        String[] titles = new String[pages.length];
        for (int i = 0; i < TAB_IDS.length; i++) {
            pages[i] = RecommendNewsFlash.newInstance(TAB_IDS[i]);
            titles[i] = getString(TAB_TITLES[i]);
        }
        pages[TAB_IDS.length] = new WeekNewsFragment();
        titles[TAB_IDS.length] = getString(R.string.news_tab_flash);

        pager = view.findViewById(R.id.vp_news);
        tabRow = view.findViewById(R.id.ll_news_tabs);
        // A limit equal to the page count keeps all five pages alive off screen; the
        // resume-only-current behaviour below still resumes just the visible one.
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        for (int i = 0; i < titles.length; i++) {
            TextView tab = (TextView) LayoutInflater.from(view.getContext()).inflate(R.layout.item_news_tab, tabRow, false);
            tab.setText(titles[i]);
            // Copied into an effectively final local so that each lambda captures its own tab's
            // index and not the changing loop variable.
            int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            tabRow.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // The pager does not report its initial page through onPageSelected, so the first tab is
        // marked here by hand.
        markTab(0);
    }

    private void onTabClick(int position) {
        // Tapping another tab only switches pages, without animation. A refresh happens only when
        // the tab already shown is tapped again.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, false);
            return;
        }
        Fragment page = currentPage();
        // ScrollableTab is tested first, so a page implementing both interfaces gets
        // autoRefreshWithScroll and not refreshData.
        if (page instanceof ScrollableTab) {
            ((ScrollableTab) page).autoRefreshWithScroll();
        } else if (page instanceof Refreshable) {
            ((Refreshable) page).refreshData();
        }
    }

    private void markTab(int position) {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(ResourceUtils.getColor(i == position ? R.color.colorPrimary : R.color.dark_default_text_color));
        }
    }

    /** The page shown (the pager's own instance, also after a re-creation). */
    public Fragment currentPage() {
        int position = pager.getCurrentItem();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // After the system re-creates the fragment, pages holds fresh instances that the pager
            // never attached, while the child manager holds the restored ones. A child matches on
            // class and, for a feed page, on its key_tab_id argument; the flash page at index 4
            // matches on class alone. For example, position 2 looks for a RecommendNewsFlash whose
            // key_tab_id is 1003.
            if (child.getClass() == pages[position].getClass() && (position == TAB_IDS.length
                    || (child.getArguments() != null && child.getArguments().getInt("key_tab_id") == TAB_IDS[position]))) {
                return child;
            }
        }
        // Falls back to the array's instance when no attached child matches, for example before
        // the pager has added that page.
        return pages[position];
    }

    public ViewPager getPager() {
        return pager;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // pager stays null until initBaseView runs, so a visibility change that arrives earlier is
        // ignored.
        if (!hidden && pager != null) {
            Fragment page = currentPage();
            if (page instanceof ScrollableTab) {
                ((ScrollableTab) page).scrollToTop();
            }
        }
    }
}
