package com.netease.cclivetv.controller.login.event;

import java.io.Serializable;

/**
 * 登陆提示事件
 */
public class LoginPromptEvent implements Serializable {

}
