/*
 * Declares a single method through which an implementer reports an integer position.
 */
package com.netease.cclivetv.activity.main.adapter;

public interface PositionProvider {
    int getPosition();
}
