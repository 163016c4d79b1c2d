/*
 * Runs GlibHttpConnection and NetUtils against a local com.sun.net.httpserver server that is
 * created in beforeStart and stopped after each test, and checks the callbacks the game records.
 * Each endpoint returns one kind of body and Content-Type, so a test picks a callback path by its
 * URL: encrypted JSON, binary, XML text, gzip, an undecryptable JSON body, or a reply that comes
 * too late. get() clears earlier records, sets up a connection inside onGame and returns the
 * recorded jniCallLua line. The last tests call openURL and the NetUtils encoding, digest, AES and
 * gzip helpers directly.
 */
package com.lanviren.utils.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.hourgames.stormofwar.AppTestBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gamestub.Game;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class NetworkTest extends AppTestBase {
    private HttpServer server;
    private String host;

    @Override
    protected void beforeStart() {
        try {
            // Port 0 lets the system pick a free port, which is read back after start.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A cached pool serves each exchange on its own thread, so the three-second sleep in /slow
        // holds up no other request.
        server.setExecutor(Executors.newCachedThreadPool());
        // Echoes the method, the X-Game header, the body and the Cookie header, joined by spaces;
        // an absent header prints as null. A POST with header "war", body "a=1" and no cookie
        // therefore gives "POST war a=1 null".
        server.createContext("/echo", x -> reply(x, "text/plain", (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Game") + " "
                + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " " + x.getRequestHeaders().getFirst("Cookie")).getBytes()));
        server.createContext("/login", x -> {
            x.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            reply(x, "text/plain", "ok".getBytes());
        });
        // The body is AES-encrypted with Game.aesKey, the key NetUtils.tempKey gives here, so the
        // client must hand the game the decrypted {"a":1}.
        server.createContext("/json", x -> reply(x, "application/json", CryptoUtils.aesEncryptNoUrl("{\"a\":1}", Game.aesKey).getBytes()));
        // The body is declared as JSON but is not encrypted, so decryption fails and the client
        // must report an error.
        server.createContext("/bad-json", x -> reply(x, "text/json", "plain".getBytes()));
        server.createContext("/png", x -> reply(x, "image/png", "PNG".getBytes()));
        server.createContext("/xml", x -> reply(x, "text/xml", "<a/>".getBytes()));
        server.createContext("/gzip", x -> {
            // The body is gzip-compressed and labelled as such, and the game must receive the
            // inflated text.
            x.getResponseHeaders().add("Content-Encoding", "gzip");
            reply(x, "text/plain", gzip("inflated"));
        });
        server.createContext("/slow", x -> {
            try {
                // Sleeps past the one-second client timeout used in the tests; if interrupted, it
                // returns without a reply.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            reply(x, "text/plain", "late".getBytes());
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static void reply(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().add("Content-Type", type);
        // The length is sent up front. In this API a length of 0 would switch to chunked encoding,
        // which no reply here uses.
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        // Closing ends the exchange; without it the client would keep waiting for more of the
        // body.
        x.close();
    }

    private static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream before toByteArray runs, and closing writes the
        // gzip trailer. Reading the bytes inside the block would give an incomplete stream.
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Sends a GET as the game does and gives the callback the game received. */
    private String get(String url, int format, double timeout) throws Exception {
        // Clearing first keeps a callback from an earlier request from being taken as this one's.
        Game.received.clear();
        onGame(() -> {
            GlibHttpConnection connection = new GlibHttpConnection(url, "request");
            // The method is given in lower case; the echo endpoint shows it arrives upper-cased,
            // as GET or POST.
            connection.setRequestMethod("get");
            connection.setRequsetFormat(format);
            connection.setHasCommonCallBack(true);
            connection.setTimeOut(timeout);
            connection.start();
        });
        return received("GlibHttpConnection.jniCallLua");
    }

    @Test
    public void requestSendsMethodHeaderAndBodyAndTheGameGetsTheText() throws Exception {
        onGame(() -> {
            GlibHttpConnection connection = new GlibHttpConnection(host + "/echo", "post");
            connection.setRequestMethod("post");
            connection.setHeaderValue("X-Game", "war");
            connection.setRequestBody("a=1");
            // Format 1 gives a text callback whatever the Content-Type, as the expected line shows
            // for text/plain.
            connection.setRequsetFormat(1);
            connection.setHasCommonCallBack(true);
            connection.start();
        });
        assertEquals("GlibHttpConnection.jniCallLuaTextCallback(200, POST war a=1 null) on GameThread",
                received("GlibHttpConnection.jniCallLua"));
    }

    @Test
    public void unknownFormatFollowsContentTypeAndGzipArrivesInflated() throws Exception {
        String cb = "GlibHttpConnection.jniCallLua";
        // Format 0 lets the Content-Type choose. application/json is decrypted into a JSON
        // callback, image/png gives the raw bytes (printed as text by the game's recorder), and
        // text/xml gives text.
        assertEquals(cb + "JsonCallback(200, {\"a\":1}) on GameThread", get(host + "/json", 0, 0));
        assertEquals(cb + "BinaryCallback(200, PNG) on GameThread", get(host + "/png", 0, 0));
        assertEquals(cb + "TextCallback(200, <a/>) on GameThread", get(host + "/xml", 0, 0));
        // The gzip body is inflated before the text callback.
        assertEquals(cb + "TextCallback(200, inflated) on GameThread", get(host + "/gzip", 0, 0));
        // A JSON type whose body does not decrypt ends in the error callback but keeps the 200
        // status.
        assertEquals(cb + "ErrorCallback(200, Connection get null json, maybe AES Decryption Error) on GameThread",
                get(host + "/bad-json", 0, 0));
    }

    @Test
    public void cookieSetByOneResponseGoesWithTheNextRequestToThatHost() throws Exception {
        get(host + "/login", 1, 0);
        // After /login sets session=abc, the next request to the same host carries it. The missing
        // X-Game header gives null, the empty body gives the double space, and the cookie comes
        // last.
        assertTrue(get(host + "/echo", 1, 0).endsWith("GET null  session=abc) on GameThread"));
    }

    @Test
    public void timeoutAndRefusedConnectionEndInErrorCallbacks() throws Exception {
        // With a one-second timeout, the three-second reply never arrives, and the error callback
        // gets status 0.
        assertEquals("GlibHttpConnection.jniCallLuaErrorCallback(0, Connection Timout) on GameThread", get(host + "/slow", 1, 1));
        int closedPort;
        // The socket takes a free port and is closed when the try ends, so the port is expected to
        // have no listener and the connection to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(get("http://127.0.0.1:" + closedPort + "/", 1, 0).startsWith("GlibHttpConnection.jniCallLuaErrorCallback(0, Connection refused"));
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressAndPath() throws Exception {
        // The sub directory does not exist yet, so the download must create it. The file is
        // fetched from /png, so it must end up holding "PNG".
        String path = new File(Files.createTempDirectory("dl").toFile(), "sub/gzip.txt").getPath();
        onGame(() -> {
            GlibHttpConnection connection = new GlibHttpConnection(host + "/png", "download");
            // Mode 1 with a local path writes the body to that file, and the download callback
            // then reports the status and the path.
            connection.setRequestMode(1);
            connection.setLocalPath(path);
            connection.setHasCommonCallBack(true);
            connection.setHasProgressCallBack(true);
            connection.start();
        });
        assertEquals("GlibHttpConnection.jniCallLuaDownloadCallback(200, " + path + ") on GameThread",
                received("GlibHttpConnection.jniCallLuaDownloadCallback"));
        // The final progress call carries 100.0 and an empty byte array, which prints as nothing
        // after the comma.
        assertEquals("GlibHttpConnection.jniCallLuaProgressCallback(100.0, ) on GameThread",
                received("GlibHttpConnection.jniCallLuaProgressCallback"));
        assertEquals("PNG", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void openUrlUsesAChooserAndMarketLinksOpenDirectlyOrFallBackToTheWeb() throws Exception {
        GlibHttpConnection.openURL("example.com/page");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals("http://example.com/page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // A market link opens directly as long as starting it succeeds.
        GlibHttpConnection.openURL("market://details?id=a.b");
        idle();
        assertEquals("market://details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());

        ResolveInfo chooserApp = new ResolveInfo();
        chooserApp.activityInfo = new ActivityInfo();
        chooserApp.activityInfo.packageName = "android";
        chooserApp.activityInfo.name = "Chooser";
        // checkActivities(true) makes starting an intent that nothing resolves throw. Only the
        // chooser is registered, so the market intent fails, and openURL falls back to the web
        // store page, opened through a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
        shadowOf(activity.getApplication()).checkActivities(true);
        GlibHttpConnection.openURL("market://details?id=a.b");
        idle();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=a.b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void netUtilsHelpers() {
        // A space becomes +, & and = are percent-escaped, and the Chinese character becomes its
        // three UTF-8 bytes; urlDecode reverses all of it.
        assertEquals("a+b%26c%3D%E6%88%98", NetUtils.urlEncode("a b&c=战"));
        assertEquals("a b&c=战", NetUtils.urlDecode("a+b%26c%3D%E6%88%98"));
        // This is the lower-case hex MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtils.md5Encode("abc"));
        String sealed = NetUtils.aesDefaultEncryptNoURL("secret 战", Game.aesKey);
        // aesDefaultEncrypt gives the URL-encoded form of what aesDefaultEncryptNoURL gives for
        // the same text and key.
        assertEquals(NetUtils.urlEncode(sealed), NetUtils.aesDefaultEncrypt("secret 战", Game.aesKey));
        // The decrypt calls take no key, yet they must recover text sealed with Game.aesKey.
        assertEquals("secret 战", NetUtils.aesDefaultDecrypt(sealed.getBytes()));
        assertEquals("secret 战", new String(NetUtils.aesDefaultDecryptC(sealed), StandardCharsets.UTF_8));
        // Data sealed with another key gives an empty array from aesDefaultDecryptC, not an
        // exception.
        assertEquals(0, NetUtils.aesDefaultDecryptC(NetUtils.aesDefaultEncryptNoURL("x", "fedcba9876543210")).length);
        // UnGZIP takes Base64 text of gzip data and gives back the inflated string.
        assertEquals("inflated", NetUtils.UnGZIP(Base64.encodeToString(gzip("inflated"), Base64.DEFAULT), 1));
    }
}
