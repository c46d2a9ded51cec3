/*
 * Tests the asynchronous JSON POST of VelsaVioManager against a local HttpServer. For each request
 * the server records one space-joined string: method, Content-Type, apikey header, checksum header
 * and body. It answers /post with 200 and a two-line body, and any other path with 500. Requests
 * arrive in a blocking queue that the tests poll with a timeout. Results are checked through
 * IsResponseAvailable and read once through GetResponseString.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelsaVioManagerTest {
    /**
     * Capacity 4: add throws if more than four requests arrive before any are polled.
     */
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole body is read before replying, so the recorded string holds it in full.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("apikey") + " " + exchange.getRequestHeaders().getFirst("checksum")
                    + " " + body);
            boolean ok = exchange.getRequestURI().getPath().equals("/post");
            byte[] reply = (ok ? "accepted\nsecond line" : "rejected").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void awaitResponse() throws InterruptedException {
        // Up to 500 polls 10 ms apart, about five seconds, stopping as soon as a response is
        // available.
        for (int i = 0; i < 500 && !VelsaVioManager.IsResponseAvailable(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void postSendsTheJsonBodyAndKeepsTheFirstReplyLineOnce() throws Exception {
        // The é is there to show the body is sent as UTF-8, since the server decodes it as UTF-8
        // before the comparison.
        VelsaVioManager.HttpPost(base + "/post", "{\"item\":\"é\"}", "key-1", "sum-1");

        assertEquals("POST application/json key-1 sum-1 {\"item\":\"é\"}", received.poll(5, TimeUnit.SECONDS));
        awaitResponse();
        assertTrue(VelsaVioManager.IsResponseAvailable());
        // Only the first line of the reply is kept, and reading it clears the available flag.
        assertEquals("accepted", VelsaVioManager.GetResponseString());
        assertFalse(VelsaVioManager.IsResponseAvailable());
    }

    @Test
    public void anErrorStatusStoresNoResponse() throws Exception {
        VelsaVioManager.HttpPost(base + "/fail", "{}", "key", "sum");

        assertEquals("POST application/json key sum {}", received.poll(5, TimeUnit.SECONDS));
        // A failure gives no completion signal to wait on, so the test waits 200 ms after the
        // request arrives and then checks that nothing was stored.
        Thread.sleep(200);
        assertFalse(VelsaVioManager.IsResponseAvailable());
    }
}
