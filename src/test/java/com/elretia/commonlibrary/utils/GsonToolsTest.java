package com.elretia.commonlibrary.utils;

import static org.junit.Assert.assertNull;

import com.elretia.jinan.bean.ResultMessage;

import org.junit.Test;

/** The server's text as the app parses it: anything that is not the expected JSON gives null, never an exception. */
public class GsonToolsTest {

    @Test
    public void missingOrBadJsonGivesNull() {
        assertNull(GsonTools.getPerson(null, ResultMessage.class));
        assertNull(GsonTools.getPerson("", ResultMessage.class));
        assertNull(GsonTools.getPerson("{\"status\":\"1\",", ResultMessage.class));
        assertNull(GsonTools.getPerson("[{\"status\":\"1\"}]", ResultMessage.class));
        assertNull(GsonTools.getJsonArray(null, ResultMessage.class));
        assertNull(GsonTools.getJsonArray("", ResultMessage.class));
        assertNull(GsonTools.getJsonArray("{\"status\":\"1\"}", ResultMessage.class));
        assertNull(GsonTools.getJsonArray("[{\"status\":\"1\"},", ResultMessage.class));
    }
}
