/*
 * Stand-in for a Cloud Firestore collection (not served by any registry here).
 */
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }
}
