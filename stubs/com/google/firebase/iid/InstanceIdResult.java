// Stand-in for com.google.firebase.iid.InstanceIdResult: the install's messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
