/*
 * String-keyed HashMap with a default initial capacity of 1 and chainable clearParams and
 * putParam. putParam logs a warning and skips any null key or value instead of storing it.
 */
package com.netease.cc.database.util;

import com.netease.cc.common.log.Log;

import java.util.HashMap;

public class DbParamMap extends HashMap<String, Object> {

    public DbParamMap() {
        super(1);
    }

    public DbParamMap(int init) {
        super(init);
    }

    public DbParamMap clearParams() {
        clear();
        return this;
    }

    public DbParamMap putParam(String key, Object value) {
        if (key == null || value == null) {
            Log.warn("DB_REALM", "DbParamMap put() key or value is null!");
            return this;
        }
        put(key, value);
        return this;
    }
}
