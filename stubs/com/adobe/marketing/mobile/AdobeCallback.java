// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): callback interface.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
