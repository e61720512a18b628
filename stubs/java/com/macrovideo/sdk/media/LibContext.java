// Stand-in for the camera SDK's library context (com.macrovideo.sdk.media.LibContext): the active player.
package com.macrovideo.sdk.media;

import java.util.Arrays;

public class LibContext {
	private static NVPanoPlayer current;

	public static void SetContext(NVPanoPlayer player, Object a, Object b, Object c) {
		current = player;
	}

	public static void stopAll() {
		if (current != null)
			current.StopPlay();
	}

	public static void ClearContext() {
		current = null;
		Arrays.fill(Player.bars, null);
	}
}
