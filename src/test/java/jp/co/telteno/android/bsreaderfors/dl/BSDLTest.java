/*
 * A loopback HttpServer answers every post to /bs/get from the files map. Each reply carries the
 * session header and then at most CHUNK bytes starting at the posted pos, so a whole file takes
 * several requests. A missing file gets the body "error:" plus its name and no header. Each test
 * puts its files in the map, calls reqDL with a URL ending in "pos=", and waits in await until
 * isDLFlag clears. It then checks m_nDLResult, the joined buffer and the recorded post bodies.
 */
package jp.co.telteno.android.bsreaderfors.dl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telteno.android.bsreader.error.ErrorCode;

/**
 * Format 40 download while reading: BSDL posts the request with the read position, reads the
 * session header (APDATA size, VU, KEY, then CR LF three times) and joins the chunks the server
 * sends; with renc=1 every 16th byte after the header is scrambled.
 */
@RunWith(RobolectricTestRunner.class)
public class BSDLTest {

    /**
     * A 100-byte file therefore takes four posts, at pos 0, 30, 60 and 90; the last one carries 10
     * bytes.
     */
    private static final int CHUNK = 30;
    /**
     * Bit i of a plain byte moves to bit SCRAMBLE[i]; the entries are 0 to 7 once each, so no
     * information is lost.
     */
    private static final int[] SCRAMBLE = {6, 2, 5, 3, 4, 1, 7, 0};

    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /**
     * Synchronized, because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only the POST body is parsed, splitting on '&' and then at each pair's first '='. Values
        // are not URL-decoded, so a name with spaces comes through as sent.
        server.createContext("/bs/get", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            posts.add(body);
            Map<String, String> p = new HashMap<String, String>();
            for (String kv : body.split("&")) {
                int eq = kv.indexOf('=');
                p.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
            byte[] file = files.get(p.get("file"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (file == null) {
                out.write(("error:" + p.get("file")).getBytes("UTF-8"));
            } else {
                int pos = Integer.parseInt(p.get("pos"));
                // Example: a 70-byte file at pos 60 gives min(30, 10) = 10 bytes.
                int len = Math.min(CHUNK, file.length - pos);
                // VU echoes the pos, so the test can tell which reply set it last (vu-90 for the
                // fourth post).
                out.write(("APDATA:" + file.length + "\r\nVU:vu-" + pos + "\r\nKEY:key1\r\n\r\n\r\n").getBytes("UTF-8"));
                for (int i = 0; i < len; i++) {
                    byte b = file[pos + i];
                    // The index i counts from the start of each chunk. For the 70-byte page this
                    // scrambles file offsets 0, 16, 30, 46 and 60.
                    out.write("1".equals(p.get("renc")) && i % 16 == 0 ? scramble(b) : b);
                }
            }
            byte[] reply = out.toByteArray();
            // The exact reply length is declared up front, so the response is not chunked.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/bs/get?name=book40&cpid=cp1";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop stops when read returns -1 at the end of the body.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte scramble(byte plain) {
        int enc = 0;
        for (int i = 0; i < 8; i++) {
            enc |= ((plain >> i) & 1) << SCRAMBLE[i];
        }
        return (byte) enc;
    }

    private static byte[] data(int size) {
        byte[] b = new byte[size];
        // Gives a fixed, varied pattern, so a byte out of place fails assertArrayEquals.
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 37 + 11);
        }
        return b;
    }

    private static void await(BSDL dl) throws InterruptedException {
        // Polls every 20 ms up to 500 times (about 10 s) and then requires the flag to be clear.
        for (int i = 0; i < 500 && dl.isDLFlag(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dl.isDLFlag());
    }

    @Test
    public void joinsChunksAndKeepsSessionValues() throws Exception {
        byte[] face = data(100);
        files.put("face", face);
        BSDL dl = new BSDL();

        assertTrue(dl.reqDL(0, base + "&renc=0&file=face&rev=0&pos=", true));
        await(dl);

        assertEquals(BSDL.DOWNLOAD_SUCCESS, dl.m_nDLResult);
        assertEquals(100, dl.getSecSize());
        assertArrayEquals(face, dl.getDLBuf());
        // The four posts at 0, 30, 60 and 90 show that BSDL appends its running position to the
        // URL.
        assertEquals(4, posts.size());
        assertTrue(posts.get(0).endsWith("&pos=0"));
        assertTrue(posts.get(3).endsWith("&pos=90"));
        assertEquals("vu-90", dl.getStrVU());
        assertEquals("key1", dl.getStrKEY());
        // one request at a time until reset
        assertFalse(dl.reqDL(0, base + "&renc=0&file=face&rev=0&pos=", true));
    }

    @Test
    public void undoesTheRealtimeScramble() throws Exception {
        byte[] page = data(70);
        files.put("k0001.bin", page);
        BSDL dl = new BSDL();

        dl.reqDL(1, base + "&renc=1&file=k0001.bin&rev=0&pos=", true);
        await(dl);

        assertEquals(BSDL.DOWNLOAD_SUCCESS, dl.m_nDLResult);
        assertArrayEquals(page, dl.getDLBuf());
    }

    @Test
    public void reportsServerErrors() throws Exception {
        BSDL dl = new BSDL();
        dl.reqDL(1, base + "&renc=0&file=maintenance&rev=0&pos=", true);
        await(dl);
        // "maintenance" is not a stored file, so the body is "error:maintenance"; BSDL keeps the
        // text after the prefix as its message.
        assertEquals(-ErrorCode.ERRCODE_SERVERERRMSG.getErrorID(), dl.m_nDLResult);
        assertEquals("maintenance", dl.m_strErrDL);

        // reqDL refuses a new request until reset, as the first test shows.
        dl.resetDL();
        dl.reqDL(1, base + "&renc=0&file=contents file not exist&rev=0&pos=", true);
        await(dl);
        assertEquals(-ErrorCode.ERRCODE_FILENOTHING.getErrorID(), dl.m_nDLResult);
    }

    @Test
    public void restartRunsTheFailedDownloadAgain() throws Exception {
        BSDL dl = new BSDL();
        dl.reqDL(1, base + "&renc=0&file=late&rev=0&pos=", true);
        await(dl);
        assertEquals(-ErrorCode.ERRCODE_SERVERERRMSG.getErrorID(), dl.m_nDLResult);

        byte[] late = data(50);
        files.put("late", late);
        // The same request is run again, and this time the server finds the file that was added
        // after the failure.
        dl.restartDL();
        await(dl);

        assertEquals(BSDL.DOWNLOAD_SUCCESS, dl.m_nDLResult);
        assertArrayEquals(late, dl.getDLBuf());
    }
}
