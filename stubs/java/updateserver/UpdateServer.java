/*
 * Stand-in for the app's update server, which can't be had here: a small HTTP server on this
 * machine that answers every GET <url>?code=<app code>&ver=<version code> with the JSON object in
 * the file it is given, read anew for each request; that object's "ver" and "link" are sent only
 * when the asker's version is older than its "ver".
 * Run: java -cp <classes>:<android-all jar> updateserver.UpdateServer <port> <answer.json>
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final Pattern VER = Pattern.compile("(?:^|&)ver=(\\d+)");

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public static HttpServer start(int port, final File answerFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				int status = 200;
				try {
					JSONObject answer = new JSONObject(new String(Files.readAllBytes(answerFile.toPath()), "UTF-8"));
					String query = exchange.getRequestURI().getRawQuery();
					Matcher asked = VER.matcher(query == null ? "" : query);
					if (!answer.has("ver") || !asked.find() || Integer.parseInt(asked.group(1)) >= answer.getInt("ver")) {
						answer.remove("ver");
						answer.remove("link");
					}
					body = answer.toString().getBytes("UTF-8");
				} catch (Exception e) {
					status = 500;
					body = String.valueOf(e.getMessage()).getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server on http://localhost:" + server.getAddress().getPort() + "/");
	}
}
