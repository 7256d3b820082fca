package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in of the content server (JDK HttpServer on loopback), serving from a data folder:
 * GET /module?id=N answers {"data":{"N":<N.json>}}; any other path serves that file of the
 * folder. A missing file is 404.
 */
public class ContentServer {
    private final HttpServer server;
    private final File dataDir;

    public ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/module")) {
                String id = queryParameter(exchange.getRequestURI().getRawQuery(), "id");
                File module = file(id + ".json");
                if (id == null || module == null) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                String body = "{\"data\":{\"" + id + "\":"
                        + new String(Files.readAllBytes(module.toPath()), StandardCharsets.UTF_8) + "}}";
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = file(path);
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    /** A file inside the data folder, or null. */
    private File file(String path) throws IOException {
        File file = new File(dataDir, path).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(dataDir.getPath() + File.separator) ? file : null;
    }

    private static String queryParameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
