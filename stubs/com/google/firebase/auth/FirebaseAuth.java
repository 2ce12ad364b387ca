// Stand-in for the Firebase FirebaseAuth sign-in client, not the real client: anonymous sign-in
// succeeds at once, with a user id generated locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final String ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    // Like the real client, an anonymous user already signed in is returned again, so the id is
    // generated once per process.
    public Task<AuthResult> signInAnonymously() {
        final FirebaseUser signedIn;
        synchronized (this) {
            if (user == null) {
                StringBuilder uid = new StringBuilder();
                for (int i = 0; i < 28; i++) {
                    uid.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
                }
                user = new FirebaseUser(uid.toString());
            }
            signedIn = user;
        }
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return signedIn;
            }
        });
        return source.getTask();
    }
}
