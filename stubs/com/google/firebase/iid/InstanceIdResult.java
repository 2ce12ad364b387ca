// Stand-in for the Firebase InstanceIdResult, not the real client.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
