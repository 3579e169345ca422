/* Stand-in for Firebase, which is not served here: see FirebaseInstanceId. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
