/*
 * Keeps the url, params and callback passed to the constructor for subclasses, which read them
 * through the getters. setupSecurity reads a switch that is static for the whole process. A change
 * made through acceptAllCerts therefore reaches every request set up after it, from any plugin
 * call or thread.
 */
package org.apache.cordova.plugins.http;

import java.util.Map;

import org.apache.cordova.CallbackContext;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * Base of the HTTP requests: holds the url, the params and the callback, and applies the app-wide
 * security setting to each request.
 */
public abstract class CordovaHttp {

    // When true, every certificate and host is trusted; off by default.
    private static boolean acceptAllCerts = false;

    private String urlString;
    private Map<?, ?> params;
    private CallbackContext callbackContext;

    public CordovaHttp(String urlString, CallbackContext callbackContext) {
        // Requests built with this constructor pass null params, so getParams can return null.
        this(urlString, null, callbackContext);
    }

    public CordovaHttp(String urlString, Map<?, ?> params, CallbackContext callbackContext) {
        this.urlString = urlString;
        this.params = params;
        this.callbackContext = callbackContext;
    }

    public static void acceptAllCerts(boolean accept) {
        acceptAllCerts = accept;
    }

    protected String getUrlString() {
        return this.urlString;
    }

    protected Map<?, ?> getParams() {
        return this.params;
    }

    protected CallbackContext getCallbackContext() {
        return this.callbackContext;
    }

    protected void setupSecurity(HttpRequest request) {
        // The switch is read at each call, so a request already set up keeps its earlier setting.
        // When the switch is false, nothing is changed and the library's default certificate and
        // host checks stay in force.
        if (acceptAllCerts) {
            request.trustAllCerts();
            request.trustAllHosts();
        }
    }
}
