/*
 * Plays a loopback XMPP server that takes a plaintext login, binds a session and pushes one fixed
 * notification message after the client's first presence.
 */
package pushserver;

import pageserver.LoopbackServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the XMPP push server, which cannot be had: it listens on 127.0.0.1 and does the
 * least of XMPP (RFC 6120) a client needs to log in without TLS: stream header, SASL PLAIN
 * (any user and password are taken), resource binding. After the client's first presence it
 * sends one notification as a message: subject = title, body = message, and the URI as the URL
 * of out-of-band data (jabber:x:oob). It answers the client's closing tag with its own.
 * Run: {@code java -cp target/classes pushserver.PushServer <port> <title> <message> <uri>}.
 */
public class PushServer extends LoopbackServer<PushServer> {
	private static final Pattern TO = Pattern.compile("to=['\"]([^'\"]*)");
	private static final Pattern ID = Pattern.compile("id=['\"]([^'\"]*)");

	private final String notification;

	public PushServer(int port, String title, String message, String uri) throws IOException {
		super(port);
		notification = "<message id='push1'><subject>" + xml(title) + "</subject><body>" + xml(message)
				+ "</body><x xmlns='jabber:x:oob'><url>" + xml(uri) + "</url></x></message>";
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: PushServer <port> <title> <message> <uri>");
			System.exit(2);
		}
		PushServer server = new PushServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("PushServer on 127.0.0.1:" + server.getPort());
		server.start();
		Thread.currentThread().join();
	}

	@Override
	protected void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		StringBuilder buf = new StringBuilder();
		String domain = header(in, buf);
		send(out, streamHeader(domain) + "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
				+ "<mechanism>PLAIN</mechanism></mechanisms></stream:features>");
		String auth = readUntil(in, buf, "</auth>");
		String plain = new String(Base64.getDecoder().decode(
				auth.substring(auth.indexOf('>') + 1, auth.length() - 7)), StandardCharsets.UTF_8);
		// Only the user name is taken from the decoded PLAIN string and the password is never
		// checked, so every login gets success, whereas an RFC 6120 server answers wrong
		// credentials with a SASL failure.
		String user = plain.split("\0")[1];
		send(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		header(in, buf);
		send(out, streamHeader(domain)
				+ "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features>");
		Matcher id = ID.matcher(readUntil(in, buf, "</iq>"));
		id.find();
		send(out, "<iq type='result' id='" + id.group(1) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
				+ user + "@" + domain + "/push</jid></bind></iq>");
		readUntil(in, buf, "<presence");
		send(out, notification);
		readUntil(in, buf, "</stream:stream>");
		send(out, "</stream:stream>");
	}

	/** Reads the client's stream header and gives its domain (the "to" attribute). */
	private static String header(InputStream in, StringBuilder buf) throws IOException {
		readUntil(in, buf, "<stream:stream");
		Matcher to = TO.matcher(readUntil(in, buf, ">"));
		return to.find() ? to.group(1) : "127.0.0.1";
	}

	private static String streamHeader(String domain) {
		return "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				+ " id='push' from='" + domain + "' version='1.0'>";
	}

	/** Everything the client sent up to and including token, which is taken off buf. */
	private static String readUntil(InputStream in, StringBuilder buf, String token) throws IOException {
		int i;
		byte[] b = new byte[4096];
		while ((i = buf.indexOf(token)) < 0) {
			int n = in.read(b);
			if (n < 0) {
				throw new IOException("closed");
			}
			buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
		}
		String part = buf.substring(0, i + token.length());
		buf.delete(0, i + token.length());
		return part;
	}

	private static void send(OutputStream out, String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
