// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK, a sign-in service not served by Maven
// Central: the answer of a call.
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaCallback<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(GigyaError error);
}
