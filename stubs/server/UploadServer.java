/*
 * Each request to /fixes is handled by the synchronized receive, which reads the whole body before
 * checking the token and stores a batch only when every element parses.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's upload backend, on 127.0.0.1 at a free port: takes POST {"fixes":[...]}
 * with "Authorization: Bearer <token>"; 401 for another token, 400 for a body of another shape,
 * else 200, keeping the fixes it got.
 */
public final class UploadServer {
    public final List<JSONObject> fixes = new ArrayList<>();
    private final HttpServer http;

    public UploadServer(String token) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/fixes", exchange -> {
            int code = receive(exchange, token);
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/fixes";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized int receive(HttpExchange exchange, String token) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return 401;
        }
        try {
            JSONArray batch = new JSONObject(body).getJSONArray("fixes");
            List<JSONObject> received = new ArrayList<>();
            for (int i = 0; i < batch.length(); i++) {
                received.add(batch.getJSONObject(i));
            }
            fixes.addAll(received);
            return 200;
        } catch (JSONException e) {
            return 400;
        }
    }
}
