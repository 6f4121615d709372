package com.netease.cclivetv.activity.category.listener;

/**
 * 分类标签切换接口
 */

public interface TabSelectListener {

    /**
     *  标签切换
     * @param tabIndex 标签位置
     */
    void onTabSelected(int tabIndex);

}
