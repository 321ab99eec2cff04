/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: a small working
 * replacement that keeps the database as a JSON tree in a file on this machine, named by the system
 * property "firebase.database.file" (by default the sample stubs/database.json).
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }
}
