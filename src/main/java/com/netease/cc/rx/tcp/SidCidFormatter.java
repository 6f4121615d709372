/*
 * Joins sid and cid as unsigned 16-bit numbers, e.g. -1 and 5 give 65535_5.
 */
package com.netease.cc.rx.tcp;

public class SidCidFormatter {

    public static String format(short sid, short cid) {
        return (sid & 0xffff) + "_" + (cid & 0xffff);
    }
}
