package com.pridaria.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back into base
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/data");
            byte[] body = (found ? "payload" : "missing").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getUrlReturnsTheBody() {
        HttpClient.Response response = HttpClient.getUrl(base + "/data");
        assertNull(response.getMessage());
        assertArrayEquals("payload".getBytes(StandardCharsets.UTF_8), response.getResponse());
    }

    @Test
    public void asyncRequestIsTrackedByIdUntilCleanedUp() throws Exception {
        int id = HttpClient.getUrlAsync(base + "/data");
        // Polls up to 500 times at 10 ms intervals, about five seconds. A status of 0 means the
        // request is still running.
        for (int i = 0; i < 500 && HttpClient.isGetUrlAsyncFinished(id) == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, HttpClient.isGetUrlAsyncFinished(id));
        assertArrayEquals("payload".getBytes(StandardCharsets.UTF_8), HttpClient.getUrlAsyncResponse(id).getResponse());

        // After cleanup the id is no longer known: the status becomes -1 and the response null.
        HttpClient.cleanupGetUrlAsync(id);
        assertEquals(-1, HttpClient.isGetUrlAsyncFinished(id));
        assertNull(HttpClient.getUrlAsyncResponse(id));
    }

    @Test
    public void failuresGiveAnErrorMessageAndNoBody() throws Exception {
        HttpClient.Response notFound = HttpClient.getUrl(base + "/other");
        // A 404 is reported as an IO exception, and its "missing" body is not returned.
        assertTrue(notFound.getMessage().startsWith("IO exception:"));
        assertNull(notFound.getResponse());

        int closedPort;
        // Binding a socket to a free port and closing it straight away yields a port that nothing
        // is likely to listen on, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        HttpClient.Response refused = HttpClient.getUrl("http://127.0.0.1:" + closedPort + "/data");
        assertTrue(refused.getMessage().startsWith("IO exception:"));
        assertNull(refused.getResponse());

        // A string with no scheme fails before any connection, with a malformed url message.
        assertTrue(HttpClient.getUrl("no scheme").getMessage().startsWith("malformed url:"));
    }
}
