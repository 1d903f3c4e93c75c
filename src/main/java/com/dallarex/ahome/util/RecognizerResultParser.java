/*
 * Turns speech recognizer JSON into plain text.
 */
package com.dallarex.ahome.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * Reads the text out of a speech recognizer result in JSON, e.g.
 * {"ws":[{"cw":[{"w":"打开"}]},{"cw":[{"w":"台灯"}]}]} gives "打开台灯".
 */
public class RecognizerResultParser {

    /**
     * Joins the first candidate word of every word slot; a result without slots gives "".
     */
    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        JSONArray words = JSON.parseObject(json).getJSONArray("ws");
        // The null check covers a result with no ws array; the loop then never runs.
        for (int i = 0; words != null && i < words.size(); i++) {
            text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
        }
        return text.toString();
    }
}
