package com.netease.cc.database.model;

import com.netease.cc.database.util.IdGenerator;

import io.realm.RealmObject;
import io.realm.ad;

public class AccountRecord extends RealmObject implements ad {

    private String uid;

    private String nickname;

    private String avatar;

    private long lastLogin;

    /**
     * Every new AccountRecord starts with a generated uid; setUid replaces it.
     */
    public AccountRecord() {
        setUid(IdGenerator.generate());
    }

    /**
     * The update methods only delegate to the matching setters.
     */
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
    public String f_() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String c() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String d() {
        return avatar;
    }

    public String getAvatar() {
        // Reads avatar through d().
        return d();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public long e() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }
}
