// Stand-in for the camera SDK's recording search (com.macrovideo.sdk.media.RecordFileHelper) over the simulated camera's list.
package com.macrovideo.sdk.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.RecordFileInfo;

import java.util.ArrayList;

public class RecordFileHelper {
	// type 0 all / 1 auto / 3 alarm, month 0-based. Posts 262 with the list and returns 256; -102 when none.
	public static int getRecordFiles(LoginHandle h, Handler handler, int channel, int type, short year, short month, short day,
			short sh, short sm, short ss, short eh, short em, short es, int devId) {
		SimCamera c = h == null || h.getnResult() != 256 ? null : SimCamera.find(devId);
		if (c == null || !c.online)
			return -257;
		int from = sh * 3600 + sm * 60 + ss, to = eh * 3600 + em * 60 + es;
		ArrayList<RecordFileInfo> found = new ArrayList<>();
		for (RecordFileInfo r : c.records) {
			int start = r.getuStartHour() * 3600 + r.getuStartMin() * 60 + r.getuStartSec();
			if ((type == 0 || r.getnType() == type) && r.getnYear() == year && r.getnMonth() == month && r.getnDay() == day
					&& start <= to && start + r.getuFileTimeLen() >= from)
				found.add(r);
		}
		if (found.isEmpty())
			return -102;
		Message m = handler.obtainMessage(0, 262, found.size());
		Bundle b = new Bundle();
		b.putParcelableArrayList("device_param", found);
		m.setData(b);
		handler.sendMessage(m);
		return 256;
	}
}
