package pageserver;

import com.wellebex.mobile.tool.Encrypt3Des;
import com.wellebex.mobile.tool.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the bank's page server, which cannot be had: a small HTTP/1.1 server on
 * 127.0.0.1 that serves the HSML pages, stylesheets and images of a site folder and does the
 * server's part of the protocol RequestProcessor and ScriptExecutor show:
 * <ul>
 * <li>a JSESSIONID cookie (32 hex digits) from which the client takes its 8-character
 * Sessionkey;</li>
 * <li>on every answer, the header Service-Number = Encrypt3Des(RandomKey, key, deviceKey,
 * Sessionkey), where key is the app's R.string.wellebex, deviceKey is characters 2-10 of the
 * device id MD5 that ends the User-Agent, and RandomKey is fixed per session;</li>
 * <li>files whose name contains "manifest" get the headers manifestMD5 (MD5 of the file) and
 * manifest-change (whether the posted mac differs from it). Name the manifest *.af (the sample
 * is manifest.af): the client keeps answers whose URL has neither .hsml nor .af on the SD card
 * and would never ask again;</li>
 * <li>submit.hsml answers a form post with an HSML page listing the posted fields, encrypted ones
 * decrypted with the session keys, and whether the checksum S matches;</li>
 * <li>lottery.hsml?kind=wheel|shake|slot[&amp;wheels=3&amp;items=4] draws a result per request:
 * "angle=prize=result", "0=prize=result" (coins) or "i|j|k=prize=result".</li>
 * </ul>
 * Header names go out exactly as written. Missing files get 404.
 * Run: {@code java -cp target/classes pageserver.PageServer <port> <siteDir> <wellebexKey>}.
 */
public class PageServer extends LoopbackServer<PageServer> {

	private final File site;

	private final String appKey;

	/** JSESSIONID to that session's RandomKey. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private final SecureRandom random = new SecureRandom();

	public PageServer(int port, File site, String appKey) throws IOException {
		super(port);
		this.site = site.getCanonicalFile();
		this.appKey = appKey;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: PageServer <port> <siteDir> <wellebexKey>");
			System.exit(2);
		}
		PageServer server = new PageServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
		System.out.println("PageServer on http://127.0.0.1:" + server.getPort() + "/");
		server.start();
		Thread.currentThread().join();
	}

	@Override
	protected void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h; (h = readLine(in)).length() > 0;) {
				int c = h.indexOf(':');
				headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0;) {
				off += n;
			}
			// RequestProcessor appends GET parameters as "&k=v" with no '?'.
			String target = line[1];
			int q = target.indexOf('?');
			if (q < 0) {
				q = target.indexOf('&');
			}
			String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseParams(q < 0 ? "" : target.substring(q + 1), params);
			parseParams(new String(body, StandardCharsets.UTF_8), params);
			respond(s.getOutputStream(), path, params, headers);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void respond(OutputStream out, String path, Map<String, String> params,
			Map<String, String> headers) throws Exception {
		Map<String, String> extra = new LinkedHashMap<String, String>();
		String sessionId = cookie(headers.get("cookie"));
		if (sessionId == null || !sessions.containsKey(sessionId)) {
			sessionId = hex(16);
			sessions.put(sessionId, hex(4));
			extra.put("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
		}
		String sessionKey = sessionId.substring(sessionId.length() - 9, sessionId.length() - 1);
		String randomKey = sessions.get(sessionId);
		String ua = headers.getOrDefault("user-agent", "");
		String deviceId = ua.substring(ua.lastIndexOf(';') + 1);
		String deviceKey = deviceId.length() >= 10 ? deviceId.substring(2, 10) : null;
		if (deviceKey != null) {
			extra.put("Service-Number", Encrypt3Des.encrypt3DesEncode(randomKey, appKey, deviceKey,
					sessionKey));
		}

		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data;
		String type;
		if (name.equals("lottery.hsml")) {
			data = lottery(params);
			type = "text/plain; charset=UTF-8";
		} else if (name.equals("submit.hsml")) {
			data = formAnswer(params, deviceKey, sessionKey, randomKey);
			type = "text/xml; charset=UTF-8";
		} else {
			File f = new File(site, path).getCanonicalFile();
			if (!f.getPath().startsWith(site.getPath() + File.separator) || !f.isFile()) {
				send(out, "404 Not Found", "text/plain", extra, "not found".getBytes());
				return;
			}
			data = Files.readAllBytes(f.toPath());
			type = type(name);
			if (name.contains("manifest")) {
				String md5 = MD5.getFileMD5Str(data);
				extra.put("manifestMD5", md5);
				extra.put("manifest-change", String.valueOf(!md5.equalsIgnoreCase(params.get("mac"))));
			}
		}
		send(out, data == null ? "404 Not Found" : "200 OK", type, extra,
				data == null ? "unknown lottery".getBytes() : data);
	}

	/** The three answer forms the lottery widgets split on '='. Null for an unknown kind. */
	private byte[] lottery(Map<String, String> params) {
		String kind = params.getOrDefault("kind", "");
		String answer;
		if (kind.equals("wheel")) {
			int angle = random.nextInt(360);
			answer = angle + "=" + (angle / 60 + 1) + "=prize " + (angle / 60 + 1);
		} else if (kind.equals("shake")) {
			int prize = 1 + random.nextInt(3);
			answer = "0=" + prize + "=prize " + prize;
		} else if (kind.equals("slot")) {
			int wheels = Integer.parseInt(params.getOrDefault("wheels", "3"));
			int items = Integer.parseInt(params.getOrDefault("items", "4"));
			StringBuilder value = new StringBuilder();
			boolean same = true;
			int first = -1;
			for (int i = 0; i < wheels; i++) {
				int item = random.nextInt(items);
				same &= first < 0 || item == first;
				first = i == 0 ? item : first;
				value.append(i == 0 ? "" : "|").append(item);
			}
			answer = value + (same ? "=1=win" : "=0=no prize");
		} else {
			return null;
		}
		return answer.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * One read-only input per posted field. The client posts from a HashMap, so the form's field
	 * order, over which S was computed, is lost on the wire: S is checked against every order.
	 */
	private byte[] formAnswer(Map<String, String> params, String deviceKey, String sessionKey,
			String randomKey) {
		String s = params.remove("S");
		List<String> names = new ArrayList<String>(params.keySet());
		String check = s == null ? "none" : matchesS(s, names, 0, params, deviceKey, sessionKey,
				randomKey) ? "ok" : "wrong";
		StringBuilder page = new StringBuilder("<hsml><body>\n");
		for (Map.Entry<String, String> e : params.entrySet()) {
			String v = e.getValue();
			try {
				String plain = Encrypt3Des.decrypt3DesEncode(v, deviceKey, sessionKey, randomKey);
				if (plain.codePoints().noneMatch(Character::isISOControl)) {
					v = plain;
				}
			} catch (Exception notEncrypted) {
				// a plain field
			}
			page.append("<input name=\"").append(xml(e.getKey())).append("\" value=\"")
					.append(xml(e.getKey() + "=" + v)).append("\" disable=\"true\"/>\n");
		}
		page.append("<input name=\"S\" value=\"S=").append(check).append("\" disable=\"true\"/>\n");
		return page.append("</body></hsml>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** S = MD5(3DES("n1=v1&n2=v2...")), as ScriptExecutor.Submit computes it. */
	private boolean matchesS(String s, List<String> names, int from, Map<String, String> params,
			String deviceKey, String sessionKey, String randomKey) {
		if (from == names.size()) {
			StringBuilder text = new StringBuilder();
			for (String n : names) {
				text.append(text.length() == 0 ? "" : "&").append(n).append('=').append(params.get(n));
			}
			try {
				String enc = text.length() == 0 ? "" : Encrypt3Des.encrypt3DesEncode(text.toString(),
						deviceKey, sessionKey, randomKey);
				return MD5.getMD5Str(enc).equalsIgnoreCase(s);
			} catch (Exception e) {
				return false;
			}
		}
		for (int i = from; i < names.size(); i++) {
			names.set(i, names.set(from, names.get(i)));
			boolean ok = matchesS(s, names, from + 1, params, deviceKey, sessionKey, randomKey);
			names.set(i, names.set(from, names.get(i)));
			if (ok) {
				return true;
			}
		}
		return false;
	}

	private void send(OutputStream out, String status, String type, Map<String, String> extra,
			byte[] body) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		for (Map.Entry<String, String> e : extra.entrySet()) {
			h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		h.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(body.length)
				.append("\r\nConnection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String type(String name) {
		if (name.endsWith(".hsml")) {
			return "text/xml; charset=UTF-8";
		} else if (name.endsWith(".css")) {
			return "text/css; charset=UTF-8";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "text/plain; charset=UTF-8";
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String c : header.split(";")) {
				c = c.trim();
				if (c.startsWith("JSESSIONID=")) {
					return c.substring(11);
				}
			}
		}
		return null;
	}

	private static void parseParams(String text, Map<String, String> into) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.length() > 0) {
				int e = pair.indexOf('=');
				into.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8"),
						e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1 && b != '\n';) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
