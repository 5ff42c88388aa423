/*
 * Stand-in for the play-report server that psl.Status.sendPlayStatus posts to (the address comes
 * from its caller). It records each form POST it receives and answers with what it recorded: a
 * line "report N", then a line "name=value" a field, values URL-decoded.
 * By hand: java stubs/playreport/PlayReportServer.java PORT   (listens on 127.0.0.1:PORT)
 */
package playreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayReportServer {

    /** Each report received, its fields in the order sent. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public PlayReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::record);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> report = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                report.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        StringBuilder reply = new StringBuilder();
        synchronized (reports) {
            reports.add(report);
            reply.append("report ").append(reports.size()).append('\n');
        }
        for (Map.Entry<String, String> field : report.entrySet()) {
            reply.append(field.getKey()).append('=').append(field.getValue()).append('\n');
        }
        System.out.print(reply);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PlayReportServer server = new PlayReportServer(Integer.parseInt(args[0]));
        System.out.println("play reports on " + server.address());
    }
}
