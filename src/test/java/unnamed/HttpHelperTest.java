package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled from Random seed 9 before each test, so every download can be compared byte for byte.
     */
    private final byte[] blob = new byte[300 * 1024];
    /**
     * release lets the /stall handler answer, and requested is counted down once that handler has
     * been entered.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * A cached pool gives each exchange its own thread, so a held /stall reply does not block
     * other requests.
     */
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private File file;
    private final List<String> progress = new ArrayList<>();
    /**
     * The record format tag:state:pos is what the progress assertions compare against.
     */
    private final HttpHelper.ProgressListener recorder = (tag, state, pos) -> progress.add(tag + ":" + state + ":" + pos);

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        // For the JDK HttpServer a length of -1 means no body, while 0 would switch to chunked
        // encoding.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Before
    public void startServer() throws IOException {
        new Random(9).nextBytes(blob);
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(handlers);
        server.createContext("/hello", ex -> reply(ex, 200, "line1\nline2".getBytes(UTF_8)));
        server.createContext("/echo", ex -> reply(ex, 200,
                (ex.getRequestMethod() + ":" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8)));
        server.createContext("/file", ex -> reply(ex, 200, blob));
        server.createContext("/missing", ex -> reply(ex, 404, new byte[0]));
        // answers only once released, so a download waits in getResponseCode
        server.createContext("/stall", ex -> {
            requested.countDown();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, blob);
        });
        // breaks the link in the middle of a chunked body
        server.createContext("/cut", ex -> {
            // Length 0 starts a chunked body; after 1000 bytes the handler throws, so the client
            // sees the stream end partway.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(blob, 0, 1000);
            ex.getResponseBody().flush();
            throw new IOException("cut");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        file = new File(tmp.getRoot(), "out.bin");
    }

    @After
    public void stopServer() {
        // Releasing here frees any handler still held at /stall before the server and its threads
        // stop.
        release.countDown();
        server.stop(0);
        handlers.shutdownNow();
    }

    private void assertNoFiles() {
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + ".tmp").exists());
    }

    @Test
    public void getAndPost() {
        // get and getWithTimeout join the reply's lines with no separator, so "line1\nline2" comes
        // back as "line1line2".
        assertEquals("line1line2", HttpHelper.get(base + "/hello"));
        assertEquals("line1line2", HttpHelper.getWithTimeout(base + "/hello", 2000));
        // The echo context replies with the method and the body it received, so this checks that
        // post sends a POST with the form body.
        assertEquals("POST:a=1&b=2", HttpHelper.post(base + "/echo", "a=1&b=2"));
    }

    @Test
    public void downloadArrivesWholeWithProgress() throws IOException {
        // "0" means success; the last two progress entries are state 0 at 1.0, then state 1 at
        // 1.0.
        assertEquals("0", HttpHelper.downloadTo(new HttpHelper(), base + "/file", file.getPath(), "t", recorder));
        assertArrayEquals(blob, Files.readAllBytes(file.toPath()));
        assertFalse(new File(file.getPath() + ".tmp").exists());
        assertTrue(progress.size() > 2);
        assertEquals("t:0:1.0", progress.get(progress.size() - 2));
        assertEquals("t:1:1.0", progress.get(progress.size() - 1));
    }

    @Test
    public void failuresLeaveNothing() throws IOException {
        int closed;
        // Binds a free port and closes it at once, so a connection to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closed + "/hello";
        // On failure get and post return an empty string, and they add nothing to progress.
        assertEquals("", HttpHelper.get(refused));
        assertEquals("", HttpHelper.post(refused, "a"));
        // A refused connection and a 404 both give "-1", and a URL with no scheme gives "-2"; each
        // reports one entry with that state at 0.0.
        assertEquals("-1", HttpHelper.downloadTo(new HttpHelper(), refused, file.getPath(), "r", recorder));
        assertEquals("-1", HttpHelper.downloadTo(new HttpHelper(), base + "/missing", file.getPath(), "m", recorder));
        assertEquals("-2", HttpHelper.downloadTo(new HttpHelper(), "no-scheme", file.getPath(), "x", recorder));
        assertEquals("[r:-1:0.0, m:-1:0.0, x:-2:0.0]", progress.toString());
        assertNoFiles();
        // The target already exists before the cut download, and a failure must remove it too.
        assertTrue(file.createNewFile());
        assertEquals("-2", HttpHelper.downloadTo(new HttpHelper(), base + "/cut", file.getPath(), "c", recorder));
        assertEquals("c:-2:0.0", progress.get(progress.size() - 1));
        assertNoFiles();
    }

    @Test
    public void getAsyncAnswersOnItsOwnThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] got = new String[2];
        // The callback runs on a thread other than the test's, which the final assertion checks by
        // comparing thread names.
        new HttpHelper().getAsync(base + "/hello", "tag", (tag, data) -> {
            got[0] = tag + ":" + data;
            got[1] = Thread.currentThread().getName();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("tag:line1line2", got[0]);
        assertNotEquals(Thread.currentThread().getName(), got[1]);
    }

    @Test
    public void cancelStopsAWaitingDownload() throws InterruptedException {
        CountDownLatch ended = new CountDownLatch(1);
        HttpHelper helper = new HttpHelper();
        helper.downloadAsync(base + "/stall", file.getPath(), "c", (tag, state, pos) -> {
            progress.add(tag + ":" + state + ":" + pos);
            ended.countDown();
        });
        // The test waits until the request has reached the server, so cancel hits a download that
        // is waiting for its response.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        helper.cancel();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // Cancel gives one -1 report at 0.0 and leaves no files.
        assertEquals("[c:-1:0.0]", progress.toString());
        assertNoFiles();
    }

    @Test
    public void twoDownloadsOnOneHelperEachWriteTheirOwnFile() throws Exception {
        HttpHelper helper = new HttpHelper();
        File first = new File(tmp.getRoot(), "first.bin");
        CountDownLatch ended = new CountDownLatch(1);
        List<String> end = Collections.synchronizedList(new ArrayList<>());
        helper.downloadAsync(base + "/stall", first.getPath(), "a", (tag, state, pos) -> {
            // Only terminal reports are kept, since state 0 is the in-progress state.
            if (state != 0) {
                end.add(tag + ":" + state);
                ended.countDown();
            }
        });
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        // While the first download is held, a second one on the same helper completes on its own,
        // and a null listener is accepted.
        assertEquals("0", HttpHelper.downloadTo(helper, base + "/file", file.getPath(), "b", null));
        release.countDown();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // Once released, the first download ends with state 1 and its own file is whole, so the
        // two downloads did not share output.
        assertEquals("[a:1]", end.toString());
        assertArrayEquals(blob, Files.readAllBytes(first.toPath()));
        assertArrayEquals(blob, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void requestTaskSendsItsResultToTheListener() throws InterruptedException {
        HttpHelper helper = new HttpHelper();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        HttpHelper.ResultListener results = (tag, data) -> {
            got.add(tag + ":" + data);
            done.countDown();
        };
        // The download task sends its result through ResultListener and its progress through
        // ProgressListener, so it is given one object implementing both.
        class Both implements HttpHelper.ResultListener, HttpHelper.ProgressListener
        {
            public void onResult(Object tag, String data) {
                results.onResult(tag, data);
            }

            public void onProgress(Object tag, int state, double pos) {
                recorder.onProgress(tag, state, pos);
            }
        }
        // the serial executor runs them one after another
        helper.new RequestTask("g", results).execute("eGetKey", base + "/hello");
        // The post task receives the body "k=v" as a third argument after its key and URL.
        helper.new RequestTask("p", results).execute("ePostKey", base + "/echo", "k=v");
        helper.new RequestTask("d", new Both()).execute("eDownloadKey", base + "/file", file.getPath());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Results arrive in submission order, and the download's result is "0".
        assertEquals("[g:line1line2, p:POST:k=v, d:0]", got.toString());
        assertEquals("d:1:1.0", progress.get(progress.size() - 1));
        // The downloaded file's length must equal the blob's 300 KiB.
        assertEquals(blob.length, file.length());
    }
}
