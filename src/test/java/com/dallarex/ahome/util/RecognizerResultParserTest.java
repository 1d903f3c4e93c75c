/*
 * Checks that parse keeps only the first "cw" candidate of each "ws" entry, so the alternative 大开
 * is dropped, and that a result without "ws" parses to an empty string.
 */
package com.dallarex.ahome.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecognizerResultParserTest {

    @Test
    public void joinsFirstCandidateOfEveryWord() {
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"打开\"},{\"w\":\"大开\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"台灯\"}]}]}";
        assertEquals("打开台灯", RecognizerResultParser.parse(json));
        assertEquals("", RecognizerResultParser.parse("{\"sn\":2,\"ls\":true}"));
    }
}
