// Stand-in for Realm's ordered collection type, under the name the app imports (io.realm.k): the
// list type of the models' switch lists, which RealmList implements.
package io.realm;

import java.util.List;

public interface k<E extends RealmModel> extends List<E> {
}
