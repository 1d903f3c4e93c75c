// Part of the iFlytek speech stand-in (see ui/RecognizerDialog): a failed recognition.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    /** The stand-in's errors carry no code, so withCode adds nothing. */
    public String getPlainDescription(boolean withCode) {
        return getMessage();
    }
}
