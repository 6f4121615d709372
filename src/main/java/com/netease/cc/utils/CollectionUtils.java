/*
 * Null-tolerant emptiness checks: a null collection or list counts as empty, so callers need no
 * separate null test.
 */
package com.netease.cc.utils;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("unused")
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static boolean isListEmpty(List<?> list) {
        return isEmpty(list);
    }
}
