// Part of the iFlytek speech stand-in (see ui/RecognizerDialog): the SDK's set-up call. There is no
// cloud to register the app id with, so it only hands back the utility.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
