/*
 * Mutable holder for one frame's data handle, format, width, height, pitch and bits, all starting
 * at zero.
 */
package com.netease.cc.facedetect;

public class DisplayFrame {
    public long data = 0;

    public int format = 0;

    public int width = 0;

    public int height = 0;

    public int pitch = 0;

    public int bits = 0;
}
