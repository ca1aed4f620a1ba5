// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), written from the app's calls
// (getInstance, signOut). The app never signs in through it, so there is no user to sign out.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Empty, while Firebase Auth also tells its AuthStateListeners.
     */
    public void signOut() {
    }
}
