package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the format-40 reader's content server (not the real one): one loopback port that
 * answers both http and https (the reader fetches FASTBOOT, face and prog over https and the page
 * files over http from the same cgi; the certificate is data/bs40-tls.p12, for 127.0.0.1, and the
 * app's https connections are made to trust it while the server runs). Each answer follows the
 * reader's download protocol: a session header "APDATA:size", "VU:", "KEY:" and three CR LF, then
 * the file from the posted read position; with renc=1 every 16th byte after the header is
 * scrambled. The file is folder/&lt;name&gt;/&lt;file&gt; (name: the book the launch link names) or
 * one a test put into {@link #files}; unknown files answer "error:contents file not exist".
 */
public class BsServer implements Runnable {

    private static final int[] SCRAMBLE = {6, 2, 5, 3, 4, 1, 7, 0};

    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File folder;
    private final ServerSocket socket;
    private final SSLContext tls;
    private final SSLSocketFactory savedFactory;

    public BsServer(File folder, File keyStore) throws Exception {
        this.folder = folder;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "bs40pass".toCharArray();
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // the reader's https connections trust this server's certificate (127.0.0.1)
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        Thread t = new Thread(this, "bs40-server");
        t.setDaemon(true);
        t.start();
    }

    /** The cgi the launch link names: host, port and path, without a scheme. */
    public String cgi() {
        return "127.0.0.1:" + socket.getLocalPort() + "/bs/get";
    }

    public void close() throws IOException {
        socket.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "bs40-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        try {
            InputStream in = raw.getInputStream();
            int first = in.read();
            if (first < 0) {
                raw.close();
                return;
            }
            Socket s = raw;
            if (first == 0x16) {
                // TLS handshake: go on over TLS with the byte already read put back
                s = tls.getSocketFactory().createSocket(unread(raw, first), null, raw.getPort(), true);
                ((SSLSocket) s).setUseClientMode(false);
                in = s.getInputStream();
                first = -1;
            }
            handle(s, in, first);
            s.close();
        } catch (IOException e) {
            // connection dropped by the reader
        }
    }

    /** The socket as before the first byte was read (a layered TLS socket reads through it). */
    private static Socket unread(Socket raw, int first) throws IOException {
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[] {(byte) first}), raw.getInputStream());
        return new Socket() {
            @Override public InputStream getInputStream() { return in; }
            @Override public OutputStream getOutputStream() throws IOException { return raw.getOutputStream(); }
            @Override public boolean isConnected() { return true; }
            @Override public boolean isClosed() { return raw.isClosed(); }
            @Override public InetAddress getInetAddress() { return raw.getInetAddress(); }
            @Override public int getPort() { return raw.getPort(); }
            @Override public int getSoTimeout() throws SocketException { return raw.getSoTimeout(); }
            @Override public void setSoTimeout(int timeout) throws SocketException { raw.setSoTimeout(timeout); }
            @Override public synchronized void close() throws IOException { raw.close(); }
        };
    }

    private static String readLine(InputStream in, int first) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (first >= 0) {
            sb.append((char) first);
        }
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** The file a request names: a test's own first, else folder/name/file (inside the folder). */
    private byte[] file(String name, String file) throws IOException {
        if (file == null || files.containsKey(file) || folder == null || name == null) {
            return file == null ? null : files.get(file);
        }
        File f = new File(new File(folder, name), file).getCanonicalFile();
        return f.getPath().startsWith(folder.getCanonicalPath() + File.separator) && f.isFile()
                ? Files.readAllBytes(f.toPath()) : null;
    }

    private void handle(Socket s, InputStream in, int first) throws IOException {
        String requestLine = readLine(in, first);
        int length = 0;
        for (String h; !(h = readLine(in, -1)).isEmpty(); ) {
            if (h.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(h.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        String target = requestLine.split(" ")[1];
        String query = (target.indexOf('?') >= 0 ? target.substring(target.indexOf('?') + 1) : "")
                + "&" + new String(body, "UTF-8");
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        requests.add((s instanceof javax.net.ssl.SSLSocket ? "https " : "http ") + p.get("file") + " pos=" + p.get("pos"));
        byte[] file = file(p.get("name"), p.get("file"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (file == null) {
            out.write("error:contents file not exist".getBytes("UTF-8"));
        } else {
            int pos = p.get("pos") == null || p.get("pos").isEmpty() ? 0 : Integer.parseInt(p.get("pos"));
            out.write(("APDATA:" + file.length + "\r\nVU:\r\nKEY:\r\n\r\n\r\n").getBytes("UTF-8"));
            for (int i = 0; pos + i < file.length; i++) {
                byte b = file[pos + i];
                out.write("1".equals(p.get("renc")) && i % 16 == 0 ? scramble(b) : b);
            }
        }
        byte[] reply = out.toByteArray();
        OutputStream os = s.getOutputStream();
        os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        os.write(reply);
        os.flush();
    }

    private static byte scramble(byte plain) {
        int enc = 0;
        for (int i = 0; i < 8; i++) {
            enc |= ((plain >> i) & 1) << SCRAMBLE[i];
        }
        return (byte) enc;
    }
}
