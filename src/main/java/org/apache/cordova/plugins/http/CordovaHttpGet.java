/*
 * Runnable that sends one HTTP GET to the URL held by its CordovaHttp base and reports the UTF-8
 * body to the Cordova callback, as success for 2xx and as error otherwise. Connection failures
 * become one of three fixed error names.
 */
package org.apache.cordova.plugins.http;

import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.cordova.CallbackContext;

import com.github.kevinsawicki.http.HttpRequest;

public class CordovaHttpGet extends CordovaHttp implements Runnable {

    public CordovaHttpGet(String urlString, CallbackContext callbackContext) {
        super(urlString, callbackContext);
    }

    @Override
    public void run() {
        try {
            HttpRequest request = HttpRequest.get(getUrlString());

            // Handle the security stuff
            this.setupSecurity(request);

            // Ask for UTF-8 responses
            request.acceptCharset("UTF-8");

            // code() sends the request. The body is read for every status, so error responses
            // still carry the server's text.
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
