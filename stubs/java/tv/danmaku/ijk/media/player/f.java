/*
 * Stand-in for the player SDK's log event, which d.DeviceUtils hands to the SDK logger (m).
 */
package tv.danmaku.ijk.media.player;

public class f {
}
