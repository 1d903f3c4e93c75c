// Stand-in for Realm's BaseRealm: what Realm and DynamicRealm share, and the thread's object context
// that hands a new proxy its Realm, row and column indices while it is built.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.util.List;

public abstract class BaseRealm {
    public static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    final RealmConfiguration configuration;
    final SharedRealm store;
    /** The thread that opened this instance. */
    public final long threadId = Thread.currentThread().getId();
    /** The schema and the models' column indices. */
    public final RealmSchema schema = new RealmSchema(this);
    boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = SharedRealm.open(configuration.path);
    }

    public String getPath() {
        return configuration.path;
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    /**
     * Realm's isClosed throws when it is called from a thread other than the one that opened the
     * instance, but this stub returns the flag on any thread.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Through the schema, this stub makes and checks a model's table the first time this instance
     * uses that model. Realm instead checks every model's table when the instance is opened.
     */
    public Table getTable(Class<? extends RealmModel> model) {
        schema.getColumnInfo(model);
        return store.getTable(ProxyMediator.tableName(model.getSimpleName()));
    }

    /** A managed object of a model for a row of its table. */
    <E extends RealmModel> E newObject(Class<E> model, long row, boolean acceptDefaultValue, List<String> excludeFields) {
        RealmObjectContext context = objectContext.get();
        Row object = getTable(model).getUncheckedRow(row);
        context.set(this, object, schema.getColumnInfo(model), acceptDefaultValue, excludeFields);
        try {
            return model.cast(ProxyMediator.newProxy(model));
        } finally {
            context.clear();
        }
    }

    public static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludedFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludedFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludedFields = excludedFields;
        }

        public BaseRealm getRealm() {
            return realm;
        }

        public Row getRow() {
            return row;
        }

        public ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public boolean getAcceptDefaultValue() {
            return acceptDefaultValue;
        }

        public List<String> getExcludedFields() {
            return excludedFields;
        }

        public void clear() {
            set(null, null, null, false, null);
        }
    }
}
