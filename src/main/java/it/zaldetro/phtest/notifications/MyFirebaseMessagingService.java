/*
 * Firebase messaging service with no overrides, so default handling applies.
 */
package it.zaldetro.phtest.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
