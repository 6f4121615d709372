/*
 * Read-only accessor pair for a media item's title and source string.
 */
package tv.danmaku.ijk.media.player.b;

public interface MediaInfoSource {
    String getTitle();
    String getSource();
}
