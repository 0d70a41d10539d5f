package com.valsafen.android.internal.util.json.exception;

import org.json.JSONArray;

/**
 * JSONArray counterpart of ExceptionPrintingJSONObject.
 */
public class ExceptionPrintingJSONArray {
    private final JSONArray json;

    public ExceptionPrintingJSONArray(JSONArray json) {
        this.json = json;
    }
}
