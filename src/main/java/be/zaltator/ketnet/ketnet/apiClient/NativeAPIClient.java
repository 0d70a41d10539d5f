package be.zaltator.ketnet.ketnet.apiClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NativeAPIClient extends ReactContextBaseJavaModule {

   // Preferences
   public static final String TAG_PREF = "API_CLIENT_PREFERENCES";
   public static final String KEY_BASE_URL = "API_CLIENT_BASE_URL";

   // Logs
   public static final String TAG_LOG = "NATIVE_API_CLIENT";

   // Values
   public static final String DEFAULT_BASE_URL = "https://api.service.example";

   private SharedPreferences sharedPreferences;

   public NativeAPIClient(@Nullable ReactApplicationContext reactContext) {
      super(reactContext);
      // Opens the same preference file that getBaseUrl reads, so a URL stored here is visible to
      // background work that has no React context.
      this.sharedPreferences = reactContext.getSharedPreferences(TAG_PREF, Context.MODE_PRIVATE);
   }

   @NonNull
   @Override
   public String getName() {
      return "NativeAPIClient";
   }

   @ReactMethod
   public void configure(String url) {
      Log.w(TAG_LOG, "Configured the api to" );
      Log.w(TAG_LOG, url);
      // The URL is stored, not checked, so whatever string is passed becomes the base for later
      // requests.
      this.persistBaseUrl(url);
   }

   /**
    * Persists the base url to shared preferences so it can be used for calling through native notification workers.
    */
   private void persistBaseUrl(String baseUrl) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(KEY_BASE_URL, baseUrl);
      editor.apply(); // apply writes async
   }

   /**
    * Fetches the base url from the shared preference TAG_PREF and returns the configured base url.
    */
   static public String getBaseUrl(Context context) {
      SharedPreferences sharedPreferences = context.getSharedPreferences(TAG_PREF, Context.MODE_PRIVATE);
      // Until configure has stored a URL, DEFAULT_BASE_URL is returned.
      return sharedPreferences.getString(KEY_BASE_URL, DEFAULT_BASE_URL);
   }

   /**
    * Fetches the url to pull the notifications
    */
   static public String getUrlPullNotifications(Context context) {
      return NativeAPIClient.getBaseUrl(context) + "/notifications";
   }
}
