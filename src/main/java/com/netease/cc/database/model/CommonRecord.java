package com.netease.cc.database.model;

import com.netease.cc.database.util.IdGenerator;

import io.realm.RealmObject;
import io.realm.af;

public class CommonRecord extends RealmObject implements af {

    private String title;
    private String summary;
    private String link;
    private long updatedAt;

    /**
     * Title starts as a generated id. Summary, link and updatedAt have no setters in this class.
     */
    public CommonRecord() {
        setTitle(IdGenerator.generate());
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public String a() {
        return title;
    }

    @Override
    public String h_() {
        return summary;
    }

    @Override
    public String c() {
        return link;
    }

    @Override
    public long d() {
        return updatedAt;
    }
}
