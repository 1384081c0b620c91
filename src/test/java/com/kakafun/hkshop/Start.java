/*
 * main runs the launch test through JUnit and exits with 0 only on success, so a script can act on
 * the result. launch starts the activity with a launcher intent, then parses the app's Cordova
 * config again. It looks up each declared plugin in the live PluginManager and prints the class it
 * resolved to.
 */
package com.kakafun.hkshop;

import android.content.Intent;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches hkshop under Robolectric as Android's launcher does, and prints the
 * URL its web view loaded and the plugin features its config registers. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore, rather than calling launch directly, lets RobolectricTestRunner
        // set up the Android environment the test needs.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        hkshop activity = Robolectric.buildActivity(hkshop.class, intent).setup().get();
        SystemWebView view = activity.findViewById(100);
        PluginManager plugins = view.getCordovaWebView().getPluginManager();
        System.out.println("hkshop loaded " + view.getUrl());
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        for (PluginEntry entry : parser.getPluginEntries()) {
            // getPlugin returns null for a service with no loadable plugin. The following getClass
            // call then throws, and main exits with 1.
            System.out.println("plugin " + entry.service + ": " + plugins.getPlugin(entry.service).getClass().getName());
        }
    }
}
