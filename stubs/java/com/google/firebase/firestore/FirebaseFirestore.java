/*
 * Stand-in for Cloud Firestore (not served by any registry here): it keeps the documents that the
 * app sets or updates in memory, by collection and document id; a set succeeds, an update of a
 * document that is not stored fails.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private FirebaseFirestoreSettings settings;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Kept but unused here; in Cloud Firestore the settings choose host, persistence and
        // cache.
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> document = documents.get(path);
        if (document == null || !merge) {
            document = new HashMap<>();
            documents.put(path, document);
        }
        document.putAll(data);
    }

    synchronized boolean exists(String path) {
        return documents.containsKey(path);
    }
}
