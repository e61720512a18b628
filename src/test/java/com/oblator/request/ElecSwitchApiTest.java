/*
 * Checks that an electricity price saved for one switch through ElecSwitchApi comes back when the
 * price infos are queried, with the electricity server that TestEnv starts. Every API call reports
 * through the handler, which keeps a copy of each message in a list. await polls the newest copy
 * until its what code matches, so the save has to be answered before the read is sent.
 */
package com.oblator.request;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblator.swit.smartswitch.TestEnv;
import com.oblator.swit.smartswitch.elanbon.ElecSwitchPriceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** ElecSwitchApi against the electricity server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElecSwitchApiTest {
	private static final String MAC = "ACCF2300000D";
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message because the looper recycles the original once
			// handleMessage returns, and that would clear the fields the test reads later.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startElecServer();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	private Message await(final int what) throws Exception {
		// Only the newest message counts: an older message with the wanted code does not end the
		// wait if a later one has arrived. The wait lasts up to 5000 ms.
		TestEnv.waitFor("message " + what, 5000, () -> last() != null && last().what == what);
		return last();
	}

	private Message last() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	@Test
	public void priceIsStoredAndReadBack() throws Exception {
		ElecSwitchApi api = ElecSwitchApi.getInstance(RuntimeEnvironment.getApplication());
		api.setElecPrice(RuntimeEnvironment.getApplication(), "u", MAC, "1.25", handler);
		await(116);
		api.getElecPriceInfos(RuntimeEnvironment.getApplication(), "u", MAC, handler);
		// The reply's obj holds the price info. The price comes back as a float, so 1.25 is
		// compared with a tolerance of 0.001.
		ElecSwitchPriceInfo info = (ElecSwitchPriceInfo) await(103).obj;
		assertEquals(MAC, info.getSwitchMac());
		assertEquals(1.25f, info.getPrice(), 0.001f);
	}
}
