/*
 * Represents one row of a category list as a tagged entry: the int type picks the row kind. Only
 * the live kind carries a LiveItemModel and only the title kind carries a title. Each static
 * factory sets exactly one type code and fills at most one of those fields.
 */
package com.netease.cclivetv.activity.category.model;

import com.netease.cclivetv.activity.main.model.LiveItemModel;

public class CategoryEntry {

  // 0: 直播, 1: 标题, 2: 间隔, 3: 加载中, 4: 更多
  public int type;

  public String title;

  public LiveItemModel liveItem;

  /**
   * Spacer, loading and more entries carry no payload, so their title and liveItem stay null.
   */
  public static CategoryEntry createSpacer() {
    CategoryEntry entry = new CategoryEntry();
    entry.type = 2;
    return entry;
  }

  public static CategoryEntry createLive(LiveItemModel liveItem) {
    CategoryEntry entry = new CategoryEntry();
    entry.type = 0;
    entry.liveItem = liveItem;
    return entry;
  }

  public static CategoryEntry createTitle(String title) {
    CategoryEntry entry = new CategoryEntry();
    entry.type = 1;
    entry.title = title;
    return entry;
  }

  public static CategoryEntry createLoading() {
    CategoryEntry entry = new CategoryEntry();
    entry.type = 3;
    return entry;
  }

  public static CategoryEntry createMore() {
    CategoryEntry entry = new CategoryEntry();
    entry.type = 4;
    return entry;
  }
}
