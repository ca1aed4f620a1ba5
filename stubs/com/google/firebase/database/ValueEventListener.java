// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database), written
// from ui/MainActivity: told the value at a path once when added and again on every change.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
