/*
 * Stand-in for Firestore's DocumentReference: writes go straight to the in-memory database.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection, id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    /**
     * Replaces the whole document with a copy of data.
     */
    public Task<Void> set(Map<String, ?> data) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
        }
        // The write lands before set returns and the task is already complete; Firestore's task
        // completes once the write is acknowledged.
        synchronized (db) {
            db.documents(collection).put(id, copy);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents(collection).remove(id);
        }
        return Tasks.forResult(null);
    }
}
