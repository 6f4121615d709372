/*
 * Login-state event posted on the default EventBus only through postLoginEvent, as the constructor
 * is private; the DEFAULT and -200 field defaults are always replaced by the constructor
 * arguments.
 */
package com.netease.cclivetv.controller.login.event;

import org.greenrobot.eventbus.EventBus;

public class LoginEvent {

    public static enum Type {
        DEFAULT, LOGIN_FAILURE, LOGIN_SUCCESS, LOGOUT
    }

    public Type type = Type.DEFAULT;
    public int code = -200;

    private LoginEvent(Type type, int code) {
        this.type = type;
        this.code = code;
    }

    public static void postLoginEvent(Type type, int code) {
        EventBus.getDefault().post(new LoginEvent(type, code));
    }

    /**
     * 登录失败且错误码为 -204595
     *
     * @return 是否为该登录失败
     */
    public boolean isLoginFailure() {
        return type == LoginEvent.Type.LOGIN_FAILURE && code == -204595;
    }

}
