// Stand-in for the bus system's online trip planner (not the real site): a small HTTP server that
// answers the planner form's POST with a page whose #leftColSub holds one entry per allowed number
// of transfers, each built from the posted stops, day, time and depart/arrive choice.
package planner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TripPlannerServer {
    private static final String[] DAYS =
            {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private TripPlannerServer() {
    }

    /** Serves the planner on this machine's loopback; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "ISO-8859-1"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "ISO-8859-1") : "");
            }
            byte[] page = page(form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    static String page(Map<String, String> form) {
        // "departure" 0 is depart after, 1 arrive by; "startampm" 0 is AM, 1 PM.
        String when = ("0".equals(form.get("departure")) ? "depart after " : "arrive by ")
                + form.get("starthours") + ":" + String.format("%02d", Integer.parseInt(form.get("startminutes")))
                + ("0".equals(form.get("startampm")) ? " AM" : " PM");
        StringBuilder html = new StringBuilder("<html><body><div id=\"leftColSub\">");
        int transfers = Integer.parseInt(form.get("transfers"));
        for (int i = 0; i <= transfers; i++) {
            html.append("<div>Stop ").append(form.get("start")).append(" to stop ").append(form.get("end"))
                    .append(", ").append(DAYS[Integer.parseInt(form.get("day"))]).append(", ").append(when)
                    .append(", ").append(i).append(i == 1 ? " transfer" : " transfers").append("</div>");
        }
        return html.append("</div></body></html>").toString();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Trip planner stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/index.php");
    }
}
