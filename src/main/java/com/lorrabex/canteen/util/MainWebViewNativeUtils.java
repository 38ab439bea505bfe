/*
 * Holds one process-wide listener in a static field. Each set replaces the previous listener, and
 * passing null clears it.
 */
package com.lorrabex.canteen.util;

public class MainWebViewNativeUtils{

    public static WebViewNativeListener mWebViewNativeListener = null;

    public static void setOnWebViewNativeListener(WebViewNativeListener mWebViewNativeListener) {
        MainWebViewNativeUtils.mWebViewNativeListener = mWebViewNativeListener;
    }
    public interface WebViewNativeListener {
        void onWebViewNativeListener(String path);
    }
}
