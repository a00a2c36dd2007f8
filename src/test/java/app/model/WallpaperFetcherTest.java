/*
 * Tests WallpaperFetcher's paging and failure handling for the daily, popular and category lists
 * against the test server. All three listeners append to one list, so its size counts the answers
 * and its contents record success or failure. The error test points the HTTP proxy at a small
 * local server that returns a chosen status and body, then stops it, and each time checks that
 * every load answers false. Loads must go ahead again once the usual server is back.
 */
package app.model;

import static com.drabeto.wallpaper.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.drabeto.wallpaper.TestSupport;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFetcherTest {

    /**
     * The listeners may be called for any of the three lists; order here is completion order.
     */
    private final List<Boolean> results = new ArrayList<>();
    private WallpaperFetcher fetcher;
    private WallpaperCache cache;

    @Before
    public void setUp() throws Exception {
        Lists.reset();
        fetcher = WallpaperFetcher.getInstance();
        cache = WallpaperCache.getInstance();
        fetcher.setWallpaperListener(results::add);
        fetcher.setPopularListener(results::add);
        fetcher.setCategoryListener(results::add);
    }

    @After
    public void tearDown() throws Exception {
        Lists.reset();
    }

    /** Daily pages until isMore = 0, a load in progress is not doubled; popular stops growing on an empty page. */
    @Test
    public void pagesUntilTheEnd() throws Exception {
        fetcher.loadWallpapers(true);
        assertTrue(waitFor(() -> results.size() == 1));
        // The first daily page holds 20 wallpapers.
        assertEquals(20, cache.getWallpapers().size());
        fetcher.loadWallpapers(false);
        fetcher.loadWallpapers(false); // ignored: page 2 is on its way
        assertTrue(waitFor(() -> results.size() == 2));
        // settle waits long enough that a second, doubled answer would have arrived.
        Lists.settle();
        assertEquals(List.of(true, true), results);
        // Page 2 adds 16, to 36, and ends the list.
        assertEquals(36, cache.getWallpapers().size());
        fetcher.loadWallpapers(false); // isMore was 0: no request
        Lists.settle();
        assertEquals(2, results.size());
        // a refresh (a new MainActivity's daily page, the hide-ad button) starts again at page 1
        fetcher.loadWallpapers(true);
        assertTrue(waitFor(() -> results.size() == 3));
        // The refresh replaces the 36 cached items with page 1 instead of appending to them.
        assertEquals(20, cache.getWallpapers().size());

        results.clear();
        for (int i = 0; i < 3; i++) { // 17 popular, pages of 10: 10, 7, then an empty page
            // Only the first of the three loads refreshes; the next two ask for the following
            // pages.
            fetcher.loadPopular(i == 0);
            // A final copy is needed because the lambda can capture only effectively final locals.
            int n = i + 1;
            assertTrue(waitFor(() -> results.size() == n));
        }
        // The empty third page still answers, but adds nothing to 10 + 7.
        assertEquals(17, cache.getPopulars().size());
        fetcher.loadPopular(true);
        assertTrue(waitFor(() -> results.size() == 4));
        // A refresh restarts popular at its first page of 10.
        assertEquals(10, cache.getPopulars().size());
    }

    /**
     * Status and body for the local server's next response, set before each loadAll.
     */
    private int code;
    private String body;

    /**
     * Starts one load of each kind, each as a refresh, and waits for the expected number of
     * answers. With 0 expected, the wait would pass at once, so settle first gives any wrongly
     * made request time to answer.
     */
    private void loadAll(int answers) throws Exception {
        results.clear();
        fetcher.loadWallpapers(true);
        fetcher.loadPopular(true);
        fetcher.loadCategory(2, true);
        if (answers == 0) {
            Lists.settle();
        }
        assertTrue(waitFor(() -> results.size() == answers));
    }

    /** No network: no request; server error, bad JSON, no connection: a failed result, and the next load goes ahead. */
    @Test
    public void errorsAnswerFalseAndLeaveNoLoadPending() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network: the fetcher makes no request and calls no listener.
        shadowOf(cm).setActiveNetworkInfo(null);
        loadAll(0);
        shadowOf(cm).setActiveNetworkInfo(online);

        // Port 0 lets the system pick a free port, read back below.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", x -> {
            byte[] b = body.getBytes();
            // Closing each connection stops OkHttp reusing a socket across the cases.
            x.getResponseHeaders().add("Connection", "close");
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        bad.start();
        ((OkHttpClient) Lists.get(fetcher, "httpClient")).connectionPool().evictAll();
        // Only the port changes; the other proxy settings stay as TestSupport.server set them.
        System.setProperty("http.proxyPort", "" + bad.getAddress().getPort());
        try {
            code = 500;
            body = "{}";
            loadAll(3);
            assertEquals(List.of(false, false, false), results);
            code = 200;
            body = "<html>busy</html>";
            loadAll(3);
            assertEquals(List.of(false, false, false), results);
            // With the server stopped the connection is refused, and every load again answers
            // false.
            bad.stop(0);
            loadAll(3);
            assertEquals(List.of(false, false, false), results);
        } finally {
            bad.stop(0);
            // The usual proxy settings are restored even if an assert above failed.
            TestSupport.server();
        }
        // All three loads succeed after the failures, which shows none of them left a load
        // pending.
        loadAll(3);
        assertEquals(List.of(true, true, true), results);
        assertEquals(20, cache.getWallpapers().size());
        assertEquals(10, cache.getPopulars().size());
        // Category 2 holds 6 wallpapers.
        assertEquals(6, cache.getCategories().size());
    }
}
