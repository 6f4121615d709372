/*
 * Stand-in for DanmakuFlameMaster's danmaku item (master.flame.danmaku.danmaku.model.BaseDanmaku):
 * the text, its look, the time it appears and how long it stays. DanmakuView fills paintWidth and
 * paintHeight when it measures the item.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    private long time;

    public CharSequence text;
    public Object tag;
    public int textColor;
    public float textSize = -1;
    public int padding = 0;
    public float paintWidth = -1;
    public float paintHeight = -1;
    public Duration duration;
    public boolean isLive;
    public int userId = 0;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}
