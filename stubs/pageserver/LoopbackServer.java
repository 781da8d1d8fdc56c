package pageserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The part the stand-in servers (PageServer, pushserver.PushServer) share: a server socket on
 * 127.0.0.1 whose accept thread serves each connection on a thread of its own, then closes it,
 * and XML escaping for their answers.
 */
public abstract class LoopbackServer<S extends LoopbackServer<S>> {

	private final ServerSocket socket;

	/** Port 0 takes any free port; see getPort. */
	protected LoopbackServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Serves one connection; the socket is closed afterwards, also when the client is gone. */
	protected abstract void serve(Socket s) throws IOException;

	public int getPort() {
		return socket.getLocalPort();
	}

	@SuppressWarnings("unchecked")
	public S start() {
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					Thread h = new Thread(() -> {
						try (Socket c = s) {
							serve(c);
						} catch (IOException e) {
							// gone
						}
					});
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
		return (S) this;
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** s escaped for XML text and double-quoted attributes. */
	protected static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
