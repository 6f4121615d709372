package com.netease.cc.database.record;

import com.netease.cc.database.util.IdGenerator;

import io.realm.RealmObject;
import io.realm.ab;

public class Record extends RealmObject implements ab {

    private String name;
    private int count;

    /**
     * Every new Record starts with a generated name; setName replaces it.
     */
    public Record() {
        setName(IdGenerator.generate());
    }

    /**
     * method for realm object getter and setter
     */
    public int getCountValue() {
        // Reads count through e_().
        return e_();
    }

    public void setCountValue(int countValue) {
        setCount(countValue);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int e_() {
        return count;
    }

    @Override
    public String d_() {
        return name;
    }
}
