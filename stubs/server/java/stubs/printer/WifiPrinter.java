// Stand-in for a network receipt printer (a device): it keeps the bytes it is sent and answers the printer search.
package stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts TCP connections on its port (9100 by default) and keeps every byte of each connection;
 * answers the search request on UDP port 3040 with a reply to the sender's port 5040 laid out as
 * the app reads it: request id in bytes 2-3, MAC in 14-19, IPv4 in 20-23, model name from byte 32.
 */
public class WifiPrinter {
	public static final int SEARCH_PORT = 3040;
	public static final int REPLY_PORT = 5040;
	public static final String MODEL = "POS80-WIFI";
	public static final byte[] MAC = { 0x00, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F };

	private final ServerSocket server;
	private final DatagramSocket search;
	private final File saveDir;
	private final List<byte[]> connections = new ArrayList<>();

	private WifiPrinter(int port, File saveDir) throws IOException {
		this.saveDir = saveDir;
		server = new ServerSocket();
		// Binds to the loopback address only, so only programs on the same machine can connect,
		// unlike a printer on the network, which takes connections from other hosts.
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		search = new DatagramSocket(null);
		search.setReuseAddress(true);
		search.bind(new InetSocketAddress(SEARCH_PORT));
		thread(this::accept);
		thread(this::answerSearch);
	}

	/** Starts the printer on a TCP port (0 = any free one); saveDir, when given, gets a file per connection. */
	public static WifiPrinter start(int port, File saveDir) throws IOException {
		return new WifiPrinter(port, saveDir);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The bytes of each connection so far, the current one included, in order. */
	public synchronized List<byte[]> received() {
		return new ArrayList<>(connections);
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		search.close();
	}

	private static void thread(Runnable body) {
		Thread t = new Thread(body);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				thread(() -> keep(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void keep(Socket socket) {
		int index;
		synchronized (this) {
			index = connections.size();
			connections.add(new byte[0]);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try (InputStream in = socket.getInputStream()) {
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
				synchronized (this) {
					connections.set(index, bytes.toByteArray());
				}
			}
		} catch (IOException ignored) {
		}
		if (saveDir != null) {
			try {
				Files.write(new File(saveDir, "connection-" + (index + 1) + ".bin").toPath(), bytes.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void answerSearch() {
		byte[] request = new byte[16];
		while (!search.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(request, request.length);
				search.receive(packet);
				byte[] reply = new byte[64];
				reply[2] = request[2];
				reply[3] = request[3];
				System.arraycopy(MAC, 0, reply, 14, 6);
				System.arraycopy(InetAddress.getByName("127.0.0.1").getAddress(), 0, reply, 20, 4);
				byte[] model = MODEL.getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(model, 0, reply, 32, model.length);
				search.send(new DatagramPacket(reply, reply.length, packet.getAddress(), REPLY_PORT));
			} catch (IOException e) {
				return;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		File dir = new File(args.length > 1 ? args[1] : "target/printer");
		dir.mkdirs();
		WifiPrinter printer = start(port, dir);
		System.out.println("printer on 127.0.0.1:" + printer.getPort() + ", connections saved in " + dir);
		Thread.currentThread().join();
	}
}
