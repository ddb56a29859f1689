// Stand-in for the radiation-map server that InputActivity sends its readings to, which can't be
// had here. It serves only GET /map/inputdatasenryou?udid=&ido=&keido=&senryou= on 127.0.0.1:80,
// keeps each reading while it runs, prints it, and answers with it as one line of JSON.
// Run it with: java stubs/RadiationMapServer.java (port 80 needs root).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadiationMapServer {

    static final List<String> readings = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", RadiationMapServer::handle);
        server.start();
        System.out.println("radiation-map stand-in listening on 127.0.0.1:80");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        int status;
        String body;
        if (!exchange.getRequestMethod().equals("GET")
                || !exchange.getRequestURI().getPath().equals("/map/inputdatasenryou")) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else {
            try {
                double ido = Double.parseDouble(query.get("ido"));
                double keido = Double.parseDouble(query.get("keido"));
                double senryou = Double.parseDouble(query.get("senryou"));
                String udid = query.getOrDefault("udid", "").replace("\\", "\\\\").replace("\"", "\\\"");
                synchronized (readings) {
                    body = "{\"no\":" + (readings.size() + 1) + ",\"udid\":\"" + udid + "\",\"ido\":" + ido
                            + ",\"keido\":" + keido + ",\"senryou\":" + senryou + "}";
                    readings.add(body);
                }
                status = 200;
                System.out.println("reading " + body);
            } catch (NullPointerException | NumberFormatException e) {
                status = 400;
                body = "{\"error\":\"ido, keido and senryou must be numbers\"}";
            }
        }
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
