/*
 * Stand-in for DanmakuFlameMaster's danmaku collection
 * (master.flame.danmaku.danmaku.model.android.Danmakus): the items in the order they were added.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.Collection;
import java.util.LinkedList;

public class Danmakus implements IDanmakus {
    private final LinkedList<BaseDanmaku> items = new LinkedList<>();

    @Override
    public boolean addItem(BaseDanmaku item) {
        return items.add(item);
    }

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return items;
    }

    @Override
    public void clear() {
        items.clear();
    }
}
