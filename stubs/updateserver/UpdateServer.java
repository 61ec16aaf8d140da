/*
 * Listens on the loopback address only. For checkforlatestupdate, it parses the URL-encoded form
 * and scans the folder for {pkgname}-{n}.apk files whose n exceeds the posted version. It keeps
 * the highest of these and answers with a quoted string whose link is built from the request's
 * Host header. Under /apk/, it serves the folder file named by the last path segment, or answers
 * 404.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's update server, on this machine. It answers checkforlatestupdate from the
 * posted pkgname and version with the newest APK in its folder that is named
 * {pkgname}-{versionCode}.apk and has a higher version code, and serves those APKs.
 * Start: java stubs/updateserver/UpdateServer.java PORT FOLDER
 */
public class UpdateServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/command/checkforlatestupdate", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            String prefix = form.get("pkgname") + "-";
            int newestVersion = Integer.parseInt(form.get("version"));
            String newest = null;
            for (String name : folder.list()) {
                if (name.startsWith(prefix) && name.endsWith(".apk")) {
                    int version = Integer.parseInt(name.substring(prefix.length(), name.length() - 4));
                    if (version > newestVersion) {
                        newestVersion = version;
                        newest = name;
                    }
                }
            }
            String answer = newest == null ? "No update available"
                    : "have update||http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + newest;
            send(exchange, 200, ("\"" + answer + "\"").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/apk/", exchange -> {
            File apk = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (apk.isFile()) {
                send(exchange, 200, Files.readAllBytes(apk.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Update server at http://127.0.0.1:" + server.getAddress().getPort()
                + "/api/command/checkforlatestupdate");
    }
}
