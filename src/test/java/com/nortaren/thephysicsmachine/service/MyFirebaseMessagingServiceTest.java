/*
 * Tests the app's Firebase messaging service, created by Robolectric and called directly. Messages
 * are built from a Bundle, so adding one key turns a data-only message into one carrying a
 * notification. The notifications posted are read from the shadow NotificationManager. Token
 * refreshes are checked against Ada's user document in Firestore.
 */
package com.nortaren.thephysicsmachine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MyFirebaseMessagingServiceTest extends AppTest {

    // A data-only message posts nothing; one with a notification body posts it, opening Home.
    @Test
    public void notificationMessageIsPostedAndOpensHome() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle message = new Bundle();
        // Only a data key is set, so the RemoteMessage has no notification part and nothing is
        // posted.
        message.putString("from", "forum");
        service.onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // RemoteMessage reads a notification's body from the gcm.notification.body key, so the
        // same bundle now carries a notification.
        message.putString("gcm.notification.body", "Isaac replied to your post");
        service.onMessageReceived(new RemoteMessage(message));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Isaac replied to your post", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one the PendingIntent fires when the notification is tapped.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("PostNotification", false));
    }

    // A refreshed token is merged into the signed-in user's document; with nobody signed in nothing is written.
    @Test
    public void newTokenIsStoredForTheSignedInUser() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Called before anyone is signed in; it must not fail and must not write anything.
        service.onNewToken("token-before-sign-in");
        signInAda();
        service.onNewToken("token-2");
        Task<DocumentSnapshot> ada = FirebaseFirestore.getInstance().collection("users").document("Ada").get();
        idle();
        assertEquals("token-2", ada.getResult().getString("token"));
        // Ada's points are still 340, so the token was merged into her document rather than
        // replacing it.
        assertEquals(340L, (long) ada.getResult().getLong("points"));
    }
}
