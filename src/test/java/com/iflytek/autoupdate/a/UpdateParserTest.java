/*
 * Feeds update replies to UpdateParser and checks the type it reads, the fields it keeps and the
 * code checkCode gives. Types 0 to 3 map to NoNeed, Recommend, Force and UpdateDirect, and any
 * other value falls back to NoNeed.
 */
package com.iflytek.autoupdate.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UpdateParserTest {
    @Rule
    public final StandIns s = new StandIns();

    @Test
    public void eachUpdateTypeAndBadJson() {
        // "9" is no known type, so like "0" it must give NoNeed.
        String[] types = {"0", "1", "2", "3", "9"};
        UpdateType[] wanted = {UpdateType.NoNeed, UpdateType.Recommend, UpdateType.Force, UpdateType.UpdateDirect, UpdateType.NoNeed};
        for (int i = 0; i < types.length; i++) {
            String reply = "{\"update_type\":\"" + types[i] + "\",\"update_info\":\"新版\",\"update_version\":\"2.0\",\"download_url\":\"http://d/a.apk\"}";
            UpdateInfo info = UpdateParser.parse(reply);
            // For NoNeed the parser drops info, version and download URL, leaving them null even
            // though the reply carries them.
            boolean none = wanted[i] == UpdateType.NoNeed;
            assertEquals(wanted[i], info.getUpdateType());
            assertEquals(none ? null : "新版", info.getUpdateInfo());
            assertEquals(none ? null : "2.0", info.getUpdateVersion());
            assertEquals(none ? null : "http://d/a.apk", info.getDownloadUrl());
            // Any well-formed reply gives code 0, whatever its type.
            assertEquals(0, UpdateParser.checkCode(reply));
        }
        // An empty object parses to NoNeed instead of null.
        assertEquals(UpdateType.NoNeed, UpdateParser.parse("{}").getUpdateType());
        // Broken or empty JSON gives no UpdateInfo at all, and checkCode gives 20004 for both.
        assertNull(UpdateParser.parse("{\"update_type\":"));
        assertNull(UpdateParser.parse(""));
        assertEquals(20004, UpdateParser.checkCode("{\"update_type\":"));
        assertEquals(20004, UpdateParser.checkCode(""));
    }
}
