package com.garbenia.booking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbenia.booking.server.BookingServer;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.HttpClientUtil;

import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the program against stubs/server: a fresh server for each test, on the
 * one port that booking.server names for the whole run (the app keeps the addresses it reads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    private static int port;

    protected BookingServer server;

    @Before
    public void startServer() throws Exception {
        server = new BookingServer();
        port = server.start(port);
        System.setProperty("booking.server", "http://127.0.0.1:" + port);
        // each test is a fresh start of the app: no servlet session of an earlier server
        HttpClientUtil.sessionId = "";
        AsyncHttpUtils.client.removeHeader("Cookie");
        ((DefaultHttpClient) AsyncHttpUtils.client.getHttpClient()).getCookieStore().clear();
        // and no pooled connection to the stopped one (a dead one is retried after pauses)
        AsyncHttpUtils.client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
