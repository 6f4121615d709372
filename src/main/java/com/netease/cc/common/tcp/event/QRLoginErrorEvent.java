package com.netease.cc.common.tcp.event;

/**
 * 扫码登录出错
 */
public class QRLoginErrorEvent {
}
