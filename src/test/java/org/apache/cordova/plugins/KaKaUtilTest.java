/*
 * Robolectric tests that drive KaKaUtil's actions through PluginCall and compare the "STATUS
 * message" strings returned. They cover memory and core figures computed here the same way, and
 * launching and checking an app registered only in the shadow package manager. They also cover
 * one-time delivery of shared text, private file write, read and delete (including a path outside
 * the files directory), and synchronous GET and POST against PluginCall's loopback server.
 */
package org.apache.cordova.plugins;

import static org.apache.cordova.plugins.PluginCall.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.kakafun.hkshop.hkshop;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class KaKaUtilTest {

    /**
     * A field initializer, so JUnit builds a fresh activity for each test method, and started
     * intents do not carry over between tests.
     */
    private final hkshop app = Robolectric.buildActivity(hkshop.class).setup().get();

    private String kaka(String action, Object... args) throws Exception {
        return call(app, "KaKaUtil", action, args);
    }

    @Test
    public void figuresAndUnknownAction() throws Exception {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // The expected text is bytes divided by 1048576 with at most two decimals. For example,
        // 268435456 bytes gives "OK 256".
        assertEquals("OK " + df.format(Runtime.getRuntime().maxMemory() / 1048576.0), kaka("getMaxMemory"));
        // Free memory read twice, half a MiB apart: a figure cut to whole MiB would show no decimals in either.
        String first = kaka("getFreeMemory");
        byte[] half = new byte[524288];
        // The digits of half.length contain no decimal separator, so they cannot satisfy the
        // check. Appending them keeps the allocation in use between the two reads.
        String both = first + kaka("getFreeMemory") + half.length;
        assertTrue(both, both.indexOf(new DecimalFormatSymbols().getDecimalSeparator()) >= 0);
        // Counts the cpuN entries in the host's sysfs, so cpu0 to cpu7 give "OK 8". The expected
        // count depends on the machine running the test.
        String[] cpus = new File("/sys/devices/system/cpu/").list((dir, name) -> name.matches("cpu\\d+"));
        assertEquals("OK " + cpus.length, kaka("getNumCores"));
        // An unknown action makes execute return false, which PluginCall reports as null.
        assertNull(kaka("noSuchAction"));
    }

    @Test
    public void otherApps() throws Exception {
        // The other app exists only in Robolectric's package manager. An activity together with a
        // MAIN/LAUNCHER filter is what lets getLaunchIntentForPackage find it.
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        assertEquals("OK success", kaka("checkOtherApp", "com.example.other", "key1"));
        assertEquals("OK success", kaka("showOtherApp", "com.example.other", "key1"));
        // The shadow records the start of showOtherApp rather than performing it, so the target
        // component and the keyis extra can be read back.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals("key1", started.getStringExtra("keyis"));
        // A package that was never registered gives no launch intent, and both actions then report
        // "ERROR error".
        assertEquals("ERROR error", kaka("checkOtherApp", "com.example.none", "key1"));
        assertEquals("ERROR error", kaka("showOtherApp", "com.example.none", "key1"));
    }

    @Test
    public void sharedTextIsDeliveredOnce() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared");
        hkshop shared = Robolectric.buildActivity(hkshop.class, send).setup().get();
        // The second read expects an empty message, so reading clears the stored text and the page
        // receives each share once.
        assertEquals("OK shared", call(shared, "KaKaUtil", "getReceiveText"));
        assertEquals("OK ", call(shared, "KaKaUtil", "getReceiveText"));
    }

    @Test
    public void privateFiles() throws Exception {
        assertEquals("OK success", kaka("writeFile", "notes.txt", "one\ntwo"));
        // The newline is gone when the file is read back, so "one\ntwo" reads as "onetwo".
        assertEquals("OK onetwo", kaka("readFile", "notes.txt"));
        assertEquals("OK success", kaka("delFile", "notes.txt"));
        assertEquals("ERROR error", kaka("readFile", "notes.txt"));
        assertEquals("ERROR error", kaka("delFile", "notes.txt"));
        // Creates a real file one level above the files directory. delFile must still refuse to
        // reach it through "../" and report "ERROR error".
        new File(app.getFilesDir().getParentFile(), "x").createNewFile();
        assertEquals("ERROR error", kaka("delFile", "../x"));
    }

    @Test
    public void syncUrls() throws Exception {
        // A plain HTTP server whose path number becomes the status, so /404 checks that a non-2xx
        // answer gives "ERROR error".
        HttpServer server = PluginCall.server(null);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("OK GET ", kaka("getSyncUrl", url + "/200"));
            assertEquals("ERROR error", kaka("getSyncUrl", url + "/404"));
            assertEquals("OK POST a=1&b=2", kaka("postSyncUrl", url + "/200", "a=1&b=2"));
        } finally {
            // stop runs in finally so the server shuts down even when an assertion fails.
            server.stop(0);
        }
    }
}
