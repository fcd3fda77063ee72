package com.fentalor.stock.base;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;

import java.util.List;

/**
 * Base of the screens that show what their caller names: a title bar, a few labelled values and a
 * list under them. load() asks the server when the screen opens and again on a pull.
 */
public abstract class DetailScreenActivity extends BaseActivity {

    private TextView contentView;
    private RecyclerView listView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_screen;
    }

    @Override
    protected void initBaseView() {
        contentView = findViewById(R.id.tv_content);
        listView = findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> load());
        load();
    }

    protected abstract void load();

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TitleBar titleBar = findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /** Shows the values and the rows (none when null) and ends a pull. */
    public void show(CharSequence values, RecyclerView.Adapter<?> rows) {
        contentView.setText(values);
        listView.setAdapter(rows);
        refreshLayout.finishRefresh();
    }

    /** Rows of one line of text each. */
    protected static RecyclerView.Adapter<?> lines(List<String> lines) {
        return SlimAdapter.create()
                .register(R.layout.item_account_card_line, String.class, (line, injector) -> ((TextView) injector.itemView()).setText(line))
                .updateData(lines);
    }
}
