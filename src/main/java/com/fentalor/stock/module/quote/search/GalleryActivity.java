/*
 * Previews the images passed under "images" in a pager. The complete button reports RESULT_OK with
 * no data and closes. AlbumActivity treats that as confirmation and returns its own selection.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.GalleryAdapter;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.MyViewPager;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
    private MyViewPager viewPager;
    private ArrayList images;

    private TitleBar titleBar;
    private TextView completeView;

    /**
     * Stores the list under "images", the key initBaseView reads back as a parcelable list.
     */
    public static Intent createIntent(Context context, ArrayList list) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("images", list);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        images = getIntent().getParcelableArrayListExtra("images");
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResourceUtils.getString(R.string.common_preview));
        completeView = findViewById(R.id.tv_complete);
        completeView.setOnClickListener(view -> onCompleteClick(view));
        viewPager = findViewById(R.id.v_viewpager);
        viewPager.setAdapter(new GalleryAdapter(images, this));
    }

    private void onCompleteClick(View view) {
        // No result intent is attached; the caller keeps the selection itself.
        setResult(RESULT_OK);
        finish();
    }
}
