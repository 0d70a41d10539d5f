/*
 * Reads device and app facts for reporting: package data, network type, form factor, a local IP
 * address and a three-part OS version. The methods keep no state, and most return a fixed
 * fallback, either an empty string or null, when the platform cannot answer.
 */
package com.valsafen.android.internal.common;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Returns the package name from the app's own PackageInfo, or an empty string if the lookup
     * fails.
     */
    @NonNull
    public static String getApplicationName(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A failed lookup gives an empty string, while a null versionName from the package is passed
     * through.
     */
    @Nullable
    public static String getApplicationVersion(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns "wlan" for Wi-Fi and "mobile" for cellular. Any other network type, no active
     * network or a missing ACCESS_NETWORK_STATE permission gives null, and the missing permission
     * also logs an error.
     */
    @Nullable
    public static String getConnectionType(@NonNull Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                NetworkInfo inf = cm.getActiveNetworkInfo();
                if (inf.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wlan";
                }
                if (inf.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return "mobile";
                }
            }
        } else {
            Log.e(
                    TAG,
                    "Requesting connection type with missing ACCESS_NETWORK_STATE permission in AndroidManifest.xml"
            );
        }
        return null;
    }

    /**
     * TV UI mode takes precedence over screen size. Otherwise the size bits of screenLayout
     * decide: large and extra-large screens count as tablets, and small, normal or undefined sizes
     * as phones.
     */
    @NonNull
    public static String getDeviceType(@NonNull Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "tv";
        }

        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "tablet";
        } else {
            return "phone";
        }
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first address
     * that is neither loopback nor link-local, IPv4 or IPv6 alike. If none is found or any error
     * occurs, it returns an empty string.
     */
    @NonNull
    public static String getIPaddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not obtain Device IP address: " + ex.toString());
        }
        return "";
    }

    /**
     * Pads the release string to three dot-separated parts: "9" becomes "9.0.0" and "9.1" becomes
     * "9.1.0", while three or more parts are returned unchanged.
     */
    @NonNull
    public static String getOSMajorMinorPatch() {
        String version = Build.VERSION.RELEASE;
        String[] parts = version.split("\\.");

        if (parts.length == 1) { // Only major version
            return version + ".0.0";
        }
        if (parts.length == 2) { // Only major-minor version
            return version + ".0";
        }

        return version;
    }
}
