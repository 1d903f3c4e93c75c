// Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.cloud), which no registry here
// serves and whose cloud recognizer can't be reached. Instead of listening, show() hands the
// listener the text given to setSpokenText, once, in the recognizer's JSON result form
// ({"ws":[{"cw":[{"w":"<text>"}]}],"ls":false}), then the closing result ({"ws":[],"ls":true}) with
// isLast true. Without a text it hands the listener a SpeechError.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog {
    private static String spokenText;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, Object initListener) {
    }

    /** The next thing "heard"; a test sets it before recognition starts. */
    public static void setSpokenText(String text) {
        spokenText = text;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK delivers results later, after speech; here the listener runs inside show() before it
     * returns, and the text is used up even when no listener is set.
     */
    public void show() {
        String text = spokenText;
        spokenText = null;
        if (listener == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            listener.onError(new SpeechError("No speech was heard"));
            return;
        }
        listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}],\"ls\":false}"), false);
        listener.onResult(new RecognizerResult("{\"ws\":[],\"ls\":true}"), true);
    }

    public void cancel() {
    }

    public void destroy() {
    }
}
