/*
 * Sets up a Robolectric run of the app and observes its output: apk writes a temp archive holding
 * the config and channel and points the application's sourceDir at it, store seeds the
 * "localStorage" preferences, and launch or start create MainActivity, with start also taking the
 * bridge object that call later hands to Start.call. page, last and logged poll ShadowLog in 20 ms
 * steps until the expected line appears. Tests set the APK and storage before launching. stop must
 * run after each test so the loading thread, sub looper, FileProvider cache and ad retry timers
 * don't outlive it. Server is a loopback HTTP stub with per-path replies and a record of requests
 * in arrival order.
 */
package main;

import ads.AdControl;
import ads.AdsUtil;

import android.content.Context;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import start.Start;
import view.PreLoadingView;

/** The app as a test drives it: started as Android does, called through its own bridge, watched through its log. */
public class Game {
    /** Config entries that turn on every ad-action SDK. */
    public static final String SDKS = "\"gdtUserActionSetId\":\"g1\",\"gdtAppSecretKey\":\"k\",\"ttAdAppId\":\"t1\","
            + "\"ttAdChannelId\":\"c\",\"ksAdAppId\":\"k1\",\"ksAdAppName\":\"n\"";
    public final MainActivity activity;
    /**
     * Opaque object from Start.bridge; it is only passed back to Start.call, never inspected here.
     */
    private final Object bridge;

    private Game(MainActivity activity, Object bridge) {
        this.activity = activity;
        this.bridge = bridge;
    }

    /** Writes the APK file that the app reads META-INF/configEx.json and its channel (zip comment) from. */
    public static void apk(String config, String channel) throws IOException {
        // Each call makes a new file, and sourceDir ends up pointing at the latest one; old files
        // stay until the JVM exits.
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        // The try block closes the stream, which writes the central directory and comment, so
        // sourceDir is set only once the archive is complete.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/configEx.json"));
            zip.write(config.getBytes(StandardCharsets.UTF_8));
            // A null channel writes no zip comment; a comment over 65535 encoded bytes makes
            // setComment throw IllegalArgumentException.
            zip.setComment(channel);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    public static void store(String key, String value) {
        // commit writes synchronously, unlike apply, so the value is stored before the test goes
        // on to launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("localStorage", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    public static MainActivity launch() throws Exception {
        // The controller's activity is cast, so launching any other activity type fails here with
        // ClassCastException.
        return (MainActivity) Start.launch().get();
    }

    public static Game start() throws Exception {
        return start(launch());
    }

    public static Game start(MainActivity activity) {
        return new Game(activity, Start.bridge(activity));
    }

    public void call(String name, String value) throws Exception {
        // Start.run(30) follows each call so the app can react before the test checks its output.
        Start.call(bridge, name, value);
        Start.run(30);
    }

    /** The values of the app's calls into the page under that name, waiting up to 5 s for the first. */
    public static List<String> page(String name) {
        List<String> values = new ArrayList<>();
        // 250 rounds of Start.run(20) give the 5 s limit: 250 × 20 ms = 5000 ms. The loop ends
        // after the first round that finds any match, and that round collects every matching entry
        // then in the log; after 250 empty rounds the list comes back empty.
        for (int i = 0; i < 250 && values.isEmpty(); i++) {
            Start.run(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebViewJavaScript")) {
                // The prefix ends with a space, so asking for "on_app" does not match a line for
                // "on_app_exit"; the text after the prefix is the value.
                if (item.msg.startsWith("callExternalInterface " + name + " ")) {
                    values.add(item.msg.substring(("callExternalInterface " + name + " ").length()));
                }
            }
        }
        return values;
    }

    public static JSONObject last(String name) throws Exception {
        List<String> values = page(name);
        // Takes the newest value; if nothing arrived within the wait, get(-1) throws
        // IndexOutOfBoundsException.
        return new JSONObject(values.get(values.size() - 1));
    }

    /** Whether a log line under that tag contains the text, waiting up to 5 s. */
    public static boolean logged(String tag, String text) {
        // The log is checked before each Start.run(20), so a line that is already there returns
        // true with no waiting; otherwise this gives up after 250 rounds, about 5 s.
        for (int i = 0; i < 250; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg != null && item.msg.contains(text)) {
                    return true;
                }
            }
            Start.run(20);
        }
        return false;
    }

    /** Ends the loading screen's ticking thread and the sub thread, so that nothing runs on into the next test. */
    public static void stop(MainActivity activity) throws Exception {
        // preLoadingView is read by reflection; it may be null when the activity never built the
        // loading screen.
        Field field = MainActivity.class.getDeclaredField("preLoadingView");
        field.setAccessible(true);
        PreLoadingView preLoadingView = (PreLoadingView) field.get(activity);
        if (preLoadingView != null) {
            preLoadingView.removeView();
        }
        if (activity.subHandler != null) {
            // quitSafely still delivers messages that are already due, then ends the sub thread's
            // loop.
            activity.subHandler.getLooper().quitSafely();
        }
        // sCache is a static map on FileProvider and would otherwise keep entries from an earlier
        // test's context.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Both AdsUtil fields must hold a control, because reading the instance field
        // timerDelayLoad from a null object throws NullPointerException.
        for (String name : new String[] {"qqAdControl", "ttAdControl"}) {
            Field control = AdsUtil.class.getDeclaredField(name);
            control.setAccessible(true);
            Field timer = AdControl.class.getDeclaredField("timerDelayLoad");
            timer.setAccessible(true);
            Timer retry = (Timer) timer.get(control.get(activity.adsUtil));
            if (retry != null) {
                retry.cancel();
            }
        }
    }

    /** A local HTTP server: replies by path (gzipped when the client accepts gzip), records each request as "METHOD path?query body". */
    public static class Server {
        /**
         * The server thread appends while the test thread reads, so a copy-on-write list lets
         * tests iterate or index it without locking.
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        /**
         * A concurrent map lets reply be called while the server is running, as a test does
         * between retries.
         */
        private final Map<String, String> replies = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 makes the system pick a free port, read back in url. A backlog of 0 leaves
            // the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The body is read fully before anything is sent, so a POST body ends up in the
                // record.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // getRequestURI keeps the raw query, so a GET to /tap?a=1 with no body is recorded
                // as "GET /tap?a=1 " with a trailing space.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                // Replies are looked up by path alone, so any query string still gets the same
                // reply.
                String reply = replies.get(exchange.getRequestURI().getPath());
                byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
                String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                // Only non-empty replies are gzipped; a missing reply or an empty string is never
                // compressed.
                if (bytes.length > 0 && encoding != null && encoding.contains("gzip")) {
                    ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
                        gzip.write(bytes);
                    }
                    bytes = gzipped.toByteArray();
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                // Length -1 tells HttpServer that no body follows. No reply set gives 404, and
                // reply(path, "") gives 200 with no body.
                exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        public Server reply(String path, String body) {
            replies.put(path, body);
            return this;
        }

        public String url(String path) {
            // The server is bound to the loopback address but reached here as "localhost".
            return "http://localhost:" + server.getAddress().getPort() + path;
        }

        public void close() {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }
}
