package com.google.firebase.firestore;

/**
 * Empties the in-memory database between tests.
 */
public class TestDb {

    /**
     * Sits in FirebaseFirestore's package so it can reach the collections field.
     */
    public static void clear() {
        FirebaseFirestore.getInstance().collections.clear();
    }
}
