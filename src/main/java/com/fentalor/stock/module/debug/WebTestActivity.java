/*
 * Keeps a developer-edited list of H5 test pages, stored as a JSON array in a text file under
 * Global.APP_DIR and shown in a RecyclerView. onCreate reads the file into pages before building
 * the list. Tapping an entry opens it in DebugWebViewActivity, long-pressing offers edit or
 * delete, and the title-bar add button opens WebTestEditActivity with no extras. Every add, edit
 * or delete changes pages in place, refreshes the adapter and rewrites the whole file through
 * savePages.
 */
package com.fentalor.stock.module.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Description: H5 页面测试模块
 */
public class WebTestActivity extends BaseActivity {

    /**
     * Resolved once, when the class loads, from the value of Global.APP_DIR at that moment.
     */
    private static final String pagesFilePath = Global.APP_DIR + "h5_test_pages.txt";

    private RecyclerView recyclerView;

    private SlimAdapter adapter;

    /**
     * Edits and deletes change this list and then call notifyDataSetChanged, which relies on the
     * adapter holding this same instance; loadPages therefore clears and refills the list rather
     * than replacing it.
     */
    private List pages = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_test);

        loadPages();

        setupViews();
    }

    private void setupViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getRightView().setVisibility(View.VISIBLE);
        titleBar.getRightView().setText("添加");
        titleBar.getRightView().setTextColor(getResources().getColor(R.color.dark_default_text_color));
        titleBar.getRightView().setPadding(UIUtil.dip2px(13.0F), 0, UIUtil.dip2px(13.0F), 0);
        // Add opens the editor with no existing page, so onEditResult appends a new entry.
        titleBar.getRightView().setOnClickListener((v) -> onAddClick(v));

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new CommonItemDivider(this, LinearLayoutManager.VERTICAL,
                UIUtil.dip2px(5.0F), getResources().getColor(R.color.dividerColor)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Registers one item layout for TestPage rows, and bindItem fills each row.
        adapter = SlimAdapter.create()
                .register(R.layout.h5_test_page_item, TestPage.class, (data, injector) -> {
                    bindItem(data, injector);
                })
                .attachTo(recyclerView);
        adapter.updateData(pages);
    }

    private void loadPages() {
        try {
            Global.init(getApplicationContext());
            // A null parse result leaves the list empty; any exception is logged instead of
            // stopping onCreate.
            String json = FileUtils.readStringFromFile(pagesFilePath);
            // The TypeToken keeps the element type, so entries come back as TestPage objects
            // rather than generic maps.
            List pages = SingleManager.getGson().fromJson(json, new TypeToken<List<TestPage>>(){}.getType());
            this.pages.clear();
            if (pages != null) {
                this.pages.addAll(pages);
            }
            adapter.updateData(this.pages);
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void onAddClick(View v) {
        openEditor(null);
    }

    private void openEditor(TestPage oldPage) {
        Intent intent = new Intent(this, WebTestEditActivity.class);
        // When editing, the current fields are passed so the editor starts prefilled; when adding,
        // no extras are sent.
        if (oldPage != null) {
            intent.putExtra("key_id", oldPage.id);
            intent.putExtra("key_name", oldPage.name);
            intent.putExtra("key_url", oldPage.url);
            intent.putExtra("key_close_btn_visible", oldPage.closeBtnVisible);
            intent.putExtra("key_titlebar_visible", oldPage.titleBarVisible);
        }
        // The result callback receives the activity as its first argument, cast here, while
        // oldPage is captured from this call.
        startActivityForResult(intent, (oldPage1, requestCode, resultCode, data) -> onEditResult(oldPage, (WebTestActivity) oldPage1, requestCode, resultCode, data));
    }

    /**
     * Does nothing unless the editor returned RESULT_OK with data. An edit overwrites the captured
     * page object in place, so it keeps its list position; an add appends a new TestPage. Missing
     * visibility extras default to true. The list is then redrawn and saved.
     */
    private static void onEditResult(TestPage oldPage, WebTestActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra("key_id");
            String name = data.getStringExtra("key_name");
            String url = data.getStringExtra("key_url");
            boolean closeBtnVisible = data.getBooleanExtra("key_close_btn_visible", true);
            boolean titleBarVisible = data.getBooleanExtra("key_titlebar_visible", true);
            TestPage page;
            if (oldPage != null) {
                page = oldPage;
            } else {
                page = new TestPage();
                activity.pages.add(page);
            }
            page.id = id;
            page.name = name;
            page.url = url;
            page.closeBtnVisible = closeBtnVisible;
            page.titleBarVisible = titleBarVisible;
            activity.adapter.notifyDataSetChanged();
            activity.savePages();
        }
    }

    private void bindItem(TestPage data, IViewInjector injector) {
        injector.text(R.id.id_tv, data.id)
                .text(R.id.name_tv, data.name)
                .text(R.id.url_tv, data.url)
                .text(R.id.show_close_btn_desc_tv, data.closeBtnVisible ? "显示关闭按钮" : "隐藏关闭按钮")
                .text(R.id.show_titlebar_desc_tv, data.titleBarVisible ? "显示TitleBar" : "隐藏TitleBar");
        // A tap opens the page; a long press shows the edit/delete menu.
        injector.itemView().setOnClickListener((itemView) -> openPage(data, itemView));
        injector.itemView().setOnLongClickListener((itemView) -> onItemLongClick(data, itemView));
    }

    private void openPage(TestPage data, View itemView) {
        DebugWebViewActivity.start(this, data.name, data.url, data.titleBarVisible, data.closeBtnVisible);
    }

    private boolean onItemLongClick(TestPage data, View itemView) {
        Tip.showListDialog(this, data.name, (dialog, itemView1, which, text) -> onItemDialogClick(data, dialog, itemView1, which, text),
                "编辑", "删除");
        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
    }

    private void onItemDialogClick(TestPage data, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // which follows the order of the menu items passed in onItemLongClick: 0 is edit and 1 is
        // delete.
        switch (which) {
            case 0:
                openEditor(data);
                break;
            case 1:
                // Removes this exact object; TestPage does not override equals, so identity
                // decides which entry goes.
                pages.remove(data);
                adapter.notifyDataSetChanged();
                savePages();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the whole list each time. A false return from writeStringToFile becomes an
     * IOException, so it goes to the same catch that logs the error and shows the save-failed
     * toast.
     */
    private void savePages() {
        try {
            Global.init(getApplicationContext());
            if (!FileUtils.writeStringToFile(SingleManager.getGson().toJson(pages, new TypeToken<List<TestPage>>(){}.getType()), pagesFilePath)) {
                throw new IOException(pagesFilePath);
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The fields map to the JSON keys "time", "name", "url", "titleBarVisible" and "showCloseBtn",
     * so the stored file uses "time" for the id and "showCloseBtn" for close-button visibility.
     * Both visibility flags start true on a new page.
     */
    public static class TestPage {
        @SerializedName("time")
        String id;
        @SerializedName("name")
        String name;
        @SerializedName("url")
        String url;
        @SerializedName("titleBarVisible")
        boolean titleBarVisible = true;
        @SerializedName("showCloseBtn")
        boolean closeBtnVisible = true;
    }
}
