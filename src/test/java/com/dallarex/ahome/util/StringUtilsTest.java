/*
 * Checks encodePinyin on mixed text: the space, Latin letters and digit leave nothing, so input
 * with no Chinese character encodes to an empty string.
 */
package com.dallarex.ahome.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Voice matching writes each Chinese character as "@" and its pinyin in capitals, and drops the rest. */
public class StringUtilsTest {

    @Test
    public void encodesChineseAndDropsLatin() {
        assertEquals("@KAI@GUAN", StringUtils.encodePinyin("开 Lamp 关1"));
        assertEquals("", StringUtils.encodePinyin("Lamp 1"));
    }
}
