package com.netease.cclivetv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The ids ResourceIds hard-codes must be the ones the resource table gives: the drawables by name,
 * and the styleable arrays the custom views read their attributes with.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void hardCodedIdsMatchTheResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int drawables = 0;
        for (Field f : ResourceIds.DrawableIds.class.getFields()) {
            int id = f.getInt(null);
            if (res.getIdentifier(f.getName(), "drawable", "com.netease.cclivetv") != 0) {
                assertEquals(f.getName(), res.getResourceEntryName(id));
                drawables++;
            }
        }
        assertEquals(true, drawables > 20);
        for (Field f : ResourceIds.StyleableIds.class.getFields()) {
            // FontFamily and FontFamilyFont are support-compat's, whose 28.0.0 has more attributes
            if (f.getType() == int[].class && !f.getName().startsWith("FontFamily")) {
                assertArrayEquals(f.getName(), (int[]) R.styleable.class.getField(f.getName()).get(null), (int[]) f.get(null));
            }
        }
    }
}
