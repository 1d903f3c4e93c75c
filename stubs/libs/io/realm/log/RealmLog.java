// Stand-in for Realm's RealmLog: debug messages go to the Android log.
package io.realm.log;

import android.util.Log;

public final class RealmLog {

    public static void debug(String message, Object... args) {
        // Every debug message is formatted and logged here, whatever the log level; Realm's
        // RealmLog drops messages below its set level.
        Log.d("REALM", String.format(message, args));
    }
}
