// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK, a sign-in service not served by Maven
// Central. Accounts live in this process only: register keeps e-mail and password, login checks them,
// a social provider login always succeeds. Answers are given at once, on the calling thread; the
// session is signed with HMAC-SHA1 under the API key given to init.
package com.gigya.android.sdk;

import android.app.Application;
import android.util.Base64;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Gigya<T extends GigyaAccount> {
    private static final Gigya<GigyaAccount> instance = new Gigya<>();
    private static final Map<String, String[]> accounts = new HashMap<>(); // e-mail -> {password, UID}
    private static final Gson gson = new Gson();
    private static Application application;

    private String apiKey;
    private String apiDomain;
    private String sessionUid;

    public static void setApplication(Application app) {
        application = app;
    }

    @SuppressWarnings("unchecked")
    public static <V extends GigyaAccount> Gigya<V> getInstance(Class<V> accountClass) {
        return (Gigya<V>) instance;
    }

    public void init(String apiKey, String apiDomain) {
        this.apiKey = apiKey;
        this.apiDomain = apiDomain;
        GigyaLogger.debug("init " + apiDomain);
    }

    /**
     * Unlike the real SDK, which opens the provider's sign-in flow, a social login here succeeds
     * at once, with the provider name, a colon and a random UUID as the UID.
     */
    public void login(String provider, Map<String, Object> params, GigyaCallback<? super T> callback) {
        if (notReady(callback)) {
            return;
        }
        if (provider == null || provider.isEmpty()) {
            callback.onError(error(400002, "Missing required parameter: provider"));
            return;
        }
        callback.onSuccess(startSession(provider + ":" + UUID.randomUUID()));
    }

    public void login(String loginId, String password, GigyaCallback<? super T> callback) {
        if (notReady(callback)) {
            return;
        }
        String[] account = accounts.get(key(loginId));
        if (account == null || !account[0].equals(password)) {
            callback.onError(error(403042, "Invalid LoginID"));
            return;
        }
        callback.onSuccess(startSession(account[1]));
    }

    public void register(String email, String password, GigyaCallback<? super T> callback) {
        if (notReady(callback)) {
            return;
        }
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            callback.onError(error(400009, "Validation error"));
            return;
        }
        if (accounts.containsKey(key(email))) {
            callback.onError(error(400003, "Unique identifier exists"));
            return;
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        accounts.put(key(email), new String[] {password, uid});
        callback.onSuccess(startSession(uid));
    }

    public void forgotPassword(String email, GigyaCallback<? super GigyaApiResponse> callback) {
        if (notReady(callback)) {
            return;
        }
        if (!accounts.containsKey(key(email))) {
            callback.onError(error(403047, "Login ID does not exist"));
            return;
        }
        callback.onSuccess(new GigyaApiResponse("{\"errorCode\":0}"));
    }

    public <V> void send(String api, Map<String, Object> params, Class<V> responseClass,
            GigyaCallback<? super V> callback) {
        if (notReady(callback)) {
            return;
        }
        Object regToken = params.get("regToken");
        if (regToken == null || regToken.toString().isEmpty()) {
            callback.onError(error(400002, "Missing required parameter: regToken"));
            return;
        }
        GigyaAccount account;
        // Only these two API names are answered in this stub, and any other gets error 400001,
        // whereas the real send passes any API call on to the service.
        if ("accounts.linkAccounts".equals(api)) {
            String[] site = accounts.get(key(String.valueOf(params.get("email"))));
            if (site == null || !site[0].equals(params.get("password"))) {
                callback.onError(error(403042, "Invalid LoginID"));
                return;
            }
            account = startSession(site[1]);
        } else if ("accounts.socialLogin".equals(api)) {
            account = startSession(params.get("provider") + ":" + UUID.randomUUID());
        } else {
            callback.onError(error(400001, "Unknown API: " + api));
            return;
        }
        callback.onSuccess(gson.fromJson(gson.toJson(account), responseClass));
    }

    public void logout(GigyaCallback<GigyaApiResponse> callback) {
        sessionUid = null;
        callback.onSuccess(new GigyaApiResponse("{\"errorCode\":0}"));
    }

    private boolean notReady(GigyaCallback<?> callback) {
        if (application == null || apiKey == null) {
            callback.onError(error(500001, "Gigya is not initialised"));
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private T startSession(String uid) {
        sessionUid = uid;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the API key given to init, while the real service signs timestamp_UID
            // with the site's secret key instead.
            mac.init(new SecretKeySpec(apiKey.getBytes("UTF-8"), "HmacSHA1"));
            byte[] signature = mac.doFinal((timestamp + "_" + uid).getBytes("UTF-8"));
            return (T) new GigyaAccount(uid, Base64.encodeToString(signature, Base64.NO_WRAP), timestamp);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static GigyaError error(int code, String message) {
        String data = gson.toJson(Map.of("errorCode", code, "errorMessage", message));
        return new GigyaError(code, message, data);
    }
}
