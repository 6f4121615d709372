package com.netease.cc.database.util;

import java.util.UUID;

/**
 * Default ids for new realm records.
 */
public class IdGenerator {

    /**
     * A random UUID string, different on every call.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
