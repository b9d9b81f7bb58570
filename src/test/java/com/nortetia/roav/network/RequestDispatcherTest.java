/*
 * A local HttpServer on the loopback address stands in for the account API and answers by path.
 * /data gives 200 with a JSON data object that echoes the application key header, /taken gives 422
 * with an error body, /down gives 503, and any other path gives 400; the last two carry a body
 * that is not JSON. Each test sends through a RequestDispatcher wrapped around the account client
 * and records either the parsed User or the error's http_code and err_code, waiting on the main
 * looper for each result. A new server starts before every test and stops after it.
 */
package com.nortetia.roav.network;

import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.AccountClient;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.AuthRequestBuilder;
import com.nortetia.roav.spectrum.account.net.ResponseError;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * N1: the account API client sends through RequestDispatcher to a server on 127.0.0.1; a 2xx body's
 * data is parsed into its type, errors arrive as ResponseError by their rules, all on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    /**
     * The target type for parseData; its public fields carry the JSON keys' names, user_id and
     * email.
     */
    public static class User {
        public String user_id;
        public String email;
    }

    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final RequestDispatcher dispatcher = new RequestDispatcher(AccountClient.getInstance());
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Echoing the X-Application-Key request header back as the email lets a test check
            // that the header was sent.
            String body = path.equals("/data") ? "{\"data\":{\"user_id\":\"7\",\"email\":\""
                    + exchange.getRequestHeaders().getFirst("X-Application-Key") + "\"}}"
                    : path.equals("/taken") ? "{\"http_code\":422,\"err_code\":\"email_taken\",\"error\":\"taken\"}" : "<html>";
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/data") ? 200 : path.equals("/down") ? 503 : path.equals("/taken") ? 422 : 400, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(String path) throws Exception {
        // Waiting until the list grows past its size from before the call makes send return only
        // after this request's callback, so results keep the order of the requests.
        int before = results.size();
        dispatcher.send(new AuthRequestBuilder().url(base + path).build(), new AccountCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                results.add(response.parseData(User.class));
            }

            @Override
            public void onError(ResponseError error) {
                results.add(error.http_code + " " + error.err_code);
            }
        });
        MainLooper.idleUntil(() -> results.size() > before);
    }

    @Test
    public void successDataIsParsedIntoItsType() throws Exception {
        send("data");
        User user = (User) results.get(0);
        assertEquals("7", user.user_id);
        assertEquals(AppConfig.apiKey, user.email); // the app's key header went out
    }

    @Test
    public void errorsFollowTheirCodes() throws Exception {
        send("taken");
        send("garbled");
        send("down");
        // With the server stopped, the next request cannot connect, which must be reported as
        // http_code -1 with err_code request.
        server.stop(0);
        send("data");
        // The 400 body is not JSON, so that error carries err_code parse, while the 503 maps to
        // server_error although its body is equally not JSON.
        assertEquals("[422 email_taken, 400 parse, 503 server_error, -1 request]", results.toString());
    }
}
