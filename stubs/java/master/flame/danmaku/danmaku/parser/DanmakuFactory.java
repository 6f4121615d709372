/*
 * Stand-in for DanmakuFlameMaster's danmaku factory (master.flame.danmaku.danmaku.parser
 * .DanmakuFactory): a new item of the given type with the default on-screen time.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    public static final long REAL_DANMAKU_DURATION = 3800;

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.setDuration(new Duration(REAL_DANMAKU_DURATION));
        return danmaku;
    }
}
