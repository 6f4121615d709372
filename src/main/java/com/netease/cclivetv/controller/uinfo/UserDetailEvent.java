/*
 * Wraps the UserDetailInfo that UserInfoManager posts after accepting a profile reply.
 */
package com.netease.cclivetv.controller.uinfo;

/**
 * 用户详情有更新的事件，在获取到用户详情数据后发出
 */
public class UserDetailEvent {

    public UserDetailInfo detail;

    UserDetailEvent(UserDetailInfo detail) {
        this.detail = detail;
    }

}
