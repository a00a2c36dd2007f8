/*
 * Shared test helpers: a single StubServer per JVM used as the HTTP proxy, and a polling wait that
 * runs the main looper while real background threads answer.
 */
package com.drabeto.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import stubs.server.StubServer;

/** Shared by the tests: one stand-in server per JVM as the HTTP proxy, and waiting for answers. */
public final class TestSupport {

    /**
     * Created on first use and kept for the rest of the JVM. The method is synchronized so that
     * only one server is ever started.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the JVM's HTTP proxy settings at it. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        // The proxy is set again on every call, so a test that changed the proxy settings gets
        // them back.
        server.useAsProxy();
        return server;
    }

    /**
     * Lets background threads (OkHttp, HttpURLConnection, Picasso) answer while the main looper
     * runs, moving the fake clock 100 ms a step (Picasso batches its results for 200 ms), until
     * done() holds or about 5 s of real time have passed.
     */
    public static boolean waitFor(Condition done) throws Exception {
        // 100 rounds give 10 s of fake time and at least 5 s of real sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after the first idle, so work already posted runs
            // before the first check.
            if (done.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        // false lets the caller's assertTrue fail, instead of hanging.
        return false;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
