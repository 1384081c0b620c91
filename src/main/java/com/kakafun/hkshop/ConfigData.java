package com.kakafun.hkshop;

/**
 * Data shared across the app.
 */
public class ConfigData {

    // Text last shared to the app, until KaKaUtil's getReceiveText reads it.
    public static String receivetext = "";
}
