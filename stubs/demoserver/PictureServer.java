/*
 * Stand-in for the picture server behind www.demo-server.example (outside this project).
 * It serves GET /zhuanshouhui/<name> from the folder it is given and answers 404 for a file
 * that folder lacks. The app's URL stays as it is: point the JVM at this server with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run: java stubs/demoserver/PictureServer.java <folder> [port]
 */
package demoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PictureServer {
	private static final String PREFIX = "/zhuanshouhui/";

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line holds the absolute URL, so only its path is read.
			String path = exchange.getRequestURI().getPath();
			String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
			File file = new File(folder, name);
			if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
					|| !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(new File(args[0]), port);
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
