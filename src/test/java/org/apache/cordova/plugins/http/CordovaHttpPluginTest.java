/*
 * Robolectric tests for CordovaHttpPlugin against PluginCall's loopback server. They cover get and
 * post over plain HTTP, an unknown action, and a request after the server has stopped. They also
 * cover HTTPS with a freshly generated self-signed key, which fails until acceptAllCerts is turned
 * on. That switch is static and shared by every request, so the second test turns it off again in
 * finally, leaving later tests in the same JVM with the default checks.
 */
package org.apache.cordova.plugins.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.kakafun.hkshop.hkshop;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.cordova.plugins.PluginCall;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CordovaHttpPluginTest {

    private final hkshop app = Robolectric.buildActivity(hkshop.class).setup().get();

    private String http(String action, Object... args) throws Exception {
        return PluginCall.call(app, "CordovaHttpPlugin", action, args);
    }

    @Test
    public void getAndPost() throws Exception {
        HttpServer server = PluginCall.server(null);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("OK GET ", http("get", url + "/200"));
            // A 500 answer still carries the echoed body, so the expected message keeps "GET "
            // while the status becomes ERROR.
            assertEquals("ERROR GET ", http("get", url + "/500"));
            // The JSON object is sent as a form-encoded body, with the space in "x y" sent as "+".
            assertEquals("OK POST a=1&b=x+y", http("post", url + "/200", new JSONObject("{\"a\":1,\"b\":\"x y\"}")));
            // put is not an action, so execute returns false and call gives null.
            assertNull(http("put", url + "/200"));
        } finally {
            server.stop(0);
        }
        // The stopped server no longer accepts the connection, and the test expects the
        // exception's simple class name as the error message.
        assertEquals("ERROR HttpRequestException", http("get", url + "/200"));
    }

    @Test
    public void certificatesAreCheckedUnlessAllAreAccepted() throws Exception {
        File keys = File.createTempFile("hkshop", ".p12");
        // createTempFile only reserves a unique name. The file is deleted so that keytool writes a
        // new keystore at that path.
        keys.delete();
        keys.deleteOnExit();
        // Uses the keytool of the running JDK to make a key pair with a self-signed certificate.
        // waitFor makes sure the keystore is written before it is loaded.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret")
                .inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its self-signed certificate, which
        // the client's default trust store does not know.
        ssl.init(factory.getKeyManagers(), null, null);
        HttpServer server = PluginCall.server(ssl);
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/200";
        try {
            assertEquals("ERROR SSLHandshakeException", http("get", url));
            // success() with no message sends status OK, whose message text is also OK, which
            // gives "OK OK".
            assertEquals("OK OK", http("acceptAllCerts", true));
            assertEquals("OK GET ", http("get", url));
        } finally {
            http("acceptAllCerts", false);
            server.stop(0);
        }
    }
}
