// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK, a sign-in service not served by Maven
// Central: a plain answer of a call, kept as JSON.
package com.gigya.android.sdk.api;

public class GigyaApiResponse {
    private final String json;

    public GigyaApiResponse(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
