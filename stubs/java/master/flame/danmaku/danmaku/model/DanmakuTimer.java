/*
 * Stand-in for DanmakuFlameMaster's timer (master.flame.danmaku.danmaku.model.DanmakuTimer): the
 * current time of the danmaku clock in milliseconds.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
