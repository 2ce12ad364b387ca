// Working in-memory replacement of the Firebase DatabaseError, not the real client. Only used as
// the onCancelled parameter type; the in-memory database never reports an error.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
