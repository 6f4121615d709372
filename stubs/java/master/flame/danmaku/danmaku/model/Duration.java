/*
 * Stand-in for DanmakuFlameMaster's danmaku duration (master.flame.danmaku.danmaku.model.Duration):
 * how long a danmaku stays on screen, in milliseconds.
 */
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;

    public Duration(long initValue) {
        this.value = initValue;
    }
}
