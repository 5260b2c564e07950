// Stand-in for the Firebase Realtime Database SDK's DatabaseException: thrown for bad paths and for
// values that cannot be written or read back as the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
