/*
 * Schedules local notifications as exact alarms and keeps a JSON list of what it scheduled in
 * shared preferences, so those alarms can be cancelled later. scheduleOne builds a Notification,
 * wraps it in a broadcast intent for NotificationReceiver, sets an alarm keyed by the DTO id, and
 * appends the DTO to the stored list. cancelAll rebuilds the PendingIntent for each stored DTO,
 * cancels it, and empties the list. Callers schedule a fresh batch after cancelAll, as
 * PollingWorker does; otherwise the stored list keeps growing. On API 26 and later,
 * createNotificationChannel must have run so the channel id used by the builder exists.
 */
package be.zaltator.ketnet.ketnet.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import be.zaltator.ketnet.ketnet.MainActivity;
import be.zaltator.ketnet.ketnet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotificationScheduler {

   static final String TAG = "NOTIFICATIONS_SCHEDULER";
   /**
    * The same id is used to create the channel and to build every notification, so the two must
    * match.
    */
   static final String CHANNEL_GENERAL_ID = "CHANNEL_GENERAL_2021_05";
   /**
    * Preference key holding a JSON array of every DTO scheduled since the last cancelAll.
    */
   static final String SHARED_PREF_KEY_NOTIFICATIONS = "SCHEDULED_NOTIFICATIONS";

   private Context context;
   private SharedPreferences sharedPreferences;

   private NotificationDTOParser notificationDTOParser;

   public NotificationScheduler(Context context) {
      this.context = context;
      this.sharedPreferences = context.getSharedPreferences("NOTIFICATIONS_PREFERENCES", Context.MODE_PRIVATE);
      this.notificationDTOParser = new NotificationDTOParser();
   }

   public static void createNotificationChannel(Context context) {
      // Create the NotificationChannel, but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // Name and description the user sees for this channel in system settings.
         CharSequence name = "Algemeen";
         String description = "Algemeen";
         int importance = NotificationManager.IMPORTANCE_HIGH;
         NotificationChannel channel = new NotificationChannel(CHANNEL_GENERAL_ID, name, importance);
         channel.setDescription(description);
         // Register the channel with the system; you can't change the importance
         // or other notification behaviors after this
         NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
         notificationManager.createNotificationChannel(channel);
      }
   }

   /**
    * Alarms are cancelled from the stored list before it is purged; purging first would lose the
    * DTOs needed to rebuild the PendingIntents.
    */
   public void cancelAll() {
      Log.i(TAG, "Cancelling previous scheduled notifications");

      NotificationDTO[] previousNotifications = getAllPersistedNotifications();
      for (NotificationDTO previousNotification : previousNotifications) {
         this.cancelOne(previousNotification);
      }

      this.purgePersistedNotifications();
   }

   /**
    * Needs a non-null publishTime; DTOs whose time has already passed are neither scheduled nor
    * stored.
    */
   public void scheduleOne(NotificationDTO notificationDTO) {
      Log.i(TAG, "Scheduling new notification");
      Log.i(TAG, notificationDTO.toString());
      Date now = new Date();
      // Example: publish time 10:30 and now 10:00 give a delay of 1,800,000 ms.
      long delay = notificationDTO.getPublishTime().getTime() - now.getTime();
      if (delay < 0) {
         // In the past
         return;
      }
      // The alarm runs on the boot-based elapsed clock, so the wall-clock delay is added to
      // elapsedRealtime; changing the wall clock after scheduling does not move the alarm.
      long futureInMillis = SystemClock.elapsedRealtime() + delay;

      Intent notificationIntent = getNotificationIntent(notificationDTO);
      PendingIntent pendingIntent = getPendingIntent(notificationIntent, notificationDTO);

      AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
      // The DTO is stored only after its alarm is set, so cancelAll finds exactly the DTOs that
      // got alarms.
      this.persistScheduledNotification(notificationDTO);
   }

   /**
    * Rebuilds the intent and request code the same way scheduleOne did and passes the result to
    * AlarmManager.cancel; because getNotificationIntent is shared, this also builds a full
    * Notification.
    */
   private void cancelOne(NotificationDTO notificationDTO) {
      Intent notificationIntent = getNotificationIntent(notificationDTO);
      PendingIntent pendingIntent = getPendingIntent(notificationIntent, notificationDTO);

      AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
   }

   /**
    * The Notification is fully built here and shipped as a Parcelable extra, so
    * NotificationReceiver only has to post it.
    */
   private Intent getNotificationIntent(NotificationDTO notificationDTO) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_GENERAL_ID)
          .setSmallIcon(R.drawable.ic_notification)
          .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher_round))
          .setColor(ContextCompat.getColor(this.context, R.color.ketnet_logo_bg))
          .setContentTitle(notificationDTO.getTitle())
          .setContentText(notificationDTO.getBody())
          .setAutoCancel(true)
          .setPriority(NotificationCompat.PRIORITY_HIGH);
      Intent intentToOpenWhenNotificationTapped = new Intent(context, MainActivity.class);
      intentToOpenWhenNotificationTapped.setAction(Intent.ACTION_VIEW);
      // Pass the notification as payload in the data uri of the tap intent
      String payload = this.notificationDTOParser.toJson(notificationDTO);
      // The URI has the form "<package>://?payload=<json>", with the DTO JSON percent-encoded.
      Uri notificationPayloadUri = Uri.parse(this.context.getPackageName() + "://?payload=" + Uri.encode(payload));
      intentToOpenWhenNotificationTapped.setData(notificationPayloadUri);
      // The request code is always 0, so tap PendingIntents differ only by their data URI.
      // FLAG_CANCEL_CURRENT replaces an existing one whose intent matches, for example when the
      // same DTO is rebuilt.
      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intentToOpenWhenNotificationTapped, PendingIntent.FLAG_CANCEL_CURRENT);
      builder.setContentIntent(pendingIntent);

      Notification notification = builder.build();
      Intent notificationIntentForReceiver = new Intent(this.context, NotificationReceiver.class);
      notificationIntentForReceiver.putExtra(NotificationReceiver.NOTIFICATION_ID, notificationDTO.getId());
      notificationIntentForReceiver.putExtra(NotificationReceiver.NOTIFICATION, notification);
      return notificationIntentForReceiver;
   }

   /**
    * The DTO id is the request code, so alarms for different ids stay separate. A second schedule
    * for the same id replaces the first, because FLAG_CANCEL_CURRENT drops the earlier matching
    * PendingIntent.
    */
   private PendingIntent getPendingIntent(Intent intent, NotificationDTO notificationDTO) {
      return PendingIntent.getBroadcast(this.context, notificationDTO.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
   }

   /**
    * Checks and returns all persisted notifications that are scheduled in the shared preferences.
    * @return An array of NotificationDTO's
    */
   private NotificationDTO[] getAllPersistedNotifications() {
      // The "[]" default makes a never-written store parse to an empty array, so cancelAll can
      // loop without a null check.
      String notificationsJson = this.sharedPreferences.getString(SHARED_PREF_KEY_NOTIFICATIONS, "[]");
      return this.notificationDTOParser.parseNotificationsArray(notificationsJson);
   }

   /**
    * Read-modify-write of the whole list: stored [A, B] plus C writes [A, B, C].
    */
   private void persistScheduledNotification(NotificationDTO notificationToBePersistedDTO) {
      NotificationDTO[] previousScheduledNotifications = this.getAllPersistedNotifications();
      List<NotificationDTO> scheduledNotifications = new ArrayList<NotificationDTO>(Arrays.asList(previousScheduledNotifications));
      scheduledNotifications.add(notificationToBePersistedDTO);
      NotificationDTO[] updatedScheduledNotifications = scheduledNotifications.toArray(new NotificationDTO[0]);
      String updatedScheduledNotificationsJson = this.notificationDTOParser.arrayToJson(updatedScheduledNotifications);

      SharedPreferences.Editor editor = this.sharedPreferences.edit();
      editor.putString(SHARED_PREF_KEY_NOTIFICATIONS, updatedScheduledNotificationsJson);
      editor.commit(); // commit writes synchronously, unlike apply which is asynchronous
   }

   /**
    * Writes an empty JSON array instead of removing the key; getAllPersistedNotifications reads
    * both the same way.
    */
   private void purgePersistedNotifications() {
      SharedPreferences.Editor editor = this.sharedPreferences.edit();
      editor.putString(SHARED_PREF_KEY_NOTIFICATIONS, "[]");
      editor.commit();
   }
}
