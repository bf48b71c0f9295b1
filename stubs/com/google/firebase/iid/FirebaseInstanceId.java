// Stand-in for com.google.firebase.iid.FirebaseInstanceId: one messaging token for this install.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThreadTask;

import java.util.UUID;

public class FirebaseInstanceId {
    /** Made on first use; AppTest clears it by reflection before each test (a new install). */
    static String token;

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        return MainThreadTask.run(() -> {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            String current = token;
            return () -> current;
        });
    }
}
