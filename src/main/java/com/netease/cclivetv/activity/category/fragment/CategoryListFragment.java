/*
 * Shows a grid of categories that the caller passes in as fragment arguments. Opening a category
 * starts SingleCategoryActivity with that category as an extra. newInstance stores the list as a
 * Serializable under "category_list". onViewCreated then binds the views, builds the adapter in
 * setupList, and only after that hands the stored list to the adapter in loadCategoryList. That
 * order matters, because loadCategoryList drops the list while the adapter is still null.
 */
package com.netease.cclivetv.activity.category.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.rx.BaseRxFragment;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.SingleCategoryActivity;
import com.netease.cclivetv.activity.category.listener.CategorySelectListener;
import com.netease.cclivetv.activity.category.adapter.CategoryListAdapter;
import com.netease.cclivetv.activity.category.model.CategoryModel;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.io.Serializable;
import java.util.List;

public class CategoryListFragment extends BaseRxFragment {
    /**
     * The pixel sizes are computed once, when the class loads, from the application context's
     * density, so 25dp at density 2 becomes 50 px.
     */
    private static final int horizontalSpacing = DensityUtil.dpToPx(AppContext.getInstance(), 25);
    private static final int verticalSpacing = DensityUtil.dpToPx(AppContext.getInstance(), 25);

    private static final int sideMarginStart = DensityUtil.dpToPx(AppContext.getInstance(), 35);

    private static final int sideMarginEnd = DensityUtil.dpToPx(AppContext.getInstance(), 45);

    @BindView(R.id.list_category)
    TvRecyclerView mListCategory;

    private CategoryListAdapter adapter;

    public static CategoryListFragment newInstance(List<CategoryModel> categories) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        // The cast fails with a ClassCastException unless the list's runtime class implements
        // Serializable, as ArrayList does.
        args.putSerializable("category_list", (Serializable) categories);
        fragment.setArguments(args);

        return fragment;
    }

    private void loadCategoryList(Bundle args) {
        if (args != null) {
            // The key must match the one written in newInstance, and the cast to the element type
            // is unchecked.
            List<CategoryModel> models = (List<CategoryModel>) args.get("category_list");

            // If the adapter has not been created yet, the list is ignored and nothing is shown.
            if (adapter != null) {
                adapter.setCategories(models);
            }
        }
    }

    private void setupList() {
        // Four columns share the width left after the title bar, the side margins and three gaps
        // of 25dp. For example, a 1920 px screen with a 200 px title bar at density 1 gives
        // (1920-200-35-45-75)/4 = 391 px per column, after integer division.
        int columnWidth = (DeviceUtils.getScreenWidth(AppContext.getInstance())
                - AppResHelper.getDimensionPixelOffset2(R.dimen.width_all_category_left_title_bar)
                - sideMarginStart
                - sideMarginEnd
                - 3 * verticalSpacing) / 4;

        adapter = new CategoryListAdapter();
        // The height keeps a 16:9 ratio, so 391 / 1.7777778 = 219.9 becomes 219 px.
        adapter.setColumnLayout(columnWidth, (int) (columnWidth / 1.7777778f));
        adapter.setCategoryListener(new CategorySelectListener() {
            @Override
            public void onCategoryClick(CategoryModel model) {
                if (model != null) {
                    Intent intent = new Intent(getActivity(), SingleCategoryActivity.class);
                    intent.putExtra("category_model", model);
                    startActivity(intent);
                }
            }
        });

        mListCategory.setSpacing(horizontalSpacing, verticalSpacing);
        mListCategory.setAdapter(adapter);
        mListCategory.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                // Returning true consumes a down key at the bottom border, so focus stays in the
                // grid instead of leaving it downward.
                if (direction == View.FOCUS_DOWN) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must happen before setupList, because setupList uses mListCategory, which the
        // binding fills in.
        unbinder = ButterKnife.bind(this, view);

        setupList();

        loadCategoryList(getArguments());
    }
}
