package com.oblator.swit.smartswitch;

/**
 * Addresses of the device link and the servers. They are settings: a run or a test points them at
 * this machine (for example the stand-ins' loopback addresses).
 */
public class AppConfig {
	/** Local address the UDP socket binds (port 8866). */
	public static String bindHost = "0.0.0.0";
	/** LAN broadcast address for frames to devices whose address is not known yet. */
	public static String broadcastHost = "255.255.255.255";
	/** Relay server for remote frames and searches; also the server recorded for a device. */
	public static String defaultHost = "127.0.0.1";
	/** UDP port of the relay server. */
	public static int serverPort = 80;
	/** Server port recorded for a device that reports only its server address. */
	public static int defaultPort = 8000;
	/** Electricity server used when a device has no server address of its own. */
	public static String defaultIp = "127.0.0.1";
	/** Subnet broadcast address of the Wi-Fi network (phone-to-phone share, time zone). */
	public static String localIp = "255.255.255.255";
}
