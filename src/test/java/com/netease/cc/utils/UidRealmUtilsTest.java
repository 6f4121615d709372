/*
 * Checks the stored set of followed uids for a logged-in user. A batch save plus repeated single
 * saves keep each uid only once, a delete removes just that uid, and clearing leaves the store
 * empty. The login is saved and the store cleared first, so nothing stored before this test
 * affects the checks.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cclivetv.controller.uinfo.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UidRealmUtilsTest {

    private static List<Integer> sortedUids() {
        List<Integer> uids = UidRealmUtils.getUids();
        // Sorting makes the comparison independent of the order in which getUids returns the uids.
        Collections.sort(uids);
        return uids;
    }

    @Test
    public void followedUidsAreKeptOncePerUidAndDeletedOneByOne() {
        UserInfoManager.getInstance().saveLoginInfo("10086", "nick", "0", "session");
        UidRealmUtils.clearAll();

        UidRealmUtils.saveUids(new ArrayList<>(Arrays.asList(5, 6)));
        UidRealmUtils.saveUid(7);
        UidRealmUtils.saveUid(7);
        UidRealmUtils.saveUid(5);
        assertEquals(Arrays.asList(5, 6, 7), sortedUids());

        UidRealmUtils.deleteUid(6);
        assertEquals(Arrays.asList(5, 7), sortedUids());

        UidRealmUtils.clearAll();
        assertTrue(UidRealmUtils.getUids().isEmpty());
    }
}
