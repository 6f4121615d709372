/*
 * Stand-in for the player SDK's logger that d.DeviceUtils writes to once one is set.
 */
package tv.danmaku.ijk.media.player;

public interface m {
    void a(String tag, String message);

    void a(String tag, f event);
}
