// Stand-in for the outside web hosts the app reads: the image search (a page of result links for
// q and start), the picture hosts, and the ad server (ads.example/content/, also when reached as an
// HTTP proxy). It serves a folder of pictures on loopback; the folder's ads.txt holds one ad a line,
// five fields (banner, affiliate, game, android-id flag, device type), with --host-- standing for
// this server's address.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class StandInServer {
	private final File folder;
	private final HttpServer server;

	public StandInServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The search template for GoogleParser, with its --query-- placeholder. */
	public String searchTemplate() {
		return address() + "/search?q=--query--&tbm=isch";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String address() {
		return "http://127.0.0.1:" + port();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StringBuilder page = new StringBuilder("<html><body>");
		if (path.equals("/search")) {
			String[] pictures = folder.list((dir, name) -> String.valueOf(URLConnection.guessContentTypeFromName(name)).startsWith("image/"));
			Arrays.sort(pictures);
			String query = exchange.getRequestURI().getQuery();
			int start = Integer.parseInt(query.replaceAll(".*start=(\\d+).*", "$1"));
			page.append("<div class=\"images_table\">");
			for (int i = 0; i < Math.min(20, pictures.length); i++) {
				String picture = address() + "/pictures/" + pictures[(start + i) % pictures.length];
				page.append("<a href=\"/imgres?imgurl=").append(picture).append("&amp;imgrefurl=x\">").append(i).append("</a>");
			}
			page.append("</div>");
		} else if (path.startsWith("/content/")) {
			for (String line : Files.readAllLines(new File(folder, "ads.txt").toPath())) {
				for (String field : line.replace("--host--", address()).trim().split("\\s+")) {
					page.append("<a href=\"").append(field).append("\">x</a>");
				}
			}
		} else if (path.startsWith("/pictures/") && new File(folder, path.substring(10)).isFile()) {
			File picture = new File(folder, path.substring(10));
			send(exchange, URLConnection.guessContentTypeFromName(picture.getName()), Files.readAllBytes(picture.toPath()));
			return;
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
