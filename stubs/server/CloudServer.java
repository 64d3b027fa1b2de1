// Stand-in for the app's cloud server, written for this app: serves the files of DIR, answers POST user_add and
// GET users (the users user_add accepted, per database: the db query parameter).
// Run with: java stubs/server/CloudServer.java DIR PORT
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    private static final Pattern USERNAME = Pattern.compile("\"username\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("CloudServer on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
    }

    public static HttpServer start(File dir, int port) throws IOException {
        File root = dir.getCanonicalFile();
        Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/user_add")) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println("user_add " + exchange.getRequestURI().getQuery() + " " + body);
                    send(exchange, 200, "application/json; charset=utf-8", userAdd(users(users, exchange), body).getBytes(StandardCharsets.UTF_8));
                } else if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/users")) {
                    String list = "[" + String.join(",", users(users, exchange).values()) + "]";
                    send(exchange, 200, "application/json; charset=utf-8", list.getBytes(StandardCharsets.UTF_8));
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    File file = new File(root, path).getCanonicalFile();
                    if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                    }
                } else {
                    send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** The users accepted for the database that the request's db query parameter names (one request at a time). */
    private static Map<String, String> users(Map<String, Map<String, String>> users, HttpExchange exchange) {
        String db = "";
        String query = exchange.getRequestURI().getQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("db=")) db = param.substring(3);
        }
        return users.computeIfAbsent(db, name -> new LinkedHashMap<>());
    }

    private static String userAdd(Map<String, String> users, String body) {
        Matcher m = USERNAME.matcher(body);
        String username = m.find() ? m.group(1).replaceAll("\\\\(.)", "$1").trim() : "";
        if (username.isEmpty()) return "{\"result\":\"KO\",\"error\":400}";
        if (users.putIfAbsent(username.toLowerCase(), body) != null) return "{\"result\":\"KO\",\"error\":409}";
        return "{\"result\":\"OK\"}";
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
