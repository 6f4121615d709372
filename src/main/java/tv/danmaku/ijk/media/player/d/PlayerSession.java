/*
 * Holds a b_2 player and a queue size; the constructor argument always replaces the field default
 * of 2.
 */
package tv.danmaku.ijk.media.player.d;

import tv.danmaku.ijk.media.player.b_2;

public class PlayerSession {

    private b_2 player = null;
    private int queueSize = 2;

    public PlayerSession(b_2 player, int queueSize) {
        this.player = player;
        this.queueSize = queueSize;
    }

    public b_2 getPlayer() {
        return player;
    }

    public int getQueueSize() {
        return queueSize;
    }
}
