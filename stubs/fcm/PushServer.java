/*
 * Stand-in for the legacy FCM push service that NotificationURL posts to (no such server can be
 * reached here). It takes POST /fcm/send with "Authorization: key=..." and the JSON body, keeps
 * and prints each message, and answers as the legacy API does. The start and the tests run it on
 * 127.0.0.1 and point URLString.pushURL at it.
 */
package fcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

public class PushServer implements HttpHandler {

    public static class Message {
        public final String to, title, body;

        Message(String to, String title, String body) {
            this.to = to;
            this.title = title;
            this.body = body;
        }
    }

    public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final HttpServer server;

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fcm/send", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = "" + exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String reply;
        // Any key that is non-empty after "key=" is accepted here, unlike the real legacy FCM
        // service, which answers 401 for a server key it does not recognise.
        if (!key.startsWith("key=") || key.length() == 4) {
            status = 401;
            reply = "Unauthorized";
        } else {
            try {
                JSONObject json = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                String to = json.optString("to");
                JSONObject notification = json.optJSONObject("notification");
                if (notification == null) {
                    notification = new JSONObject();
                }
                reply = answer(to);
                if (!to.isEmpty()) {
                    messages.add(new Message(to, notification.optString("title"), notification.optString("body")));
                    System.out.println("push to " + to + ": " + notification.optString("title") + " / " + notification.optString("body"));
                }
            } catch (Exception e) {
                status = 400;
                reply = "JSON_PARSING_ERROR: " + e.getMessage();
            }
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String answer(String to) {
        long id = ids.incrementAndGet();
        if (to.startsWith("/topics/")) {
            return "{\"message_id\":" + id + "}";
        }
        String result = to.isEmpty() ? "{\"error\":\"MissingRegistration\"}" : "{\"message_id\":\"0:" + id + "\"}";
        int success = to.isEmpty() ? 0 : 1;
        return "{\"multicast_id\":" + id + ",\"success\":" + success + ",\"failure\":" + (1 - success)
                + ",\"canonical_ids\":0,\"results\":[" + result + "]}";
    }
}
