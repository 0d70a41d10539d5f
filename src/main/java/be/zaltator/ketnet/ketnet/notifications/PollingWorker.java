/*
 * Runs as a WorkManager job that fetches the notification list from the configured base URL plus
 * "/notifications", then replaces every scheduled notification with the fetched ones. The Volley
 * request is waited on synchronously through a RequestFuture, which works because doWork runs on a
 * background thread. On any of the three caught exceptions, nothing is cancelled or scheduled and
 * the run reports failure.
 */
package be.zaltator.ketnet.ketnet.notifications;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import be.zaltator.ketnet.ketnet.apiClient.NativeAPIClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

public class PollingWorker extends Worker {
   static final String TAG = "NOTIFICATIONS_WORKER";

   private NotificationScheduler notificationScheduler;
   private NotificationDTOParser notificationParser = new NotificationDTOParser();

   public PollingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
      super(context, workerParams);
      this.notificationScheduler = new NotificationScheduler(context);
   }

   @NonNull
   @Override
   public Result doWork() {
      Context context = this.getApplicationContext();
      String url = NativeAPIClient.getUrlPullNotifications(context);

      Log.i(TAG, "Will perform request to url:");
      Log.i(TAG, url);

      RequestFuture<JSONArray> future = RequestFuture.newFuture();
      // The future is both the success and the error listener, so either outcome completes it; the
      // null body makes this a plain GET.
      JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, future, future);

      RequestQueue queue = Volley.newRequestQueue(context);
      queue.add(request);

      try {
         // Blocks for up to 60 seconds; a network or HTTP error reported by Volley comes out of
         // get as an ExecutionException.
         JSONArray response = future.get(60, TimeUnit.SECONDS);
         String responseJson = response.toString();
         NotificationDTO[] notifications = this.notificationParser.parseNotificationsArray(responseJson);
         // Cancelling happens only after the response has parsed, so a failed fetch or a parse
         // exception leaves existing alarms in place.
         this.notificationScheduler.cancelAll();
         for(NotificationDTO notification: notifications) {
            this.notificationScheduler.scheduleOne(notification);
         }
         return Result.success();
      } catch (InterruptedException e) {
         e.printStackTrace();
         return Result.failure();
      } catch (ExecutionException e) {
         e.printStackTrace();
         return Result.failure();
      } catch (TimeoutException e) {
         e.printStackTrace();
         return Result.failure();
      } finally {
         // Each run has its own queue: its dispatcher threads end with the run.
         queue.stop();
      }
   }
}
