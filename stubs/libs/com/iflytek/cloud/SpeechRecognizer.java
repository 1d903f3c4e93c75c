// Part of the iFlytek speech stand-in (see ui/RecognizerDialog): the recognizer the app sets up.
// The cloud engine can't be had, so its parameters are taken and nothing listens.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    /**
     * Any key is dropped and reported as set.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
