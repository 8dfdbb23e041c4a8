/*
 * Stand-in for Firestore's Source: the in-memory database has no cache, so both read the same.
 */
package com.google.firebase.firestore;

public enum Source {
    /**
     * No CACHE constant, unlike Firestore.
     */
    DEFAULT, SERVER
}
