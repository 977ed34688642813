// Stand-in for the VPN lookup services that config.yml asks, which can't be reached here: it answers
// GET /json/<ip> and /html/<ip> from a file of flagged addresses, one a line, read at each request.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Serves on a loopback port; port 0 takes a free one. */
public final class LookupService {
  private LookupService() {
  }

  public static HttpServer start(int port, Path flagged) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/json/", exchange -> answer(exchange, flagged, true));
    server.createContext("/html/", exchange -> answer(exchange, flagged, false));
    server.start();
    return server;
  }

  /** JSON: {"ip": "...", "proxy": true}; HTML: a page that says "Proxy detected: yes" or "no". */
  private static void answer(HttpExchange exchange, Path flagged, boolean json) throws IOException {
    String ip = exchange.getRequestURI().getPath().replaceFirst("^/(json|html)/", "");
    boolean proxy = Files.readAllLines(flagged).stream().map(String::trim).anyMatch(ip::equals);
    JsonObject answer = new JsonObject();
    answer.addProperty("ip", ip);
    answer.addProperty("proxy", proxy);
    String body = json ? answer.toString()
        : "<html><body><p>" + ip + "</p><p>Proxy detected: " + (proxy ? "yes" : "no") + "</p></body></html>";
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "text/html");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Arguments: the port, and the file of flagged addresses. */
  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Lookup stand-in on http://localhost:" + server.getAddress().getPort()
        + "/json/<ip> and /html/<ip>, flagging the addresses in " + args[1]);
  }
}
