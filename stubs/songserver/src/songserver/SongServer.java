/*
 * Stand-in for the app's song server, which cannot be had here. A small HTTP server on
 * com.sun.net.httpserver that serves the folder stubs/songserver/www and computes every answer
 * from it:
 * - POST /getvideostatus.php (form fields package, token, password): 403 unless the password is
 *   YOUR_SERVER_PASSWORD and the token is not empty; else the category images of that package,
 *   {"data":{"posts":[{"file_name":"<this server>/hekrbmyeyvxh/<package>/<name>.png"}, ...]}};
 * - GET or HEAD of a file: its bytes; GET of a folder path ending in "/": a JSON array of the
 *   names of its files; 404 otherwise.
 * RunApp and the tests start it in-process on the port of the string server_url.
 */
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongServer {
    /** The password the app must send; a test may change it to see a refusal. */
    public static String password = "YOUR_SERVER_PASSWORD";
    public static final File WWW = new File("stubs/songserver/www");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", SongServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/getvideostatus.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = form.get("token");
            if (!password.equals(form.get("password")) || token == null || token.isEmpty()) {
                send(exchange, 403, new byte[0]);
                return;
            }
            String folder = "hekrbmyeyvxh/" + form.get("package") + "/";
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + folder;
            List<String> posts = new ArrayList<>();
            for (String name : files(new File(WWW, folder))) {
                if (name.endsWith(".png")) {
                    posts.add("{\"file_name\":" + quote(base + name) + "}");
                }
            }
            send(exchange, 200, ("{\"data\":{\"posts\":[" + String.join(",", posts) + "]}}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(WWW, path);
        if (file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", "" + bytes.length);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else {
                send(exchange, 200, bytes);
            }
        } else if (path.endsWith("/") && file.isDirectory()) {
            List<String> names = new ArrayList<>();
            for (String name : files(file)) {
                names.add(quote(name));
            }
            send(exchange, 200, ("[" + String.join(",", names) + "]").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** The names of the files (not folders) in folder, sorted; none when it is missing. */
    static List<String> files(File folder) {
        List<String> names = new ArrayList<>();
        File[] list = folder.listFiles(File::isFile);
        if (list != null) {
            for (File file : list) {
                names.add(file.getName());
            }
        }
        names.sort(null);
        return names;
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
