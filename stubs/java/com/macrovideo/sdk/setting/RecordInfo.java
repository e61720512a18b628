// Stand-in for the camera SDK's record settings (com.macrovideo.sdk.setting.RecordInfo); sizes in MB.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;

public class RecordInfo {
	private final int nResult;
	private int nDiskSize, nDiskRemainSize, nFrameSize;
	private boolean bAutoRecord, bAlarmRecord, audioEnable;

	RecordInfo(int result, SimCamera c) {
		nResult = result;
		if (c != null) {
			nDiskSize = c.diskMB;
			nDiskRemainSize = c.freeMB;
			nFrameSize = c.frameSize;
			bAutoRecord = c.autoRecord;
			bAlarmRecord = c.alarmRecord;
			audioEnable = c.audio;
		}
	}

	public int getnResult() { return nResult; }
	public int getnDiskSize() { return nDiskSize; }
	public int getnDiskRemainSize() { return nDiskRemainSize; }
	public int getnFrameSize() { return nFrameSize; }
	public boolean isbAutoRecord() { return bAutoRecord; }
	public boolean isbAlarmRecord() { return bAlarmRecord; }
	public boolean isAudioEnable() { return audioEnable; }
	public boolean isIs720Enable() { return nFrameSize == 720; }
	public boolean isIs960PEnable() { return nFrameSize == 960; }
	public boolean isIs1080PEnable() { return nFrameSize == 1080; }
}
