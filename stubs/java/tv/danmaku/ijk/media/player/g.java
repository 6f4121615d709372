/*
 * Stand-in for the player SDK's player interface, of which the app uses only the nested event
 * listener: the player reports each event as (what, arg1, arg2, extra) with ijkplayer's codes
 * (1 prepared, 2 playback complete, 3 buffering update, 100 error, 200 info with arg1 701/702 for
 * buffering start/end) and the SDK's own 403 (first video frame) and 20001 (quality list).
 */
package tv.danmaku.ijk.media.player;

public interface g {

    interface f {
        boolean a(int what, int arg1, int arg2, Object extra);
    }
}
