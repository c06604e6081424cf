package com.elretia.commonlibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elretia.jinan.bean.ResultMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void envelopeAndArrayAreParsedAndTheListCanGrow() {
        ResultMessage message = GsonTools.getPerson("{\"status\":\"8\",\"info\":\"i\",\"data\":\"d\"}", ResultMessage.class);
        assertEquals("8", message.status);
        assertEquals("d", message.data);

        List<ResultMessage> list = GsonTools.getJsonArray("[{\"status\":\"1\"},{\"status\":\"6\"}]", ResultMessage.class);
        assertTrue(list instanceof ArrayList); // callers cast it to ArrayList and add to it
        assertEquals("6", list.get(1).status);
        list.add(message);
        assertEquals(3, list.size());
    }
}
