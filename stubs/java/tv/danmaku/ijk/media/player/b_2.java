/*
 * Stand-in for the player SDK's native player, which d.PlayerSession holds.
 */
package tv.danmaku.ijk.media.player;

public class b_2 {
}
