// Stand-in for Firebase's FirebaseDatabase (firebase-database): an in-memory database keyed by path.
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** Every value written, by its path ("a/b/c"). */
    public final Map<String, Object> values = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private boolean persistenceEnabled;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
