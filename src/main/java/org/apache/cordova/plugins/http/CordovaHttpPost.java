/*
 * Runnable that sends the base class params as a form-encoded POST to its URL. It reports the
 * UTF-8 response body on the Cordova callback, as success for status 200 to 299 and as error
 * otherwise.
 */
package org.apache.cordova.plugins.http;

import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.cordova.CallbackContext;

import com.github.kevinsawicki.http.HttpRequest;

public class CordovaHttpPost extends CordovaHttp implements Runnable {

    public CordovaHttpPost(String urlString, Map<?, ?> params, CallbackContext callbackContext) {
        super(urlString, params, callbackContext);
    }

    @Override
    public void run() {
        try {
            HttpRequest request = HttpRequest.post(getUrlString());

            // Handle the security stuff
            this.setupSecurity(request);

            // Ask for UTF-8 responses
            request.acceptCharset("UTF-8");

            // Send the params as a form
            request.form(getParams());

            // code() completes the exchange after the form has been written. Failures wrapped in
            // HttpRequestException are reported below by cause, as UnknownHostException,
            // SSLHandshakeException or a generic name.
            int code = request.code();
            String body = request.body("UTF-8");

            if (code >= 200 && code < 300) {
                getCallbackContext().success(body);
            } else {
                getCallbackContext().error(body);
            }
        }
        catch (HttpRequest.HttpRequestException e) {
            if (e.getCause() instanceof UnknownHostException) {
                getCallbackContext().error("UnknownHostException");
            }
            else if (e.getCause() instanceof SSLHandshakeException) {
                getCallbackContext().error("SSLHandshakeException");
            }
            else {
                getCallbackContext().error("HttpRequestException");
            }
        }
    }
}
