/*
 * Shows one category, passed in through the intent under "category_model". It sets the category's
 * name as the title and, on first creation only, adds a SingleCategoryFragment built from its
 * gametype. A missing category leaves the title unset and adds no fragment.
 */
package com.netease.cclivetv.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.fragment.SingleCategoryFragment;
import com.netease.cclivetv.activity.category.model.CategoryModel;

/**
 * 单个分类页面
 */
public class SingleCategoryActivity extends BaseRxFragmentActivity {

    @BindView(R.id.container_single_category_fragment)
    FrameLayout mLayoutContainer;

    @BindView(R.id.tv_category_name)
    TextView mTvCategoryName;

    private CategoryModel category;

    private void bindCategory(Bundle savedInstanceState) {
        if (category != null) {
            mTvCategoryName.setText(category.gameName);
            // After recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a duplicate.
            if (savedInstanceState == null) {
                addCategoryFragment();
            }
        }
    }

    private void readCategoryFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            category = (CategoryModel) intent.getSerializableExtra("category_model");
        }
    }

    private void addCategoryFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container_single_category_fragment, SingleCategoryFragment.newInstance(String.valueOf(category.gametype), 1));
        transaction.commitAllowingStateLoss();

        // Focus moves to the container so the fragment's content can take it.
        mLayoutContainer.requestFocus();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_category);
        unbinder = ButterKnife.bind(this);
        // The category must be read before bindCategory, which skips everything when it is null.
        readCategoryFromIntent();
        bindCategory(savedInstanceState);
    }
}
