// Stand-in for the web host that SimpleHost publishes to; the real host can't be had here.
// It keeps each page uploaded to it (POST /), answers with a new link of its own and serves the
// page at that link (GET). Start it with: java stubs/HostServer.java
// It listens on localhost:8642, where the app's host_url setting points.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HostServer {
    public static void main(String[] args) throws IOException {
        Map<String, byte[]> pages = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8642), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                String id = UUID.randomUUID().toString();
                pages.put(id, exchange.getRequestBody().readAllBytes());
                String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + id;
                send(exchange, 200, "text/plain", link.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] page = pages.get(exchange.getRequestURI().getPath().substring(1));
                if (page == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "text/html; charset=utf-8", page);
            }
        });
        server.start();
        System.out.println("Web host stand-in on http://localhost:8642/");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
