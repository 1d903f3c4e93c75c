// Part of the iFlytek speech stand-in (see ui/RecognizerDialog): one recognition result, as JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
