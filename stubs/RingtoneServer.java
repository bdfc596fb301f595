import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the ringtone server, which can't be had here. It serves one folder on this machine:
 * a POST (form fields password and cache) answers {"success":1,"url":..,"list":..,"cache":..} with
 * the folder's file names, or {"success":0} for a wrong password; a GET of url + name returns the
 * file, 404 when there is none.
 *
 * Run: java stubs/RingtoneServer.java FOLDER PORT PASSWORD
 */
public class RingtoneServer {
    static final String FILES = "/files/";

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = Integer.parseInt(args[1]);
        String password = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean ok = false;
                for (String pair : form.split("&")) {
                    ok |= pair.startsWith("password=") && password.equals(URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8));
                }
                reply(exchange, 200, (ok ? list(folder, port) : "{\"success\":0}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path.substring(Math.min(path.length(), FILES.length())));
            if (path.startsWith(FILES) && file.isFile() && folder.equals(file.getParentFile())) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("serving " + folder + " on port " + port);
    }

    /** The folder's file names, and a cache number that changes with them. */
    static String list(File folder, int port) {
        String[] names = folder.list();
        Arrays.sort(names);
        StringBuilder list = new StringBuilder("[");
        long cache = 0;
        for (String name : names) {
            list.append(list.length() > 1 ? "," : "").append(quote(name));
            File file = new File(folder, name);
            cache = 31 * cache + name.hashCode() + file.length() + file.lastModified();
        }
        String url = "http://127.0.0.1:" + port + FILES;
        return "{\"success\":1,\"url\":" + quote(url) + ",\"list\":" + quote(list + "]")
                + ",\"cache\":" + Math.abs((int) cache) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
