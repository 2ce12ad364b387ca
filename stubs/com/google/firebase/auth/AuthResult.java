// Stand-in for the Firebase AuthResult, not the real client.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
