/*
 * Realm model for an account: uid, nickname, avatar and last login value. The constructor fills
 * uid from IdGenerator.generate(), so each new instance starts with a generated id. The update
 * methods forward to the setters, and reads go through the realmGet$ accessors of the proxy
 * interface.
 */
package com.netease.cc.database.model;

import com.netease.cc.database.util.IdGenerator;

import io.realm.RealmObject;
import io.realm.com_netease_cc_database_model_AccountRecordRealmProxyInterface;

public class AccountRecord extends RealmObject implements com_netease_cc_database_model_AccountRecordRealmProxyInterface {

    private String uid;

    private String nickname;

    private String avatar;

    private long lastLogin;

    public AccountRecord() {
        setUid(IdGenerator.generate());
    }

    public void updateLastLogin(long msec) {
        setLastLogin(msec);
    }

    public void updateNickname(String name) {
        setNickname(name);
    }

    public void updateAvatar(String avatar) {
        setAvatar(avatar);
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    /**
     * Going through the accessor lets a Realm proxy that overrides realmGet$avatar return the
     * stored value instead of this object's own field.
     */
    public String getAvatar() {
        // Reads avatar through realmGet$avatar().
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public long realmGet$lastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }
}
