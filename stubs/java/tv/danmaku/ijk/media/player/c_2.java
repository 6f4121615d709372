/*
 * Stand-in for the player SDK's global switches, which the app sets before it creates a player:
 * a lets hardware decoding run from API 16 on (see d.DeviceUtils), b turns on the SDK's HD size
 * check.
 */
package tv.danmaku.ijk.media.player;

public class c_2 {
    public static boolean a;
    public static boolean b;
}
