// Stand-in for Realm's RealmMigrationNeededException: a store's schema does not match the models.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        // Unlike Realm's, no getPath(); the path is in the message.
        super(detailMessage + " (" + path + ")");
    }
}
