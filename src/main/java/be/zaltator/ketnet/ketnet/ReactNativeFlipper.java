/*
 * Declares a static hook that takes a context and a React instance manager; its body does nothing.
 */
package be.zaltator.ketnet.ketnet;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
