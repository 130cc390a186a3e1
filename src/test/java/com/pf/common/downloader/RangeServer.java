package com.pf.common.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test server on 127.0.0.1: serves the same random bytes at every path, whole (200) or by a
 * "Range: bytes=from-[to]" (206), to GET and HEAD, and logs each request as "METHOD path [from]".
 */
public final class RangeServer {
    public final byte[] data;
    public final List<String> log = new CopyOnWriteArrayList<>();
    public final CountDownLatch release = new CountDownLatch(1);
    /** "path from" -> how many more requests fail with 500; negative: all of them. */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final AtomicInteger heldCount = new AtomicInteger();
    private final HttpServer server;
    /** Sent in 8 KiB pieces, 10 ms apart. */
    public volatile String slowPath;
    /** GETs of heldPath after the first heldAfter send heldBytes, then wait for release. */
    public volatile String heldPath;
    public volatile int heldAfter;
    public volatile int heldBytes;

    public RangeServer(int size) throws IOException {
        data = new byte[size];
        new Random(size).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public URI uri(String path) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    public void fail(String path, int from, int times) {
        failures.put(path + " " + from, times);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String range = exchange.getRequestHeaders().getFirst("Range");
        final boolean head = "HEAD".equals(exchange.getRequestMethod());
        int from = 0;
        int to = data.length - 1;
        if (range != null) {
            final String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Integer.parseInt(bounds[1]);
        }
        log.add(exchange.getRequestMethod() + " " + path + (range == null || head ? "" : " " + from));
        final Integer left = failures.get(path + " " + from);
        if (left != null && left != 0) {
            failures.put(path + " " + from, left - 1);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        final int length = to - from + 1;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, head ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            int sent = 0;
            if (!head && path.equals(heldPath) && heldCount.incrementAndGet() > heldAfter) {
                out.write(data, from, heldBytes);
                out.flush();
                sent = heldBytes;
                release.await();
            }
            final int piece = path.equals(slowPath) ? 8192 : length;
            for (; sent < length && !head; sent += piece) {
                out.write(data, from + sent, Math.min(piece, length - sent));
                out.flush();
                if (piece < length) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException | IOException e) {
            // The client went away, as a stopped part does.
        }
    }

    /** Waits for the future, running what is posted to the main looper meanwhile. */
    public static <T> T await(Future<T> future) throws Exception {
        until(future::isDone);
        return future.get();
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
