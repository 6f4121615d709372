/*
 * Stand-in for DanmakuFlameMaster's danmaku factory (master.flame.danmaku.danmaku.parser
 * .DanmakuFactory): a new, empty item; the caller sets its text, look, time and duration.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        return new BaseDanmaku();
    }
}
