/*
 * Stand-in for DanmakuFlameMaster's timer (master.flame.danmaku.danmaku.model.DanmakuTimer), the
 * clock the view's callback is handed.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
