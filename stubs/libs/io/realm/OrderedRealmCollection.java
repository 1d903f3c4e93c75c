// Stand-in for Realm's OrderedRealmCollection: the list type of the models' switch lists, which
// RealmList implements.
package io.realm;

import java.util.List;

/**
 * Adds no methods, unlike Realm's (first, last, sort).
 */
public interface OrderedRealmCollection<E extends RealmModel> extends List<E> {
}
