/*
 * Realm model with a title, summary, link and updatedAt value, readable through the proxy
 * interface's realmGet$ accessors. The constructor fills title from IdGenerator.generate(), so
 * each new instance starts with a generated title. Only title has a setter.
 */
package com.netease.cc.database.model;

import com.netease.cc.database.util.IdGenerator;

import io.realm.RealmObject;
import io.realm.com_netease_cc_database_model_CommonRecordRealmProxyInterface;

public class CommonRecord extends RealmObject implements com_netease_cc_database_model_CommonRecordRealmProxyInterface {

    private String title;
    private String summary;
    private String link;
    private long updatedAt;

    public CommonRecord() {
        setTitle(IdGenerator.generate());
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }
}
