/*
 * Wraps one GLES20 framebuffer object whose colour attachment is a 2D texture. createWithFormat
 * first releases the previous objects and then creates new ones. release deletes only ids above
 * zero and resets them to -1, so a second release deletes nothing. bind makes the framebuffer the
 * render target with a viewport of the stored size, and FrameCapture pairs it with
 * FrameBufferHelper.unbind to return to the default framebuffer.
 */
package tv.danmaku.ijk.media.player.d.a;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class FrameBuffer {
    private int depthRenderbufferId = -1;
    private int renderbufferId = -1;
    private int framebufferId = -1;
    private int textureId = -1;
    private int height = 0;
    private int width = 0;

    /**
     * RGBA form; returns 0 on success and -1 when the framebuffer is incomplete.
     */
    public int create(int width, int height) {
        return createWithFormat(width, height, GLES20.GL_RGBA);
    }

    /**
     * Expects the GL context to be current. Example: a size of 0x0 on a 1080x1920 draw surface
     * gives a 1080x1920 texture. On success the new framebuffer and texture stay bound; on failure
     * everything is released and -1 is returned.
     */
    public int createWithFormat(int width, int height, int format) {
        // Deleting first stops a resize from leaking the previous texture and framebuffer.
        release();
        int[] value = new int[1];
        // no size given: use the size of the current EGL draw surface
        if (width <= 0 || height <= 0) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            EGLSurface surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
            egl.eglQuerySurface(display, surface, EGL10.EGL_WIDTH, value);
            width = value[0];
            egl.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, value);
            height = value[0];
        }
        // Stored for bind, which sets the viewport from them.
        this.width = width;
        this.height = height;
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGenTextures(1, buffer);
        this.textureId = buffer.array()[0];
        buffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, buffer);
        this.framebufferId = buffer.array()[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        // Allocates storage only, with null data. format is the internal format, while the data
        // format stays GL_RGBA.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering without mipmaps and clamp-to-edge wrapping are what GLES 2.0 needs for
        // a non-power-of-two texture, such as 640x360, to be usable.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0);
        // Any status other than GL_FRAMEBUFFER_COMPLETE is logged with its value and treated as a
        // failure.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return 0;
        }
        Log.e("Doodle", "Init FrameBuffer Error " + status);
        release();
        return -1;
    }

    public void release() {
        IntBuffer buffer;
        // GL names start at 1, so an id of 0 or -1 means there is nothing to delete.
        if (this.framebufferId > 0) {
            buffer = IntBuffer.allocate(1);
            buffer.put(this.framebufferId);
            buffer.position(0);
            GLES20.glDeleteFramebuffers(1, buffer);
        }
        if (this.renderbufferId > 0) {
            buffer = IntBuffer.allocate(1);
            buffer.put(this.renderbufferId);
            buffer.position(0);
            GLES20.glDeleteRenderbuffers(1, buffer);
        }
        if (this.depthRenderbufferId > 0) {
            buffer = IntBuffer.allocate(1);
            buffer.put(this.depthRenderbufferId);
            buffer.position(0);
            GLES20.glDeleteRenderbuffers(1, buffer);
        }
        if (this.textureId > 0) {
            buffer = IntBuffer.allocate(1);
            buffer.put(this.textureId);
            buffer.position(0);
            GLES20.glDeleteTextures(1, buffer);
        }
        this.framebufferId = -1;
        this.renderbufferId = -1;
        this.depthRenderbufferId = -1;
        this.textureId = -1;
    }

    /**
     * Must follow a successful create; the viewport uses the size chosen there. Always returns 0.
     */
    public int bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
        GLES20.glViewport(0, 0, this.width, this.height);
        return 0;
    }
}
