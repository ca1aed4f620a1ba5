// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database), written
// from ui/MainActivity: a path in the in-memory FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** pathString may hold several keys separated by "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(TreeValues.splitPath(pathString));
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    /** Stores maps, lists, scalars and beans; null removes the value. */
    public Task<Void> setValue(Object value) {
        database.write(path, TreeValues.toTree(value));
        // The Task is complete at once here, while Firebase completes it only once the server has
        // accepted the write.
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
