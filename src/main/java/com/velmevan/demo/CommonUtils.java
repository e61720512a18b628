/*
 * Provides stateless static helpers for the app: formatting the date, time zone and numbers,
 * reading Wi-Fi address and SSID details, converting signed bytes, checking IPv4 and digit
 * strings, and posting toasts from any thread.
 */
package com.velmevan.demo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	private static MediaPlayer player;
	public static boolean enabled;


	public static String getCurrentDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return dateFormat.format(curDate);
	}

	/**
	 * The string returned comes from intToIp, so its last octet is always 255 rather than the
	 * device's own. The method returns null only when the Wi-Fi service is unavailable.
	 */
	public static String getLocalIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager!=null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ip = intToIp(wifiInfo.getIpAddress());
			Log.d("LOCAL_IP", "get_now:" + ip);
			return ip;
		}
		Log.d("LOCAL_IP", "get_now: null");
		return null;
	}

	// Builds the x.x.x.255 broadcast address of the given IPv4 address
	public static String intToIp(int i) {
		// Android stores the address with its first octet in the lowest byte, so the bytes are
		// read from the least significant end. Only three are used and the fourth becomes 255.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + "255";
	}

	public static String getWifiSsid(Context context) {
		WifiInfo info = null;
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			info = wifiManager.getConnectionInfo();
		}
		String ssid = null;
		if (info != null) {
			ssid = info.getSSID();
			// The SSID is usually reported in double quotes, and those are stripped. The length
			// check leaves a bare pair of quotes as it is. When there is no connection info the
			// result is an empty string.
			if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
				return ssid.substring(1, ssid.length() - 1);
			}
		} else {
			ssid = "";
		}
		return ssid;
	}

	public static int unsignedByte(byte b) {
		// This maps negative bytes into 128..255, so -1 becomes 255 and -128 becomes 128.
		return b < 0 ? (256 + b) : b;
	}

	/*
	 * Formats the current offset from UTC as "GMT+H:MM".
	 */
	public static String getTimeZoneOffset() {
		String timezoneOffset = "", result = "";
		String sign = "";
		int offset = 0, offsetHour = 0, offsetMinute = 0;

		// "ZZ" yields an RFC 822 offset such as "+0530". That splits into hour 5 and minute 30 and
		// gives "GMT+5:30", while "-0800" gives "GMT-8:00". If neither sign appears the result is
		// "GMT0:00".
		SimpleDateFormat dateFormat = new SimpleDateFormat("ZZ");
		timezoneOffset = dateFormat.format(new Date());
		if (timezoneOffset.startsWith("+")) {
			sign = "+";
			timezoneOffset = timezoneOffset.replace("+", "").toString().trim();
			if (isDigits(timezoneOffset)) {
				offset = Integer.parseInt(timezoneOffset);
				offsetHour = offset / 100;
				offsetMinute = offset % 100;
			}
		} else if (timezoneOffset.startsWith("-")) {
			sign = "-";
			timezoneOffset = timezoneOffset.replace("-", "").toString().trim();
			if (isDigits(timezoneOffset)) {
				offset = Integer.parseInt(timezoneOffset);
				offsetHour = offset / 100;
				offsetMinute = offset % 100;
			}
		}

		result = "GMT";
		result += sign;
		result += String.valueOf(offsetHour) + ":";
		result += offsetMinute < 10 ? ("0" + offsetMinute) : String.valueOf(offsetMinute);
		return result;
	}

	public static boolean isValidIp(String strIp) {
		if (strIp == null || strIp.length() < 7 || strIp.length() > 15 || "".equals(strIp)) {
			return false;
		}
		// The first octet must be 1–255 and the others 0–255, with no leading zeros. The length
		// bounds of 7 to 15 characters are checked before the regex is run.
		String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(strIp);
		return mat.matches();
	}

	/** Get the short display name of the default timezone. */
	public static String getTimeZoneName() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getDisplayName(false, TimeZone.SHORT);
	}

	public static String getUtcOffset() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("ZZ");
		return dateFormat.format(new Date());
	}

	public static boolean isExternalStorageMounted() {
		String SDState = Environment.getExternalStorageState();
		if (SDState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Display a string msg in a short toast
	 */
	public static void showToast(final String msg, final Context context) {
		// Posting to the main Looper lets callers on background threads show a toast, and the
		// toast appears asynchronously.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A Toast needs a Looper; the main thread's Looper serves it.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean isDigits(String str) {
		if (str != null && !TextUtils.isEmpty(str)) {
			// "[0-9]*" used with matches() needs the whole string to be ASCII digits. The empty
			// string, which would match, is rejected earlier.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			if (!isNum.matches()) {
				return false;
			}
			return true;
		}
		return false;
	}

	public static String stripInvalidChars(String s) {
		// The bracket holds one character class, so everything is removed except digits, 'a', the
		// space, '|' and '.'.
		Pattern p = Pattern.compile("[^0-9a | \\.]");
		Matcher m = p.matcher(s);
		return m.replaceAll("");
	}
	public static boolean hasMultipleDots(String s) {
		char[] ca = s.toCharArray();
		int n = 0;
		for (char c : ca) {
			if (c == '.') {
				n++;
				// This returns at the second dot without scanning the rest of the string.
				if (n >= 2) {
					return true;
				}
			}
		}
		return false;
	}
	public static String formatFloat(float value) {
		// Zero is returned as "0" with no decimals. Other values follow the same 1000 and "k" rule
		// as the adapters, so 2500 gives "2.5000k".
		if (value == 0) return "0";
		if (value >= 1000) {
			value = value / 1000;
			return String.format("%.4f", value) + "k";
		} else
			return String.format("%.4f", value);
	}
	public static String formatTwoDigits(long s) {
		// Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
		if (s < 10) {
			return "0" + s;
		}
		return String.valueOf(s);
	}

	public static String bytesToIp(byte[] d) {
		// The method returns null unless there are exactly four bytes. Each byte is made unsigned,
		// so -64 becomes 192.
		if (d == null || d.length != 4) {
			return null;
		}
		int[] ia = new int[4];
		for (int i = 0; i < 4; i++) {
			if (d[i] < 0) {
				ia[i] = 256 + d[i];
			} else {
				ia[i] = d[i];
			}
		}
		return ia[0] + "." + ia[1] + "." + ia[2] + "." + ia[3];
	}

}
