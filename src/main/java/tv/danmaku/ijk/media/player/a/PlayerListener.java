/*
 * Callback interface through which player code reports events and captured frame pixels.
 */
package tv.danmaku.ijk.media.player.a;

public interface PlayerListener {
    void sendPlayerEvent(int type, int status, Object data);
    void onCaptureFrame(int width, int height, int[] data);
}
