/*
 * Checks HttpConnect.connect against servers on 127.0.0.1. A POST sends the name=value pairs as a
 * form body and a GET sends them as the query, the reply's lines come back joined, and failures
 * give null.
 */
package psl.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import playreport.PlayReportServer;

public class HttpConnectTest {

    PlayReportServer server;

    @Before
    public void start() throws Exception {
        server = new PlayReportServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void postsEncodedPairsAndJoinsTheReplyLines() {
        // Each pair splits at its first '=', so "a b&c=d" stays one value; the reply lines "report
        // 1", "word=a b&c=d" and "n=1" are joined with no line breaks.
        String reply = new HttpConnect().connect("POST", server.address(), "word=a b&c=d", "n=1");

        assertEquals(Map.of("word", "a b&c=d", "n", "1"), server.reports.get(0));
        assertEquals("report 1word=a b&c=dn=1", reply);
    }

    @Test
    public void getSendsThePairsAsTheQuery() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
        try {
            // Values are URL-encoded, with space as + and & as %26, and each pair ends with &, the
            // last one included.
            assertEquals("GET word=a+b%26c&n=1&", new HttpConnect().connect(
                    "GET", "http://127.0.0.1:" + echo.getAddress().getPort() + "/", "word=a b&c", "n=1"));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void failuresGiveNull() throws Exception {
        int closedPort;
        // The socket is closed again before connecting, so the port refuses and connect gives
        // null; a pair with no '=' also gives null.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertNull(new HttpConnect().connect("POST", "http://127.0.0.1:" + closedPort + "/", "n=1"));
        assertNull(new HttpConnect().connect("POST", server.address(), "no pair"));
    }
}
