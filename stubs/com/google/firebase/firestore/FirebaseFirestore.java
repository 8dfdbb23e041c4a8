/*
 * Stand-in for the Firestore client and its server (com.google.firebase.firestore is not served
 * by any registry): one in-memory database for the life of the process, shared by every screen.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /**
     * Collection name to its documents, each kept by id in id order.
     */
    final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    synchronized TreeMap<String, Map<String, Object>> documents(String name) {
        TreeMap<String, Map<String, Object>> docs = collections.get(name);
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(name, docs);
        }
        return docs;
    }
}
