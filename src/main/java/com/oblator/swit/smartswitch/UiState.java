package com.oblator.swit.smartswitch;

/** State shared between screens. */
public class UiState {
	/** Sort mode: grids reorder by dragging and taps on the cells are ignored. */
	public static boolean dragMode;
	public static boolean logEnabled;
	public static String logTag = "EHOME";
	/** Devices collected into the main list (groupZero) or into a room (groupOne), not yet shown there. */
	public static int groupZeroCount, groupOneCount;
	public static String[] groupZeroMacs = new String[100], groupOneMacs = new String[100];
	/** Devices found by a search after the device list was loaded. */
	public static int newCount;
	public static String[] newIds = new String[100];
	/** Server numbers a metering switch can be pointed at. */
	public static int server1 = 1, server2 = 2;
}
