/*
 * Tests HttpClient by pointing it at a loopback HTTP server started inside the test, which answers
 * each request with a status and body chosen beforehand. serve() starts the server and sets the
 * "goods.server" system property to its port, so it must run before any request. Before each
 * request, reply() sets the answer. send() runs one request with a callback that fills a two-slot
 * array and waits until either slot is set. The server's handler stores the decoded "body=" form
 * field in sent, so after send returns the test can inspect the envelope the client built.
 */
package com.priretec.goods.Utils;

import com.priretec.goods.ShopTestCase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** HttpClient's envelope and its reply handling, against a loopback server that answers as told. */
public class HttpClientTest extends ShopTestCase {
    /**
     * The envelope from the latest request, URL-decoded. It is written on the server's thread and
     * read only after send() has seen a callback.
     */
    private String sent;
    /**
     * The answer the handler gives to every exchange. It is read fresh on each request, so one
     * server can give a different reply after each reply() call.
     */
    private int status;
    private String body;

    @Test
    public void envelopeCarriesHeadDataAndPaging() throws Exception {
        HttpServer http = serve();
        // The real result is a JSON-escaped string inside RAW_RESPONSE; the assertion below
        // expects the caller to receive that inner string, unescaped.
        reply(200, "{\"CODE\":200,\"RAW_RESPONSE\":\"{\\\"CODE\\\":200,\\\"DATA\\\":[]}\"}");
        JSONObject unpaid = json("STATUS", "1");
        String[] result = send(c -> HttpClient.getInstance(context).requestAsynWithPageIndex("OrderFilter", 2, 10, unpaid, c));
        assertEquals("{\"CODE\":200,\"DATA\":[]}", result[0]);
        JSONObject envelope = new JSONObject(sent);
        // Nobody is logged in yet, so the HEAD carries no TK.
        assertFalse(envelope.getJSONObject("HEAD").has("TK"));
        assertEquals("1", envelope.getJSONObject("DATA").getString("STATUS"));
        assertEquals(2, envelope.getInt("PAGE_INDEX"));
        assertEquals(10, envelope.getInt("PAGE_SIZE"));

        // Once user info with USER_ID 10001 is set, the HEAD's TK is expected to carry that same
        // id.
        UserInfo.instance().setInfo(json("USER_ID", "10001", "USER_NAME", "u10001"));
        JSONObject ids = json("param_array", new JSONArray().put(7));
        send(c -> HttpClient.getInstance(context).requestAsyn("CartRemove", 1, ids, c));
        envelope = new JSONObject(sent);
        assertEquals("10001", envelope.getJSONObject("HEAD").getString("TK"));
        // A data object holding param_array is expected to be sent with DATA as that array itself,
        // and requestAsyn adds no paging fields.
        assertEquals(7, envelope.getJSONArray("DATA").getInt(0));
        assertFalse(envelope.has("PAGE_INDEX"));
        http.stop(0);
    }

    @Test
    public void failuresReachTheCallerAsMessages() throws Exception {
        HttpServer http = serve();
        // Three failures all give the same message: a CODE of 500 inside an HTTP 200 reply, a body
        // that is not JSON, and an HTTP 500 status around an otherwise good body.
        reply(200, "{\"CODE\":500,\"RAW_RESPONSE\":\"\"}");
        assertEquals("服务器错误", send(c -> HttpClient.getInstance(context).requestAsynPost("Checkin", null, c))[1]);
        reply(200, "not json");
        assertEquals("服务器错误", send(c -> HttpClient.getInstance(context).requestAsynWithPageIndex("NoteFilter", 0, null, c))[1]);
        reply(500, "{\"CODE\":200,\"RAW_RESPONSE\":\"{}\"}");
        JSONObject extra = json("IsCheckProm", 1);
        assertEquals("服务器错误", send(c -> HttpClient.getInstance(context).requestAsynExtra("CartFilter", null, extra, c))[1]);
        // With the server stopped the connection itself fails, which is expected to give a
        // different message from a bad reply.
        http.stop(0);
        assertEquals("数据获取失败", send(c -> HttpClient.getInstance(context).requestAsynPost("Checkin", null, c))[1]);
    }

    private HttpServer serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the system property is
        // set.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The "\\A" delimiter makes the whole request body one token.
            String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Only form bodies that start with body= replace sent; any other request leaves the
            // previous envelope in place.
            if (form.startsWith("body=")) {
                sent = URLDecoder.decode(form.substring(5), "UTF-8");
            }
            // The content length is the UTF-8 byte count, not the character count, because the
            // Chinese messages use several bytes per character.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        System.setProperty("goods.server", "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    private void reply(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** Returns {result, error} of one request. */
    private String[] send(java.util.function.Consumer<HttpClient.ReqCallBack> request) throws Exception {
        // out[0] receives the success result and out[1] the error message; the callers read only
        // the slot they expect.
        String[] out = new String[2];
        request.accept(new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                out[0] = result;
            }

            @Override
            public void onReqFailed(String errorMsg) {
                out[1] = errorMsg;
            }
        });
        // The callbacks can arrive on another thread, so this polls until either slot is set.
        waitFor(() -> out[0] != null || out[1] != null);
        return out;
    }
}
