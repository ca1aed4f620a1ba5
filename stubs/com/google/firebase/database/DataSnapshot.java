// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database), written from
// ui/MainActivity: the value at a path of the in-memory FirebaseDatabase when it was taken.
package com.google.firebase.database;

import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** A HashMap, an ArrayList, a String, a Long, a Double, a Boolean, or null when nothing is stored. */
    public Object getValue() {
        return TreeValues.toJava(node);
    }

    /** The value converted to valueType (a bean, a boxed scalar, String, Map or List). */
    public <T> T getValue(Class<T> valueType) {
        return TreeValues.convert(TreeValues.toJava(node), valueType, valueType);
    }

    public DataSnapshot child(String path) {
        // Keys holding '.', '#', '$', '[' or ']' are accepted here, while the Firebase SDK throws
        // DatabaseException for such a path.
        List<String> keys = TreeValues.splitPath(path);
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), FirebaseDatabase.nodeAt(node, keys));
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
