// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK, a sign-in service not served by Maven
// Central: the signed-in account with its session signature.
package com.gigya.android.sdk.account.models;

public class GigyaAccount {
    private final String UID;
    private final String UIDSignature;
    private final String signatureTimestamp;

    public GigyaAccount(String uid, String uidSignature, String signatureTimestamp) {
        this.UID = uid;
        this.UIDSignature = uidSignature;
        this.signatureTimestamp = signatureTimestamp;
    }

    public String getUID() {
        return UID;
    }

    public String getUIDSignature() {
        return UIDSignature;
    }

    public String getSignatureTimestamp() {
        return signatureTimestamp;
    }
}
