// Stand-in for the Firebase Realtime Database SDK's DatabaseError. The in-memory tree never cancels a
// listener, so none is made here; the type exists for the onCancelled callbacks.
package com.google.firebase.database;

/**
 * Has no getCode() or getDetails(), unlike Firebase's DatabaseError.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
