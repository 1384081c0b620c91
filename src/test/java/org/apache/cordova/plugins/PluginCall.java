/*
 * Acts as the CallbackContext for a plugin call. A plugin's result can arrive on a pool thread in
 * sendPluginResult, which stores it and opens a one-count latch that call waits on. call finds the
 * plugin in the live activity's PluginManager and turns the result into text. server supplies the
 * loopback endpoint that the HTTP tests talk to.
 */
package org.apache.cordova.plugins;

import com.kakafun.hkshop.hkshop;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;

/**
 * Calls a plugin action as the page's bridge does, through the launched hkshop's PluginManager,
 * and waits for its result.
 */
public class PluginCall extends CallbackContext {

    private final CountDownLatch done = new CountDownLatch(1);
    private PluginResult result;

    private PluginCall() {
        // Given a callback id and no web view. success and error both route through the overridden
        // sendPluginResult, so results never reach a page.
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        // The result is stored before countDown, so once await returns, the waiting thread sees
        // it.
        result = pluginResult;
        done.countDown();
    }

    /** Gives "OK message" or "ERROR message", or null where execute returns false. */
    public static String call(hkshop activity, String service, String action, Object... args) throws Exception {
        PluginCall call = new PluginCall();
        SystemWebView view = activity.findViewById(100);
        if (!view.getCordovaWebView().getPluginManager().getPlugin(service).execute(action, new JSONArray(args), call)) {
            return null;
        }
        // The return value of await is not checked. If no result arrives within 20 seconds, result
        // is still null and the next line throws NullPointerException.
        call.done.await(20, TimeUnit.SECONDS);
        // getStatus gives the ordinal into Status. For example, ordinal 1 is OK, so
        // success("success") reads as "OK success".
        return PluginResult.Status.values()[call.result.getStatus()] + " " + call.result.getStrMessage();
    }

    /**
     * A loopback server, HTTPS where ssl is given, that answers "/CODE" with that status and the
     * method and request body.
     */
    public static HttpServer server(SSLContext ssl) throws Exception {
        // Port 0 lets the system choose a free port, and callers read it back from getAddress.
        InetSocketAddress loopback = new InetSocketAddress("127.0.0.1", 0);
        HttpServer server = ssl == null ? HttpServer.create(loopback, 0) : HttpsServer.create(loopback, 0);
        if (ssl != null) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
        }
        server.createContext("/", exchange -> {
            String body = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The path without its leading slash must be a number, so /404 answers with status
            // 404. Any other path makes parseInt throw inside the handler.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends it, so the client receives a complete body of bytes.length
            // bytes.
            exchange.close();
        });
        server.start();
        return server;
    }
}
