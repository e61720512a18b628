package com.oblator.swit.smartswitch;

/** Settings of the configuration tab: log tag, dongle ids entered by the user, area codes. */
public class AppConfig2 {
	public static String TAG = "EHOME";
	public static String[] remotePwds = new String[100];
	public static int remotePwdCount;
	/** Area codes sent with the time zone. */
	public static byte defaultCode = 0, chinaCode = 1, indonesiaCode = 2, israelCode = 3, australiaCode = 4;
}
