// Stands in for the module mediator Realm's annotation processor generates (missing here): it hands
// each model class to its proxy, io.realm.<Model>RealmProxy, by name, for the proxy's table
// ("class_<Model>"), its column check, new managed objects, copies into and out of a store.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ProxyMediator {

    private ProxyMediator() {
    }

    static String tableName(String className) {
        return "class_" + className;
    }

    /** The model class stored in a table, or null if no proxy serves it. */
    static Class<? extends RealmModel> model(String tableName) {
        try {
            return Class.forName("io.realm." + tableName.substring(6) + "RealmProxy").getSuperclass().asSubclass(RealmModel.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Class<? extends RealmModel> modelOf(RealmModel object) {
        Class<?> type = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return type.asSubclass(RealmModel.class);
    }

    /** initTable, then validateTable, allowing columns a migration added and the model lacks. */
    static ColumnInfo validateTable(Class<? extends RealmModel> model, SharedRealm store) {
        call(model, "initTable", store);
        return (ColumnInfo) call(model, "validateTable", store, true);
    }

    static Object newProxy(Class<? extends RealmModel> model) {
        try {
            Constructor<?> constructor = proxy(model).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (ReflectiveOperationException e) {
            throw new RealmException(e.toString());
        }
    }

    static Object call(Class<? extends RealmModel> model, String method, Object... args) {
        try {
            for (Method candidate : proxy(model).getMethods()) {
                if (candidate.getName().equals(method)) {
                    return candidate.invoke(null, args);
                }
            }
            throw new RealmException(model.getSimpleName() + "RealmProxy has no " + method);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (ReflectiveOperationException e) {
            throw new RealmException(e.toString());
        }
    }

    private static Class<?> proxy(Class<? extends RealmModel> model) throws ClassNotFoundException {
        return Class.forName("io.realm." + model.getSimpleName() + "RealmProxy");
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RealmException(String.valueOf(cause));
    }
}
