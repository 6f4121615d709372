/*
 * Specializes RealmBatchDeleter for Record and adds no members of its own.
 */
package com.netease.cc.database.record;

import com.netease.cc.RealmBatchDeleter;

public class RecordList extends RealmBatchDeleter<Record> {
}
