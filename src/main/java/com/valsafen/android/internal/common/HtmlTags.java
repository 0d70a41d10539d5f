package com.valsafen.android.internal.common;

import androidx.annotation.NonNull;

import java.util.List;

public class HtmlTags {

    /**
     * Helper Method to create a script tag
     *
     * @param url source url of the script
     * @return Html string to be used with loadData webview method
     */
    @NonNull
    public static String script(@NonNull String url) {
        // The url is inserted without escaping, so it must not contain a double quote.
        return  "<script src=\"" + url + "\"></script>";
    }

    /**
     * Helper Method to create a style tag
     *
     * @param url url of the stylesheet
     * @return Html string to be used with loadData webview method
     */
    @NonNull
    public static String style(@NonNull String url) {
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + url + "\"/>";
    }

    /**
     * Helper method to create a string containing the list of scripts from a list of script urls
     * @param scripts script urls
     * @return Html script string to be used with loadData webview method
     */
    @NonNull
    public static String scripts(@NonNull List<String> scripts) {
        String result = "";

        for(String script : scripts) {
            // Each tag ends with a newline; an empty list gives "".
            result += HtmlTags.script(script) + "\n";
        }

        return result;
    }

    /**
     * Helper method to create a string containing the list of styles from a list of style urls
     * @param styles stylesheet urls
     * @return Html style string to be used with loadData webview method
     */
    @NonNull
    public static String styles(@NonNull List<String> styles) {
        String result = "";

        for(String style : styles) {
            // Each tag ends with a newline; an empty list gives "".
            result += HtmlTags.style(style) + "\n";
        }

        return result;
    }
}
