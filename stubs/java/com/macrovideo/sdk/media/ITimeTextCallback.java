// Stand-in for the camera SDK's time overlay callback (com.macrovideo.sdk.media.ITimeTextCallback).
package com.macrovideo.sdk.media;

public interface ITimeTextCallback {
	// text is the camera time, "yyyy-MM-dd HH:mm:ss"
	void setTimeText(String text);
}
