// Stand-in for a switch module's Wi-Fi provisioning side: decodes the SSID/password SmartLinker sends (v3 lengths, v7 payloads) and answers "MAC,ip".
package standin.switchdevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SmartLinkReceiver extends Thread {
	public static int port = 49999;
	public static int replyPort = 49998;
	public final String mac;
	public volatile String ssid, pwd;
	private final DatagramSocket socket;
	// [pwd length, pwd, ssid length, ssid, sum & 0xFF], -1 = not seen yet
	private final int[] data = new int[520];
	private int index = -1;

	public SmartLinkReceiver(String address, String mac) throws IOException {
		super("SmartLinkReceiver");
		this.mac = mac;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(address, port));
		setDaemon(true);
		Arrays.fill(data, -1);
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			while (true) {
				p.setLength(buf.length);
				// A real module picks these lengths out of Wi-Fi traffic without joining the
				// network; this stub sees only datagrams sent to its bound port.
				socket.receive(p);
				int n = p.getLength();
				if (n == 3 && buf[0] == 0x7E) {
					data[buf[1] & 0xFF] = buf[2] & 0xFF;
				} else if (n >= 400 && n < 600) {
					index = n - 400;
				} else if (n >= 100 && n < 356 && index >= 0) {
					data[index] = n - 100;
					index = -1;
				} else {
					index = -1;
				}
				if (decoded()) {
					Arrays.fill(data, -1);
					byte[] r = (mac + "," + socket.getLocalAddress().getHostAddress()).getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(r, r.length, p.getAddress(), replyPort));
				}
			}
		} catch (IOException e) {
		}
	}

	private boolean decoded() {
		int pl = data[0];
		if (pl < 0 || data[pl + 1] < 0) return false;
		int end = pl + 2 + data[pl + 1], sum = 0;
		for (int i = 0; i < end; i++) {
			if (data[i] < 0) return false;
			sum += data[i];
		}
		if (data[end] < 0) return false;
		if ((sum & 0xFF) != data[end]) {
			Arrays.fill(data, -1);
			return false;
		}
		pwd = text(1, pl);
		ssid = text(pl + 2, data[pl + 1]);
		return true;
	}

	private String text(int from, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) b[i] = (byte) data[from + i];
		return new String(b, StandardCharsets.UTF_8);
	}

	public void close() {
		socket.close();
	}
}
