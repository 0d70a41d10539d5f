/*
 * Receives the broadcast fired by an alarm that NotificationScheduler set, and posts the prebuilt
 * Notification carried in the intent's "notification" extra.
 */
package be.zaltator.ketnet.ketnet.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

   public static String TAG = "NOTIFICATIONS_RECEIVER";
   public static String NOTIFICATION_ID = "notification_id";
   public static String NOTIFICATION = "notification";

   @Override
   public void onReceive(Context context, Intent intent) {
      Log.i(TAG, "Received notification");

      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Notification notification = intent.getParcelableExtra(NOTIFICATION);
      // The ID is the low 32 bits of the current time rather than the notification_id extra, so
      // each delivery gets its own ID and does not replace a notification this receiver posted
      // earlier.
      int notificationID = (int) System.currentTimeMillis();

      notificationManager.notify(notificationID, notification);
   }
}
