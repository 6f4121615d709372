/*
 * Stand-in for DanmakuFlameMaster's draw handler (master.flame.danmaku.controller.DrawHandler).
 * Only its Callback interface is used; DanmakuView calls it from the main thread.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
