/*
 * Robolectric tests that drive the app's request layer against a JDK HttpServer started on a
 * loopback port for each test. Each test builds a Request2 through RequestBuilder and hands it to
 * NetManager.send. It then idles the main looper until this object, registered on the default
 * EventBus, has collected the expected number of wrapper or error events. The server's handler
 * records the latest request body and app_version header in a shared map, so tests can check what
 * was sent. Two tests call ClientCache and ProgressResponseBody directly instead.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.model.ErrorEvent;
import com.nortetia.roav.base.model.ResponseWrapper;
import com.nortetia.roav.base.netnew.okhttp.ClientCache;
import com.nortetia.roav.base.netnew.okhttp.ProgressResponseBody;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * N2: NetManager posts a request to a server on 127.0.0.1, parses the reply into its response type
 * and posts the wrapper event; failures become ErrorEvents (server code, 10001, 10000).
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    /**
     * Type the replies are parsed into; its value field matches the "value" key that the /ok reply
     * carries.
     */
    public static class ValueResponse extends BaseResponse {
        public String value;
    }

    /**
     * Event type the requests name as their request class; onValue collects only events of this
     * type.
     */
    public static class ValueEvent extends ResponseWrapper {
    }

    /**
     * Subscribers may add events on a thread other than the test's, so a copy-on-write list lets
     * the test read while they are added.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Holds only the latest request, because the handler overwrites the "body" and "app_version"
     * keys on every exchange; ConcurrentHashMap also refuses null values.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    @Subscribe
    public void onValue(ValueEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onError(ErrorEvent<?> event) {
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port for each test; a backlog of 0 means the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body leaves hasNext false and stores "".
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            received.put("body", body.hasNext() ? body.next() : "");
            // String.valueOf stores the text "null" for a missing header, because putting a null
            // value into the ConcurrentHashMap would throw inside the handler.
            received.put("app_version", String.valueOf(exchange.getRequestHeaders().getFirst("app_version")));
            // Only /ok gets the success body (res_code 0 plus a value); every other path, /refused
            // and /broken included, gets res_code 2001 with a message.
            byte[] reply = (path.equals("/ok") ? "{\"res_code\":0,\"value\":\"v1\"}" : "{\"res_code\":2001,\"message\":\"bad sn\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // Only /broken answers 500; /refused answers 200 with the error body, so the two
            // failures differ by HTTP status alone.
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Unregistering in tearDown stops an earlier test's instance from collecting later tests'
        // events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    private Request2<ValueEvent, ValueResponse> post(String url, String transaction) {
        return builder(url, transaction).build();
    }

    /**
     * Common setup for the requests here: a POST whose body is a BaseRequest carrying the
     * transaction, the common params, and ValueEvent and ValueResponse as event and parse types.
     * It returns the builder so tests can set upload, download or socket options before build().
     */
    private Request2.RequestBuilder<ValueEvent, ValueResponse> builder(String url, String transaction) {
        return new Request2.RequestBuilder<ValueEvent, ValueResponse>().setUrl(url).setMethod(Request2.HttpMethod.Post)
                .setBody(new BaseRequest(transaction)).addCommonParams()
                .setRequestClass(ValueEvent.class).setResponseClass(ValueResponse.class);
    }

    @Test
    public void replyIsParsedIntoItsTypeAndPosted() throws Exception {
        NetManager.send(post(base + "/ok", "tx-1"));
        // The event is awaited by idling the main looper until onValue has added it.
        MainLooper.idleUntil(() -> events.size() == 1);
        ValueResponse response = (ValueResponse) ((ValueEvent) events.get(0)).response;
        assertEquals("v1", response.value);
        // The parsed response is expected to carry the builder's transaction, even though the /ok
        // reply itself contains none.
        assertEquals("tx-1", response.transaction);
        assertTrue(received.get("body"), received.get("body").contains("\"transaction\":\"tx-1\""));
        // This is the header value the test expects addCommonParams to have added to the request.
        assertEquals("1.0.0", received.get("app_version"));
    }

    @Test
    public void failuresBecomeErrorEvents() throws Exception {
        // The three failures are sent and awaited one at a time, so events 0, 1 and 2 line up with
        // /refused, /broken and the stopped server.
        NetManager.send(post(base + "/refused", "tx-2"));
        MainLooper.idleUntil(() -> events.size() == 1);
        NetManager.send(post(base + "/broken", "tx-3"));
        MainLooper.idleUntil(() -> events.size() == 2);
        // With the server stopped, the next request cannot connect at all.
        server.stop(0);
        NetManager.send(post(base + "/ok", "tx-4"));
        MainLooper.idleUntil(() -> events.size() == 3);

        ErrorEvent<?> refused = (ErrorEvent<?>) events.get(0);
        // A 200 reply with res_code 2001 must become an ErrorEvent keyed by the transaction,
        // carrying the server's code and message and naming ValueEvent as its event class.
        assertEquals("tx-2 2001 bad sn " + ValueEvent.class.getName(),
                refused.key + " " + refused.code + " " + refused.message + " " + refused.eventClass);
        // An HTTP 500 is expected as code 10001 and a connection failure as code 10000.
        assertEquals(10001, ((ErrorEvent<?>) events.get(1)).code);
        assertEquals(10000, ((ErrorEvent<?>) events.get(2)).code);
    }

    @Test
    public void requestsWithoutIdsGetTheirOwnIdOnTheirWrapper() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            // No transaction is set here, so each build must produce its own id.
            Request2<ValueEvent, ValueResponse> request = new Request2.RequestBuilder<ValueEvent, ValueResponse>()
                    .setUrl(base).setRequestClass(ValueEvent.class).build();
            ids.add(request.transactionId);
            // The id must also appear on the request's own response wrapper, so the posted event
            // can be matched back to its request.
            assertEquals(request.transactionId, request.response.transactionId);
        }
        // The set reaches 1000 only if no two of the 1000 builds produced the same id.
        assertEquals(1000, ids.size());
    }

    @Test
    public void uploadPostsItsEventAndItsProgressListenerLeavesWithIt() throws Exception {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        Request2.RequestBuilder<ValueEvent, ValueResponse> upload = builder(base + "/ok", "tx-5")
                .setRequestType(Request2.RequestType.Upload);
        // progressListener is a public builder field with no setter; the method reference records
        // each reported percentage.
        upload.progressListener = progress::add;
        NetManager.send(upload.build());
        MainLooper.idleUntil(() -> events.size() == 1);
        assertEquals("tx-5", ((ValueEvent) events.get(0)).transactionId);
        // Only completion is checked: a 100 must appear somewhere, whatever the values in between.
        assertTrue(progress.toString(), progress.contains(100));

        // A plain POST made after clearing must report nothing, showing the upload's listener did
        // not stay attached for later requests.
        progress.clear();
        NetManager.send(post(base + "/ok", "tx-6"));
        MainLooper.idleUntil(() -> events.size() == 2);
        assertEquals("[]", progress.toString());
    }

    @Test
    public void downloadOfAnErrorPageFailsAndKeepsNoFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        Request2.RequestBuilder<ValueEvent, ValueResponse> download = builder(base + "/broken", "tx-7")
                .setRequestType(Request2.RequestType.Download).setMethod(Request2.HttpMethod.Get);
        download.path = file.getPath();
        NetManager.send(download.build());
        MainLooper.idleUntil(() -> events.size() == 1);
        assertEquals(10001, ((ErrorEvent<?>) events.get(0)).code);
        // No partial file or error page may remain at the target path after the failure.
        assertFalse(file.exists());
    }

    @Test
    public void aRequestWithItsOwnSocketFactoryGetsAClientWithIt() {
        // Gets a client for a default request first, so the checks below see whether a custom
        // factory and a default request each get their own client.
        ClientCache.getClient(post(base + "/ok", "tx-8"));
        // any factory other than the default one
        SocketFactory factory = SSLSocketFactory.getDefault();
        Request2.RequestBuilder<ValueEvent, ValueResponse> request = builder(base + "/ok", "tx-9");
        request.socketFactory = factory;
        assertSame(factory, ClientCache.getClient(request.build()).socketFactory());
        // A later default request must still get the JVM's default socket factory and not the
        // custom one.
        assertSame(SocketFactory.getDefault(), ClientCache.getClient(post(base + "/ok", "tx-10")).socketFactory());
    }

    @Test
    public void downloadProgressRunsToAHundredOfTheBody() throws IOException {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // 20000 zero bytes wrapped so that reading them drives the progress listener.
        ResponseBody body = new ProgressResponseBody(ResponseBody.create(MediaType.parse("application/octet-stream"),
                new byte[20000]), progress::add);
        // bytes() reads the body to its end, which is when the last report should reach 100.
        body.bytes();
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Every report must stay at or below 100, not only the last one.
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p <= 100));
    }
}
