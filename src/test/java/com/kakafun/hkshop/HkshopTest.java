/*
 * Robolectric tests for two things. Launching hkshop must load the bundled page and register
 * KaKaUtil in the web view's plugin manager. The configured FileProvider authority must serve
 * files from the app's files directory.
 */
package com.kakafun.hkshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.plugins.FileProvider;
import org.apache.cordova.plugins.KaKaUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HkshopTest {

    @Test
    public void launchLoadsThePageWithKaKaUtil() {
        hkshop activity = Robolectric.buildActivity(hkshop.class).setup().get();
        // Start and PluginCall look up the web view by this same id.
        SystemWebView view = activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", view.getUrl());
        // The check uses instanceof, so a plugin registered under the KaKaUtil name but of another
        // class fails the test.
        assertTrue(view.getCordovaWebView().getPluginManager().getPlugin("KaKaUtil") instanceof KaKaUtil);
    }

    @Test
    public void fileProviderSharesTheFilesDirectory() throws Exception {
        Context context = Robolectric.buildActivity(hkshop.class).setup().get().getApplicationContext();
        File file = new File(context.getFilesDir(), "shared.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello");
        }
        // The file is read back through the content resolver rather than from disk. This checks
        // that the URI made for this authority resolves to the very file that was written.
        Uri uri = FileProvider.getUriForFile(context, "com.kakafun.hkshop.provider", file);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
