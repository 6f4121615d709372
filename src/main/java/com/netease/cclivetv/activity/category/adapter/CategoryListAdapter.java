/*
 * Backs a RecyclerView of category cover images. setCategories copies the given models into the
 * adapter's own list and refreshes every row. Each new holder inflates item_category_list and
 * sizes its cover to the coverHeight set by setColumnLayout, so that call must come before holders
 * are created. On bind, the cover is loaded with a default placeholder, and a click passes the
 * bound CategoryModel to the listener.
 */
package com.netease.cclivetv.activity.category.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.image.ImageLoader;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.listener.CategorySelectListener;
import com.netease.cclivetv.activity.category.model.CategoryModel;
import com.netease.cclivetv.activity.main.holder.BaseFocusViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter {

    private CategorySelectListener categoryListener;

    private int spanCount;
    private int coverHeight;

    class CategoryListViewHolder extends BaseFocusViewHolder {
        @BindView(R.id.iv_category_cover)
        ImageView mIvCover;

        public CategoryListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams lp = mIvCover.getLayoutParams();
            // coverHeight is read only when the holder is built. Holders created before
            // setColumnLayout keep the height in effect then, which is 0 by default, and are not
            // resized later.
            lp.height = coverHeight;
            mIvCover.setLayoutParams(lp);
        }
    }

    public CategoryListViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        return new CategoryListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_list, parent, false));
    }

    public void setColumnLayout(int spanCount, int coverHeight) {
        this.spanCount = spanCount;
        this.coverHeight = coverHeight;
    }

    public void setCategoryListener(CategorySelectListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    public void bindCategory(final CategoryListViewHolder holder, int position) {
        // position indexes the adapter's private copy, so it always stays within getItemCount.
        final CategoryModel model = categories.get(position);

        ImageLoader.displayWithPlaceholder(AppContext.getInstance(),
                model.cover,
                R.drawable.live_img_game_default_res,
                holder.mIvCover);

        // A fresh listener is set on every bind because holders are recycled. Each click reports
        // the model the holder was last bound to. The listener null check runs at click time, so
        // setCategoryListener may be called after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener != null) {
                    categoryListener.onCategoryClick(model);
                }
            }
        });
    }

    private List<CategoryModel> categories = new ArrayList<>();

    public void setCategories(List<CategoryModel> categories) {
        // The list is copied rather than kept, so later edits to the caller's list have no effect
        // until the next call. Passing null simply empties the grid.
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }
}
