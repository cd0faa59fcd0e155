package info.testdebit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speed-test server (ipv4.ikoula.testdebit.info), which can't be had here: an
 * HTTP server on 127.0.0.1 that answers a GET of NAME.iso (1M.iso, 500k.iso) with that many
 * bytes, and reads a POST's whole body before answering 200. Bytes move in 64 KB pieces 20 ms
 * apart (about 26 Mbit/s), as over a real link: the client's repeat mode stops reporting when
 * transfers end within milliseconds, as they would on loopback.
 */
public class SpeedTestServer {
    private static final Pattern FILE = Pattern.compile("/(\\d+)([kM])\\.iso");
    private final HttpServer server;

    public SpeedTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] buffer = new byte[65536];
                InputStream in = exchange.getRequestBody();
                while (in.readNBytes(buffer, 0, buffer.length) > 0) {
                    pause();
                }
                long size = 0;
                if (exchange.getRequestMethod().equals("GET")) {
                    Matcher matcher = FILE.matcher(exchange.getRequestURI().getPath());
                    if (!matcher.matches()) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    size = Long.parseLong(matcher.group(1)) * (matcher.group(2).equals("k") ? 1000 : 1000000);
                }
                exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
                OutputStream out = exchange.getResponseBody();
                for (long left = size; left > 0; left -= buffer.length) {
                    out.write(buffer, 0, (int) Math.min(left, buffer.length));
                    pause();
                }
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The address to store as the app's speed-test server, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
