/* Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path into the tree. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseReference {
    /** Listeners added and not yet removed: events reach only these. */
    private static final Set<ChildEventListener> listeners = new HashSet<>();

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(childPath);
    }

    /**
     * Reads the file now; once this call has returned, the main thread gets onChildAdded for each
     * child of this node in key order, or onCancelled when the file can't be read or parsed, unless
     * the listener has been removed by then.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        Object node;
        try {
            String file = System.getProperty("firebase.database.file", "stubs/database.json");
            node = new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
            for (String key : path) {
                node = child(node, key);
            }
        } catch (IOException | JSONException e) {
            DatabaseError error = new DatabaseError("Can't read the database: " + e);
            post(listener, () -> listener.onCancelled(error));
            return listener;
        }
        String previousKey = null;
        for (String key : keys(node)) {
            DataSnapshot snapshot = new DataSnapshot(child(node, key));
            String previous = previousKey;
            post(listener, () -> listener.onChildAdded(snapshot, previous));
            previousKey = key;
        }
        return listener;
    }

    /** Runs the event later on the main thread if the listener is still added then. */
    private static void post(ChildEventListener listener, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                event.run();
            }
        });
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private static Object child(Object node, String key) {
        if (node instanceof JSONObject) {
            return ((JSONObject) node).opt(key);
        }
        if (node instanceof JSONArray && key.matches("\\d+")) {
            return ((JSONArray) node).opt(Integer.parseInt(key));
        }
        return null;
    }

    private static List<String> keys(Object node) {
        List<String> keys = new ArrayList<>();
        if (node instanceof JSONObject) {
            ((JSONObject) node).keys().forEachRemaining(keys::add);
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        keys.sort(DatabaseReference::compareKeys);
        return keys;
    }

    /** The database's key order: integer keys first, by value, then the others by name. */
    private static int compareKeys(String a, String b) {
        boolean aIsInteger = a.matches("-?\\d{1,9}");
        boolean bIsInteger = b.matches("-?\\d{1,9}");
        if (aIsInteger && bIsInteger) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        if (aIsInteger != bIsInteger) {
            return aIsInteger ? -1 : 1;
        }
        return a.compareTo(b);
    }
}
