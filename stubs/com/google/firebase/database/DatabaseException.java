// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database): what
// DatabaseError.toException() gives, and what a value that cannot be stored or converted throws.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
