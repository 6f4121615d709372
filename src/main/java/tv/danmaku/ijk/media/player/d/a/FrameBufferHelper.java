/*
 * Restores the default framebuffer by binding id 0 to GL_FRAMEBUFFER.
 */
package tv.danmaku.ijk.media.player.d.a;

import android.opengl.GLES20;

public class FrameBufferHelper {

    public static void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
