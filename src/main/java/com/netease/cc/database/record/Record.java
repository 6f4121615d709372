/*
 * Realm model with a name and an int count. The constructor gives each new instance a name from
 * IdGenerator.generate(). getCountValue reads count through the realmGet$count accessor, and
 * setCountValue writes it through setCount.
 */
package com.netease.cc.database.record;

import com.netease.cc.database.util.IdGenerator;

import io.realm.RealmObject;
import io.realm.com_netease_cc_database_record_RecordRealmProxyInterface;

public class Record extends RealmObject implements com_netease_cc_database_record_RecordRealmProxyInterface {

    private String name;
    private int count;

    public Record() {
        setName(IdGenerator.generate());
    }

    /**
     * method for realm object getter and setter
     */
    public int getCountValue() {
        // Reads count through realmGet$count().
        return realmGet$count();
    }

    /**
     * Forwards to setCount, so both setters write the same field.
     */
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
    public int realmGet$count() {
        return count;
    }

    @Override
    public String realmGet$name() {
        return name;
    }
}
