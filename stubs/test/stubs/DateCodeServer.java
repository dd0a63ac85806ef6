// Stand-in for the test server that MyForegroundService asks, which stands on another network: an
// HTTP server on 127.0.0.1 that answers GET /050 with today's date code, from its own clock.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateCodeServer implements AutoCloseable {
    private final HttpServer server;

    public DateCodeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/050", exchange -> {
            byte[] body = dateCode().getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The two-digit year reversed, then the two-digit month reversed: December 2026 gives 6221. */
    private static String dateCode() {
        String yearMonth = new SimpleDateFormat("yyMM").format(new Date());
        return new StringBuilder(yearMonth.substring(0, 2)).reverse() + new StringBuilder(yearMonth.substring(2)).reverse().toString();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/050";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
