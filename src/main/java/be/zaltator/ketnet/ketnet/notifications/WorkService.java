/*
 * Starts, stops and reports the hourly periodic job that runs PollingWorker. The job is enqueued
 * as unique work under NAME_WORK and also tagged TAG_WORK. Stopping cancels by the tag while the
 * status check reads by the unique name, so both identifiers must stay on the request.
 */
package be.zaltator.ketnet.ketnet.notifications;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class WorkService {

   static final String TAG_WORK = "Notifications-work-request-08-21";
   static final String NAME_WORK = "Poll-periodic-work-08-21";
   static final String TAG_LOG = "NOTIFICATIONS_SERVICE";

   public static void startWork(Context context) {
      Log.i(TAG_LOG, "Start work");
      PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(PollingWorker.class, 1, TimeUnit.HOURS)
          .addTag(TAG_WORK)
          .build();

      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
          NAME_WORK,
          ExistingPeriodicWorkPolicy.REPLACE,
          workRequest
      );
   }

   public static void stopWork(Context context) {
      WorkManager.getInstance(context).cancelAllWorkByTag(TAG_WORK);
   }

   public static boolean isWorkEnabled(Context context) {
      ListenableFuture<List<WorkInfo>> workInfosFuture = WorkManager.getInstance(context).getWorkInfosForUniqueWork(NAME_WORK);

      try {
         // get blocks the calling thread until WorkManager answers.
         List<WorkInfo> infoList = workInfosFuture.get();
         // If no work was ever enqueued under this name, the list is empty and this reports
         // disabled.
         if(infoList.size() < 1){
            return false;
         }
         WorkInfo.State currentState = infoList.get(0).getState();
         // A periodic job goes back to ENQUEUED between runs; cancelled, failed and blocked states
         // count as disabled.
         return currentState == WorkInfo.State.ENQUEUED || currentState == WorkInfo.State.RUNNING;
      } catch (ExecutionException e) {
         e.printStackTrace();
         return false;
      } catch (InterruptedException e) {
         e.printStackTrace();
         return false;
      }
   }
}
