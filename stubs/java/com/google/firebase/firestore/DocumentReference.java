/*
 * Stand-in for a Cloud Firestore document (not served by any registry here): set replaces the
 * document's fields, update merges into a document that exists and fails otherwise.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Only a Map works here, and other data throws ClassCastException; Firestore also takes
        // plain objects.
        store.write(path, (Map<String, Object>) data, false);
        return Task.succeeded(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        if (!store.exists(path)) {
            return Task.failed(new IllegalStateException("No document to update: " + path));
        }
        store.write(path, data, true);
        return Task.succeeded(null);
    }
}
