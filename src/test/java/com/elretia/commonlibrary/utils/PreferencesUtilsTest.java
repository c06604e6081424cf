package com.elretia.commonlibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elretia.jinan.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class PreferencesUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetKeysGiveTheirDefaults() {
        assertEquals(-1L, PreferencesUtils.getLong(context, "writeTime")); // no lingyu cache yet
        assertFalse(PreferencesUtils.getBoolean(context, "isAutoLogin"));
        assertTrue(PreferencesUtils.getBoolean(context, "isNewmessage", true));
        assertEquals("", PreferencesUtils.getString(context, "last_noteId", ""));
    }

    @Test
    public void delStringRemovesAKeyOfAnyType() {
        PreferencesUtils.putBoolean(context, "note_7", true);
        PreferencesUtils.putLong(context, "writeTime", 1000L);
        PreferencesUtils.delString(context, "note_7");
        PreferencesUtils.delString(context, "writeTime");
        assertFalse(PreferencesUtils.getBoolean(context, "note_7"));
        assertEquals(-1L, PreferencesUtils.getLong(context, "writeTime"));
    }
}
