// Stand-in for the outside IP location service that doReport "IpAddress" asks (GET /location/ip).
// It listens on loopback and answers the city of the address the request came from, out of a
// table of "a.b.c.d/bits city" lines; an address that the table lacks gets status 1. A run points
// the code's fixed URL here with the JVM's http.proxyHost and http.proxyPort settings.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class IpLocationServer {
    private final HttpServer server;

    public IpLocationServer(List<String> table) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/location/ip", exchange -> {
            String city = cityOf(table, exchange.getRemoteAddress().getAddress());
            String body = city == null ? "{\"status\":1,\"message\":\"address not found\"}"
                    : "{\"status\":0,\"content\":{\"address_detail\":{\"city\":" + JSONObject.quote(city) + "}}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String cityOf(List<String> table, InetAddress address) {
        int ip = toInt(address.getAddress());
        for (String line : table) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length < 2) {
                continue;
            }
            String[] range = parts[0].split("/");
            int bits = Integer.parseInt(range[1]);
            int mask = bits == 0 ? 0 : -1 << (32 - bits);
            try {
                if ((toInt(InetAddress.getByName(range[0]).getAddress()) & mask) == (ip & mask)) {
                    return parts[1];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static int toInt(byte[] bytes) {
        return bytes.length != 4 ? 0 : (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
