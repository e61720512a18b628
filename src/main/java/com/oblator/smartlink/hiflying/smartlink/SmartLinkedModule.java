package com.oblator.smartlink.hiflying.smartlink;

/**
 * Holds the MAC and IP strings of a module's reply exactly as received, unchecked.
 */
public class SmartLinkedModule {
    private final String mac;
    private final String ip;

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
