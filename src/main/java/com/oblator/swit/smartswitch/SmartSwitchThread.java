package com.oblator.swit.smartswitch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * UDP link to the switches. One socket on port 8866 (SO_REUSEADDR, so screens can share it); the
 * receive thread applies device frames to the database and posts each device frame to the handler as
 * what=3, arg1=length, "msgdata"=a copy of at least 45 bytes. Timers post the other messages:
 * 6 reply timeout, 7 search sent, 9 clock sent, 11/12 offline passes done, 20 group sent, 60
 * password/packet timeout, 2/4/50/100 scan and share steps, 61 dongle password and id.
 * Frames to devices: 0x55, netKind, command, MAC[6], phone address[6], kind, data. netKind 5 goes
 * to the device's learned address (else the LAN broadcast address) on 8866, 6 to the relay server.
 */
public class SmartSwitchThread implements Runnable {
	public interface DataChangeListener {
		/** A search found a new device. */
		void onDeviceFound();

		/** A backup line shared by another phone arrived. */
		void applyBackupLine(String line);
	}

	private static final String TAG = "SmartSwitchThread";
	private static final int PORT = 8866, TIMEOUT = 3000;
	/** Device addresses learned from LAN frames, by MAC string. */
	private static final HashMap<String, String> addresses = new HashMap<String, String>();

	public int mode, savedCount, sendStep;
	public boolean learningActive, waveActive, receiveMode, statusMode, scanMode, busy;

	private final Handler handler;
	private final byte[] phone;
	private final int session;
	private final DataChangeListener listener;
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	private final HashMap<Integer, TimerTask> tasks = new HashMap<Integer, TimerTask>();
	private volatile DatagramSocket socket;
	private volatile Timer timer;
	private boolean found;

	public SmartSwitchThread(Context context, Handler handler, byte netType, int mode, byte[] phoneAddr) {
		this(context, handler, netType, mode, phoneAddr, null);
	}

	public SmartSwitchThread(Context context, Handler handler, byte netType, int mode, byte[] phoneAddr,
			DataChangeListener listener) {
		this.handler = handler;
		this.mode = session = mode;
		phone = phoneAddr;
		this.listener = listener;
	}

	/** Binds AppConfig.bindHost:port and starts receiving; mode 24 (collect) polls the LAN every 2 s. */
	public boolean openSocket(int port) {
		DatagramSocket s = null;
		try {
			s = new DatagramSocket(null);
			s.setReuseAddress(true);
			s.setBroadcast(true);
			s.bind(new InetSocketAddress(AppConfig.bindHost, port));
		} catch (IOException e) {
			Log.d(TAG, "bind " + port + ": " + e);
			if (s != null)
				s.close();
			return false;
		}
		socket = s;
		timer = new Timer(true);
		new Thread(this, TAG).start();
		if (mode == 24)
			timer.schedule(new TimerTask() {
				public void run() {
					transmit(frame(0x12, null, 0, 5), AppConfig.broadcastHost, PORT);
				}
			}, 0, 2000);
		return true;
	}

	public void stopReceiving() {
		Timer t = timer;
		timer = null;
		if (t != null)
			t.cancel();
		synchronized (tasks) {
			tasks.clear();
		}
		DatagramSocket s = socket;
		socket = null;
		if (s != null)
			s.close();
	}

	/** Ends a scan or a share transfer; the socket stays open. */
	public void stop() {
		scanMode = receiveMode = statusMode = found = false;
		for (int what : new int[] { 2, 4, 9, 50, 60 })
			cancel(what);
	}

	public void run() {
		DatagramSocket s = socket;
		while (s != null && !s.isClosed()) {
			byte[] buf = new byte[2048];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				break;
			}
			received(p.getAddress().getHostAddress(), p.getPort(),
					Arrays.copyOf(buf, Math.max(p.getLength(), 45)), p.getLength());
		}
	}

	private void received(String from, int port, final byte[] d, int len) {
		if (mode == 25) { // AP config: any answer of the module moves on to the next step
			if (port == 48899)
				post(3, sendStep);
			return;
		}
		if (d[0] == 0x55) { // a phone's frame: share requests of other phones, or our own broadcast
			if (d[2] == 0x51 && statusMode)
				post(51, 1);
			else if (d[2] == 0x52 && receiveMode)
				post(52, d[16]);
			else if (d[2] == 0x53 && statusMode)
				post(53, d[16]);
			return;
		}
		if (d[0] != (byte) 0xAA && d[0] != (byte) 0xCC) { // a shared backup line ending in "/<hex index>"
			final String line = new String(d, 0, len).trim();
			if (mode != 21 || !receiveMode || listener == null)
				return;
			try {
				int n = Integer.parseInt(line.substring(line.lastIndexOf('/') + 1), 16);
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.applyBackupLine(line);
						} catch (RuntimeException e) {
							Log.d(TAG, "line " + line);
						}
					}
				});
				post(54, n);
			} catch (NumberFormatException e) {
				Log.d(TAG, "line " + line);
			}
			return;
		}
		if (d[0] == (byte) 0xAA)
			synchronized (addresses) {
				addresses.put(ListDeviceActivity.bytesToMacString(Arrays.copyOfRange(d, 4, 10)), from);
			}
		handler.post(new Runnable() {
			public void run() {
				apply(d);
			}
		});
		Message m = handler.obtainMessage(3, len, 0);
		m.getData().putByteArray("msgdata", d);
		handler.sendMessage(m);
		if (d[0] == (byte) 0xAA && d[2] == 2 && d[10] == 13) { // dongle hello reply: password digits, then its id
			byte[] pwd = Arrays.copyOfRange(d, 11, 23);
			System.arraycopy(d, 4, pwd, 6, 6);
			post(61, pwd);
		}
	}

	/** Applies a status frame (0xAA: netkind 5, 0xCC: 6); in a search, unknown devices are added. */
	private void apply(byte[] d) {
		int o = d[0] == (byte) 0xCC ? 12 : 0;
		byte kind = d[o + 10], cmd = d[o + 3], value = d[o + 11];
		if (d[o + 2] != 10 || kind == 13 || kind == (byte) 0xd6 || cmd == 36 || cmd == 41 || cmd == 0x21
				|| cmd == 0x25)
			return;
		byte[] mac = Arrays.copyOfRange(d, o == 0 ? 4 : 7, o == 0 ? 10 : 13);
		String id = ListDeviceActivity.bytesToMacString(mac);
		byte net = (byte) (o == 0 ? 5 : 6);
		boolean search = mode == 20 || scanMode;
		boolean had = search && db.insertControlDevice(kind, mac, value, d[o + 13], net, id);
		if (db.updateControlState(kind, id, value, net) && search && !had) {
			savedCount++;
			if (session != 20 && UiState.newCount < UiState.newIds.length)
				UiState.newIds[UiState.newCount++] = id;
			if (listener != null)
				listener.onDeviceFound();
			if (scanMode && !found) {
				found = true;
				handler.sendEmptyMessage(100);
			}
		}
	}

	public boolean cancelTimeoutTask6() {
		return cancel(6);
	}

	public void cancelTimeoutTask7() {
		cancel(7);
	}

	public void cancelTimeoutTask60() {
		cancel(60);
	}

	public void stopReceiveTimer() {
		cancel(50);
	}

	/** Restarts the scan watchdog: what=4 when no scan round follows within 20 s. */
	public void resetTimer() {
		arm(4, 20000);
	}

	public void onConnected() {
		cancel(4);
	}

	public void handleTimeout() {
		scanMode = found = false;
		cancel(9);
	}

	public void resetSavedCount() {
		savedCount = 0;
	}

	/** Sends a search (or data) to host:port 3 times per round, then posts 7. */
	public void startRepeatSend(String host, int port, byte[] data, int rounds, byte[] extra) {
		byte[] f = data != null ? data : frame(0x12, null, 0, 5);
		int n = 3 * Math.max(rounds, 1);
		for (int i = 0; i < n; i++)
			send(f, host, port, i * 500L);
		arm(7, n * 500L + 1000);
	}

	/** Sends the phone's clock to the LAN devices, then posts 9. */
	public void startDataSync() {
		Calendar c = Calendar.getInstance();
		send(frame(0x13, null, 0, 5, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), (byte) c.get(Calendar.DAY_OF_WEEK)),
				AppConfig.broadcastHost, PORT, 0);
		arm(9, 1000);
	}

	/** Pass 0 asks the LAN devices for their status (then 11); pass 1 asks the relay server for those still unreached (then 12). */
	public void startOfflineSend(int pass) {
		if (pass == 0) {
			byte[] f = frame(0x12, null, 0, 5);
			send(f, AppConfig.broadcastHost, PORT, 0);
			send(f, AppConfig.broadcastHost, PORT, 500);
			arm(11, 1500);
			return;
		}
		ArrayList<byte[]> rows = rows("netkind = 7 and kind not in (10, 12, 13)");
		for (int i = 0; i < rows.size(); i++)
			toDevice(0x12, Arrays.copyOfRange(rows.get(i), 1, 7), rows.get(i)[0], 6, i * 50L);
		arm(12, 1500 + rows.size() * 50L);
	}

	/** Hello (80 with the phone's MAC) or another command with data, to the LAN. */
	public boolean sendCommand(int cmd, byte[] data) {
		arm(6, TIMEOUT);
		return send(frame(cmd, null, 0, 5, data), AppConfig.broadcastHost, PORT, 0);
	}

	public void sendHello() {
		send(frame(80, null, 0, 5, phone), AppConfig.broadcastHost, PORT, 0);
	}

	public boolean sendTimedCommand(byte[] mac, int port, byte kind, byte value, byte[] addr, int netKind) {
		return command(0x10, mac, kind, netKind, value);
	}

	/** Asks for the four timers (reply 0x19). */
	public boolean sendTimedCommand(byte[] mac, int port, byte kind, byte[] addr, int netKind) {
		return command(0x19, mac, kind, netKind);
	}

	public boolean sendDeviceCommand(byte[] mac, int port, byte kind, byte[] data, byte[] addr, int netKind) {
		return command(0x11, mac, kind, netKind, data);
	}

	/** Sets the date and the four timers (reply 0x14). */
	public boolean sendDeviceCommand(byte[] mac, int port, byte kind, byte[] date, byte[] timers, byte[] addr,
			int netKind) {
		byte[] d = Arrays.copyOf(date, date.length + timers.length);
		System.arraycopy(timers, 0, d, date.length, timers.length);
		return command(0x14, mac, kind, netKind, d);
	}

	/** Points a metering switch at a server port or a server number (reply 0x29). */
	public boolean sendValueCommand(byte[] mac, int port, byte kind, int value, byte[] addr, int netKind) {
		return command(0x29, mac, kind, netKind, (byte) (value >> 8), (byte) value);
	}

	public boolean sendCommandWithFlag(boolean wave, byte[] mac, int port, byte kind, byte cmd, byte[] addr,
			int netKind) {
		waveActive = wave;
		return command(cmd, mac, kind, netKind);
	}

	public boolean sendStatusPacket(byte[] mac, byte kind, int cmd, byte[] addr, int netKind) {
		return command(cmd, mac, kind, netKind);
	}

	/** Changes the dongle password (three bytes of two digits each); arms timeout 60. */
	public boolean sendTimerPacket(byte[] mac, byte kind, byte cmd, byte[] addr, byte[] pwd, int netKind) {
		arm(60, 5000);
		return toDevice(cmd, mac, kind, netKind, 0, pwd);
	}

	/** Curtain travel time in seconds (reply: status of kind 16). */
	public boolean sendPresetCommand(byte[] mac, byte seconds, int netKind, byte[] addr) {
		return command(0x1C, mac, 16, netKind, seconds);
	}

	/** Sends 27 (value 1: all on), 26 (0: all off) or a status query (30) to each member of a room. */
	public boolean startGroupSend(byte kind, String group, int value) {
		if (group == null)
			return false;
		ArrayList<byte[]> rows = rows("groupkind = 1 and groupname = ?",
				db.isControlPresent(group) ? db.getName1(group) : group);
		if (rows.isEmpty())
			return false;
		arm(6, TIMEOUT);
		for (int i = 0; i < rows.size(); i++)
			toDevice(value == 30 ? 0x12 : value == 0 ? 0x1A : 0x1B, Arrays.copyOfRange(rows.get(i), 1, 7),
					rows.get(i)[0], rows.get(i)[7], i * 100L);
		arm(20, rows.size() * 100L + 1000);
		return true;
	}

	/** Delay query, 0xa1 (switch bits) or 0xa2 (whole device); reply [14] minutes, [15] bits. */
	public boolean sendQuery(byte[] mac, byte kind, byte cmd, int netKind, byte[] addr) {
		return command(cmd, mac, kind, netKind);
	}

	public boolean sendDelay(byte[] mac, byte kind, byte minutes, byte cmd, byte bits, int netKind, byte[] addr) {
		return command(cmd, mac, kind, netKind, minutes, bits);
	}

	/** IR learn into slot code (reply 0x21 when learned). */
	public boolean sendLearnCommand(byte[] mac, byte code, byte extra, int netKind, byte[] addr) {
		learningActive = true;
		return command(0x21, mac, 6, netKind, code, extra);
	}

	/** IR send of slot code (reply 0x25). */
	public boolean sendIrCommand(byte[] mac, byte code, byte extra, int netKind, byte[] addr) {
		return command(0x25, mac, 6, netKind, code, extra);
	}

	/** Sends one AP-config line to the Wi-Fi module; the module does not answer "+ok", so that step moves on by itself. */
	public void startApSend(String cmd, String host, int port) {
		send(cmd.getBytes(), host, port, 0);
		if (sendStep == 1)
			schedule(new TimerTask() {
				public void run() {
					post(3, 1);
				}
			}, 300);
	}

	/** A scan round: area code and time zone count times to dest; posts 2 after 1 s and, while scanning, 9 after 3 s. */
	public void startCountedSend(String dest, int port, byte area, int count, int hour, int minute) {
		byte[] f = frame(0x15, null, 0, 5, area, (byte) hour, (byte) minute);
		for (int i = 0; i < count; i++)
			send(f, dest, port, i * 300L);
		arm(2, 1000);
		if (scanMode)
			arm(9, 3000);
	}

	public boolean sendUdp(byte[] data, String host, int port) {
		return send(data, host, port, 0);
	}

	/** Share, receiving phone: asks the phones on the LAN to send (peer posts 51); retried on 50. */
	public void requestReceive() {
		send(frame(0x51, null, 0, 5), AppConfig.localIp, PORT, 0);
		arm(50, 2000);
	}

	/** Share, receiving phone: asks for line n (peer posts 53); retried on 60. */
	public void requestPacket(byte n) {
		send(frame(0x53, null, 0, 5, n), AppConfig.localIp, PORT, 0);
		arm(60, 2000);
	}

	/** Share, sending phone: the number of lines (peer posts 52). */
	public void sendCount(int n) {
		send(frame(0x52, null, 0, 5, (byte) n), AppConfig.localIp, PORT, 0);
	}

	/** A command that expects a reply: arms timeout 6. */
	private boolean command(int cmd, byte[] mac, int kind, int netKind, byte... data) {
		arm(6, TIMEOUT);
		return toDevice(cmd, mac, kind, netKind, 0, data);
	}

	private boolean toDevice(int cmd, byte[] mac, int kind, int netKind, long delay, byte... data) {
		String host = AppConfig.defaultHost;
		int port = AppConfig.serverPort;
		if (netKind == 5) {
			synchronized (addresses) {
				host = addresses.get(ListDeviceActivity.bytesToMacString(mac));
			}
			if (host == null)
				host = AppConfig.broadcastHost;
			port = PORT;
		}
		return send(frame(cmd, mac, kind, netKind, data), host, port, delay);
	}

	private byte[] frame(int cmd, byte[] mac, int kind, int netKind, byte... data) {
		byte[] f = Arrays.copyOf(new byte[] { 0x55, (byte) netKind, (byte) cmd }, 16 + data.length);
		if (mac != null)
			System.arraycopy(mac, 0, f, 3, 6);
		if (phone != null)
			System.arraycopy(phone, 0, f, 9, Math.min(6, phone.length));
		f[15] = (byte) kind;
		System.arraycopy(data, 0, f, 16, data.length);
		return f;
	}

	private boolean send(final byte[] f, final String host, final int port, long delay) {
		return socket != null && schedule(new TimerTask() {
			public void run() {
				transmit(f, host, port);
			}
		}, delay);
	}

	private void transmit(byte[] f, String host, int port) {
		DatagramSocket s = socket;
		try {
			if (s != null)
				s.send(new DatagramPacket(f, f.length, InetAddress.getByName(host), port));
		} catch (IOException e) {
			Log.d(TAG, host + ":" + port + " " + e);
		}
	}

	private boolean schedule(TimerTask t, long delay) {
		Timer tm = timer;
		try {
			if (tm != null) {
				tm.schedule(t, delay);
				return true;
			}
		} catch (IllegalStateException e) {
			Log.d(TAG, "closed");
		}
		return false;
	}

	/** Posts what after delay ms unless cancelled; arming again replaces the pending one. */
	private void arm(final int what, long delay) {
		TimerTask t = new TimerTask() {
			public void run() {
				synchronized (tasks) {
					if (tasks.get(what) != this)
						return;
					tasks.remove(what);
				}
				handler.sendEmptyMessage(what);
			}
		};
		synchronized (tasks) {
			TimerTask old = tasks.put(what, t);
			if (old != null)
				old.cancel();
		}
		schedule(t, delay);
	}

	private boolean cancel(int what) {
		TimerTask t;
		synchronized (tasks) {
			t = tasks.remove(what);
		}
		return t != null && t.cancel();
	}

	private void post(int what, Object value) {
		Message m = handler.obtainMessage(what);
		if (value instanceof Integer)
			m.getData().putInt("msg", (Integer) value);
		else if (value instanceof Byte)
			m.getData().putByte("msg", (Byte) value);
		else
			m.getData().putByteArray("msg", (byte[]) value);
		handler.sendMessage(m);
	}

	/** Control rows matching where: kind, MAC[6], netkind. */
	private ArrayList<byte[]> rows(String where, String... args) {
		ArrayList<byte[]> rows = new ArrayList<byte[]>();
		while (!db.createControlTable()) {
		}
		try {
			db.cursor = db.database.rawQuery("select * from control where " + where, args);
			while (db.cursor.moveToNext()) {
				byte[] r = new byte[8];
				for (int i = 0; i < 8; i++)
					r[i] = (byte) db.cursor.getInt(i == 0 ? 0 : i == 7 ? 25 : i + 5);
				rows.add(r);
			}
		} catch (Exception e) {
			Log.d(TAG, "rows " + e);
		} finally {
			db.closeDatabase();
		}
		return rows;
	}
}
