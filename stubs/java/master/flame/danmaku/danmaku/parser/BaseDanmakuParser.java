/*
 * Stand-in for DanmakuFlameMaster's danmaku source parser (master.flame.danmaku.danmaku.parser
 * .BaseDanmakuParser): DanmakuView starts from the collection parse() returns.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    private IDanmakus danmakus;

    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();
}
