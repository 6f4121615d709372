/*
 * Callback that delivers the CategoryModel of a clicked category.
 */
package com.netease.cclivetv.activity.category.listener;

import com.netease.cclivetv.activity.category.model.CategoryModel;

/**
 * 分类点击接口
 */


public interface CategorySelectListener {

    void onCategoryClick(CategoryModel category);

}
