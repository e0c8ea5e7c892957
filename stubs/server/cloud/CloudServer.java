/*
 * Stand-in for the developer's cloud, which can't be had: a small HTTP server that receives the
 * uploads of CloudService (POST /upload?type=N&name=F, the file as the body) and keeps each file
 * under <folder>/<type>/<name>, so a run can see what arrived and with which type
 * (2 share, 3 favourite).
 *
 * Start: java stubs/server/cloud/CloudServer.java [port, default 8086] [folder, default target/cloud]
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {
    private final HttpServer server;
    private final File folder;

    public CloudServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload", this::upload);
        server.start();
    }

    /** The port it listens on (useful when started with port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Where an upload of this type and name is kept. */
    public File file(int type, String name) {
        return new File(new File(folder, String.valueOf(type)), name);
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String type = query.get("type"), name = query.get("name");
        int code;
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.matches("\\d+")
                || name == null || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
            code = 400;
        } else {
            File target = file(Integer.parseInt(type), name);
            target.getParentFile().mkdirs();
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("received type " + type + ": " + target);
            code = 200;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        File folder = new File(args.length > 1 ? args[1] : "target/cloud");
        new CloudServer(port, folder);
        System.out.println("cloud stand-in on http://localhost:" + port + "/upload, keeping files in " + folder);
    }
}
