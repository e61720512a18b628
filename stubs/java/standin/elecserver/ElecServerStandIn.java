// Stand-in for the electricity statistics server: CustomerServlet's 7 method= operations over simulated per-MAC meter readings.
package standin.elecserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ElecServerStandIn implements HttpHandler {
	// Settings: the loopback address it binds (point AppConfig.defaultIp at it); the app's port and path are fixed.
	public static String host = System.getProperty("elecserver.host", "127.0.0.3");
	public static final int PORT = 8080;
	public static final String PATH = "/myApp/servlet/CustomerServlet";

	// Per MAC: {price, sprice, startTime, endTime}; times are yyyyMMddHH, 0 = no special window.
	private final Map<String, double[]> prices = new HashMap<String, double[]>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			host = args[0];
		}
		new ElecServerStandIn().start();
		System.out.println("electricity server stand-in on http://" + host + ":" + PORT + PATH);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
		server.createContext(PATH, this);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		try {
			answer = answer(p);
		} catch (RuntimeException e) {
			answer = "0";
		}
		byte[] out = answer.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(Map<String, String> p) {
		String method = String.valueOf(p.get("method")), mac = p.get("elec_mac"), uid = p.get("user_uid");
		if (mac == null || mac.isEmpty()) {
			return "0";
		}
		double[] pr = prices.get(mac);
		if (pr == null) {
			pr = new double[] {0.5, 0, 0, 0};
			prices.put(mac, pr);
		}
		if ("get_elec_price_infos".equals(method)) {
			return String.format(Locale.US, "{\"switchMac\":%s,\"price\":%.4f,\"sprice\":%.4f,\"startTime\":%d,\"endTime\":%d}",
					quote(mac), pr[0], pr[1], (long) pr[2], (long) pr[3]);
		}
		if ("set_elec_price".equals(method)) {
			pr[0] = price(p.get("price_normal"));
			return "1";
		}
		if ("set_elec_sp_price".equals(method)) {
			double sp = price(p.get("price_sp"));
			long start = Long.parseLong(p.get("start_time")), end = Long.parseLong(p.get("end_time"));
			pr[1] = sp;
			pr[2] = start;
			pr[3] = end;
			return "1";
		}
		Calendar from = date(p.get("start_index")), now = Calendar.getInstance();
		StringBuilder sb = new StringBuilder("{\"userUid\":").append(quote(uid == null ? "" : uid)).append(",\"respBody\":[");
		if ("get_hour_elec_info".equals(method)) {
			for (int h = 0; h < 24; h++) {
				from.set(Calendar.HOUR_OF_DAY, h);
				if (from.after(now)) {
					break;
				}
				entry(sb, mac, pr, from, 1);
			}
		} else if ("get_day_elec_info".equals(method)) {
			long last = Long.parseLong(p.get("end_index")) / 100;
			for (; key(from) / 100 <= last && !from.after(now); from.add(Calendar.DAY_OF_MONTH, 1)) {
				entry(sb, mac, pr, from, 24);
			}
		} else if ("get_month_elec_info".equals(method)) {
			long last = Long.parseLong(p.get("end_index")) / 10000;
			from.set(Calendar.DAY_OF_MONTH, 1);
			for (; key(from) / 10000 <= last && !from.after(now); from.add(Calendar.MONTH, 1)) {
				entry(sb, mac, pr, from, from.getActualMaximum(Calendar.DAY_OF_MONTH) * 24);
			}
		} else {
			return "0";
		}
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.setLength(sb.length() - 1);
		}
		return sb.append("]}").toString();
	}

	// One list entry for the given number of hours from t on (up to now): kWh used, average W, cost at the set prices.
	private static void entry(StringBuilder sb, String mac, double[] pr, Calendar t, int hours) {
		Calendar c = (Calendar) t.clone(), now = Calendar.getInstance();
		double kwh = 0, cost = 0;
		int counted = 0;
		for (; counted < hours && !c.after(now); counted++, c.add(Calendar.HOUR_OF_DAY, 1)) {
			// Each hour's kWh is generated from the MAC and the hour key, the same on every call,
			// rather than read from a meter as the real server does.
			double e = hourKwh(mac, key(c));
			int h = c.get(Calendar.HOUR_OF_DAY);
			boolean special = pr[2] > 0 && pr[3] > 0 && h >= (long) pr[2] % 100 && h < (long) pr[3] % 100;
			kwh += e;
			cost += e * (special ? pr[1] : pr[0]);
		}
		sb.append(String.format(Locale.US, "{\"switchMac\":%s,\"elecKwh\":%.4f,\"elecW\":%.1f,\"elecPrice\":%.3f,\"elecTime\":%d},",
				quote(mac), kwh, kwh * 1000 / Math.max(1, counted), cost, key(t)));
	}

	// Simulated meter: the kWh a MAC's load used in hour key (yyyyMMddHH), fixed per MAC and hour; a daily profile.
	private static double hourKwh(String mac, long key) {
		int h = (int) (key % 100);
		double load = 40 + Math.abs(mac.hashCode() % 160);
		double profile = h < 6 ? 0.2 : (h >= 7 && h < 9) || (h >= 18 && h < 23) ? 1.0 : 0.5;
		return load * profile * (0.8 + 0.4 * new Random((mac.hashCode() * 1000003L ^ key) * 0x9E3779B97F4A7C15L).nextDouble()) / 1000;
	}

	private static Calendar date(String index) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(index.substring(0, 4)), Integer.parseInt(index.substring(4, 6)) - 1,
				Math.max(1, Integer.parseInt(index.substring(6, 8))));
		return c;
	}

	private static long key(Calendar c) {
		return c.get(Calendar.YEAR) * 1000000L + (c.get(Calendar.MONTH) + 1) * 10000L + c.get(Calendar.DAY_OF_MONTH) * 100L
				+ c.get(Calendar.HOUR_OF_DAY);
	}

	// CommonUtils.formatFloat's form: "0.5000", "1.0000k" for 1000 and above (a comma decimal is accepted too).
	private static double price(String s) {
		s = s.trim().replace(',', '.');
		return s.endsWith("k") ? Double.parseDouble(s.substring(0, s.length() - 1)) * 1000 : Double.parseDouble(s);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
