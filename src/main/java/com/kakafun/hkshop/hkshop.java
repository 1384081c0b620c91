/*
 * Runs the Cordova page and copies text shared by ACTION_SEND into ConfigData.receivetext, at
 * launch and again whenever another intent reaches the running activity. The static appContext is
 * filled in onCreate so that code without an activity reference can get a context.
 * startApplication and checkApplication make the same package-manager lookup, and only
 * startApplication goes on to launch the app.
 */
package com.kakafun.hkshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher activity: hosts the Cordova web page, keeps text shared to the app, and starts or
 * checks other apps for KaKaUtil.
 */
public class hkshop extends CordovaActivity {

    /**
     * Holds the application context rather than the activity, so the static field does not keep an
     * activity alive. It is null until the first onCreate.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // The launching intent is read here because onNewIntent only sees intents delivered to an
        // instance that already exists.
        receiveText(getIntent());
        loadUrl(launchUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receiveText(intent);
    }

    private void receiveText(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Needs both a SEND action and non-null text. A later share overwrites one that has not
        // been read yet, and any other intent leaves the stored text as it is.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && text != null) {
            ConfigData.receivetext = text;
        }
    }

    /**
     * Returns false when the package has no launcher activity. Otherwise it starts that activity
     * with the given value as the "keyis" extra.
     */
    public boolean startApplication(String appname, String keyis) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(appname);
        if (intent == null) {
            return false;
        }
        intent.putExtra("keyis", keyis);
        startActivity(intent);
        return true;
    }

    public boolean checkApplication(String appname, String keyis) {
        return getPackageManager().getLaunchIntentForPackage(appname) != null;
    }
}
