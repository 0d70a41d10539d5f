package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.reactnativevrteba.VrtEbaPackage;
import com.wellerel.audio.RNVrtAudioPlayerPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list React Native's autolinking would generate for this app: the core package and those of
 * the native libraries its JS uses.
 */
public class PackageList {
   public PackageList(ReactNativeHost reactNativeHost) {
   }

   public ArrayList<ReactPackage> getPackages() {
      return new ArrayList<>(Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new RNVrtAudioPlayerPackage(),
          new VrtEbaPackage()
      ));
   }
}
