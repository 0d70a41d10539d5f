/*
 * Lets React Native JavaScript enable, disable and query the periodic notification poll under the
 * module name "PullNotifications". enable and isEnabled delegate to WorkService. disable also
 * cancels alarms already set, because stopping the periodic work alone would leave them to fire.
 */
package be.zaltator.ketnet.ketnet.notifications;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PullNotifications extends ReactContextBaseJavaModule {
   public static String TAG = "NOTIFICATIONS_BRIDGE";
   private NotificationScheduler notificationScheduler;

   public PullNotifications(ReactApplicationContext reactApplicationContext) {
      super(reactApplicationContext);
      this.notificationScheduler = new NotificationScheduler(reactApplicationContext);
   }

   @NonNull
   @Override
   public String getName() {
      return "PullNotifications";
   }

   @ReactMethod
   public void enable() {
      Log.i(TAG, "Start work");
      // WorkService enqueues with the REPLACE policy, so calling enable twice still leaves one
      // periodic job.
      WorkService.startWork(this.getReactApplicationContext());
   }

   @ReactMethod
   public void disable() {
      Log.i(TAG, "Stop work");
      WorkService.stopWork(this.getReactApplicationContext());
      this.notificationScheduler.cancelAll();
   }

   @ReactMethod
   public void isEnabled(Promise promise) {
      // Resolves with a boolean; isWorkEnabled blocks on a WorkManager future, so this call waits
      // on the calling thread.
      promise.resolve(WorkService.isWorkEnabled(this.getReactApplicationContext()));
   }

}
