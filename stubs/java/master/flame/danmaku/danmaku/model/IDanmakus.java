/*
 * Stand-in for DanmakuFlameMaster's danmaku collection interface
 * (master.flame.danmaku.danmaku.model.IDanmakus).
 */
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    Collection<BaseDanmaku> getCollection();

    void clear();
}
