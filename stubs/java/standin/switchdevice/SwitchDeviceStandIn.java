// Stand-in for the smart switches, the dongle, the relay server and the Wi-Fi module on the LAN: simulated devices answering the app's UDP frames.
package standin.switchdevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Binds address:8866 (LAN), address:serverPort (relay server, default 80) and address:48899 (AP
 * config). Frames from the app: 0x55, netKind, command, MAC[6], phone address[6], kind, data.
 * Answers on 8866 are 0xAA frames, on the server port 0xCC frames (0xCC, phone[6], MAC[6], then
 * the 0xAA frame from its byte 1), both sent back to the sender.
 * Run: java -cp target/classes standin.switchdevice.SwitchDeviceStandIn [address [serverPort]];
 * then type "alarm <zone bits>" to make the alarm host report an alarm, "quit" to stop.
 */
public class SwitchDeviceStandIn {
	public static class Device {
		public final byte[] mac;
		public final int kind;
		public int value, lock, zone, travel, server, temperature = 22;
		public final byte[] timers = new byte[12];
		public final byte[] password = { 1, 2, 3, 4, 5, 6 };
		final int[] delay = new int[2], bits = new int[2];
		final long[] delaySet = new long[2];
		public final HashMap<Integer, byte[]> codes = new HashMap<Integer, byte[]>();
		/** IR repeater: the slot last sent (-1 none); learnFails makes a learn answer 0x22 (nothing learned). */
		public int sent = -1;
		public boolean learnFails;

		Device(int n, int kind) {
			mac = new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, (byte) n };
			this.kind = kind;
		}
	}

	public final String address;
	public int serverPort = 80;
	/** IPv4 addresses of server 1 and 2 (both this address at first). */
	public byte[][] servers;
	public final List<Device> devices = new ArrayList<Device>();
	public String ssid, key, lastAt;
	public int area, zoneHour, zoneMinute;
	public byte[] clock;
	private DatagramSocket lan, server, ap;
	public SmartLinkReceiver smartLink;
	private SocketAddress lastApp;
	private int learned;

	public SwitchDeviceStandIn(String address) {
		this.address = address;
		try {
			byte[] ip = InetAddress.getByName(address).getAddress();
			servers = new byte[][] { ip, ip };
		} catch (IOException e) {
			throw new IllegalArgumentException(address);
		}
		// light, 2-gang, 3-gang, dimmer, fan, IR repeater, socket, curtain, alarm host,
		// thermostat, dongle, slider curtain, metering switch
		int[] kinds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13, 16, 33 };
		for (int i = 0; i < kinds.length; i++)
			devices.add(new Device(i + 1, kinds[i]));
	}

	public Device device(int kind) {
		for (Device d : devices)
			if (d.kind == kind)
				return d;
		return null;
	}

	public void start() throws IOException {
		lan = listen(8866);
		server = listen(serverPort);
		ap = listen(48899);
		(smartLink = new SmartLinkReceiver(address, "ACCF23000099")).start();
	}

	public void stop() {
		for (DatagramSocket s : new DatagramSocket[] { lan, server, ap })
			if (s != null)
				s.close();
		if (smartLink != null)
			smartLink.close();
	}

	/** The alarm host reports an alarm in the given zones to the last phone heard on the LAN. */
	public synchronized void alarm(int zones) throws IOException {
		Device d = device(9);
		d.value |= 0x08;
		d.zone = zones;
		if (lastApp != null) {
			byte[] f = frame(10, 0x12, d);
			lan.send(new DatagramPacket(f, f.length, lastApp));
		}
	}

	private DatagramSocket listen(int port) throws IOException {
		final DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(address), port));
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[2048];
				while (!s.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						s.receive(p);
						handle(s, p.getSocketAddress(), Arrays.copyOf(buf, p.getLength()));
					} catch (IOException e) {
						if (!s.isClosed())
							e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return s;
	}

	private synchronized void handle(DatagramSocket s, SocketAddress from, byte[] r) throws IOException {
		if (s == ap) {
			String a = answerAp(new String(r, "ISO-8859-1").trim());
			if (a != null)
				s.send(new DatagramPacket(a.getBytes(), a.length(), from));
			return;
		}
		if (r.length < 16 || r[0] != 0x55)
			return;
		if (s == lan)
			lastApp = from;
		int cmd = r[2] & 0xff;
		byte[] mac = Arrays.copyOfRange(r, 3, 9), data = Arrays.copyOfRange(r, 16, r.length);
		byte[] phone = Arrays.copyOfRange(r, 9, 15);
		if (cmd == 0x50) { // hello: the dongle answers with its password digits
			Device d = device(13);
			byte[] f = frame(2, cmd, d);
			System.arraycopy(d.password, 0, f, 11, 6);
			reply(s, from, f, phone);
		} else if (cmd == 0x13) { // clock
			clock = data;
		} else if (cmd == 0x15 || cmd == 0x12 && Arrays.equals(mac, new byte[6])) { // scan round / status of all
			if (cmd == 0x15) {
				area = data[0];
				zoneHour = data[1];
				zoneMinute = data[2];
			}
			for (Device d : devices)
				if (d.kind != 13)
					reply(s, from, frame(10, 0x12, d), phone);
		} else {
			for (Device d : devices)
				if (Arrays.equals(d.mac, mac) && cmd != 0x51 && cmd != 0x52 && cmd != 0x53)
					reply(s, from, execute(d, cmd, data), phone);
		}
	}

	/** Applies a command to a device and returns its answer. */
	private byte[] execute(Device d, int cmd, byte[] data) {
		int k = cmd - 0xa1;
		switch (cmd) {
		case 0x10:
		case 0x11:
			d.value = data[0];
			break;
		case 0x17:
		case 0x18:
			d.lock = cmd == 0x17 ? 1 : 0;
			break;
		case 0x1A:
			d.value = 0;
			break;
		case 0x1B:
			d.value = d.kind == 2 ? 3 : d.kind == 3 ? 7 : d.kind == 4 || d.kind == 5 || d.kind == 16 ? 100 : 1;
			break;
		case 0x1C:
			d.travel = data[0];
			break;
		case 0x14:
			System.arraycopy(data, data.length - 12, d.timers, 0, 12);
			break;
		case 0x21: // learn: a new code for the slot
			if (d.learnFails) {
				cmd = 0x22;
				break;
			}
			d.codes.put(data[0] & 0xff, new byte[] { (byte) 0x5A, (byte) (data[0]), (byte) ++learned, (byte) d.codes.size() });
			break;
		case 0x25:
			d.sent = data[0] & 0xff;
			break;
		case 0x24: // three bytes of two digits: low nibble first
			for (int i = 0; i < 6; i++)
				d.password[i] = (byte) (i % 2 == 0 ? data[i / 2] & 15 : data[i / 2] >> 4 & 15);
			break;
		case 0x29:
			d.server = (data[0] & 0xff) << 8 | data[1] & 0xff;
			break;
		case 0xa1:
		case 0xa2:
			if (data.length >= 2) {
				d.delay[k] = data[0] & 0xff;
				d.bits[k] = data[1];
				d.delaySet[k] = System.currentTimeMillis();
			}
			break;
		}
		byte[] f = frame(10, cmd, d);
		switch (cmd) {
		case 0x19:
			System.arraycopy(d.timers, 0, f, 14, 12);
			break;
		case 0x1C:
			f[14] = (byte) d.travel;
			break;
		case 0x21:
		case 0x25:
			byte[] code = d.codes.get(data[0] & 0xff);
			f[11] = data[0];
			f[12] = (byte) (code != null ? 1 : 0);
			if (code != null)
				System.arraycopy(code, 0, f, 14, code.length);
			break;
		case 0x24:
			for (int i = 0; i < 3; i++)
				f[11 + i] = (byte) (d.password[2 * i + 1] << 4 | d.password[2 * i]);
			break;
		case 0x29: // server number 1/2: that server's address; otherwise the port
			if (d.server == 1 || d.server == 2)
				System.arraycopy(servers[d.server - 1], 0, f, 14, 4);
			else {
				f[12] = (byte) (d.server >> 8);
				f[13] = (byte) d.server;
			}
			break;
		case 0xa1:
		case 0xa2:
			f[14] = (byte) Math.max(0, d.delay[k] - (System.currentTimeMillis() - d.delaySet[k]) / 60000);
			f[15] = (byte) d.bits[k];
			break;
		}
		return f;
	}

	/** 0xAA frame: type (2 hello, 10 answer), command, MAC, kind, value, zone, temperature. */
	private static byte[] frame(int type, int cmd, Device d) {
		byte[] f = new byte[45];
		f[0] = (byte) 0xAA;
		f[2] = (byte) type;
		f[3] = (byte) cmd;
		System.arraycopy(d.mac, 0, f, 4, 6);
		f[10] = (byte) d.kind;
		f[11] = (byte) d.value;
		f[12] = (byte) d.zone;
		f[13] = (byte) (d.kind == 11 || d.kind == 6 ? d.temperature : 0);
		return f;
	}

	private void reply(DatagramSocket s, SocketAddress to, byte[] f, byte[] phone) throws IOException {
		if (s == server) { // relayed: 0xCC, phone, MAC, then the frame from byte 1
			byte[] c = new byte[13 + f.length - 1];
			c[0] = (byte) 0xCC;
			System.arraycopy(phone, 0, c, 1, 6);
			System.arraycopy(f, 4, c, 7, 6);
			System.arraycopy(f, 1, c, 13, f.length - 1);
			f = c;
		}
		s.send(new DatagramPacket(f, f.length, to));
	}

	/** The Wi-Fi module's AT dialogue: discovery gives "ip,mac,model", settings give "+ok". */
	private String answerAp(String line) {
		if (line.equals("HF-A11ASSISTHREAD"))
			return address + ",ACCF23000099,HF-LPB100";
		if (line.startsWith("AT+WSSSID="))
			ssid = line.substring(10);
		else if (line.startsWith("AT+WSKEY="))
			key = line.split(",", 3)[2];
		else if (!line.startsWith("AT+"))
			return null;
		lastAt = line;
		return "+ok";
	}

	public static void main(String[] args) throws Exception {
		SwitchDeviceStandIn s = new SwitchDeviceStandIn(args.length > 0 ? args[0] : "127.0.0.2");
		if (args.length > 1)
			s.serverPort = Integer.parseInt(args[1]);
		s.start();
		System.out.println("switch devices on " + s.address + " (8866, " + s.serverPort + ", 48899)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String l;
		while ((l = in.readLine()) != null && !l.equals("quit"))
			if (l.startsWith("alarm"))
				s.alarm(Integer.parseInt(l.substring(5).trim()));
		if (l == null)
			Thread.sleep(Long.MAX_VALUE);
		s.stop();
	}
}
