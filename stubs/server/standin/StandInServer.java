// Stand-in for the app's outside services: one server on 127.0.0.1 that the app reaches through the JVM's
// proxy settings, its fixed URLs unchanged. The proxy port takes plain http with absolute URIs (their raw
// JSON filters percent-encoded, one request per connection to the http listener) and CONNECT host:443, which
// is tunnelled into a TLS listener whose certificate is stubs/server/standin.p12.
// Each service registers a handler for its host; the handler reads the path and does the work.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String KEYSTORE = "stubs/server/standin.p12";
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket proxy;

    public StandInServer route(String host, HttpHandler handler) {
        hosts.put(host, handler);
        return this;
    }

    public StandInServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        proxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptClients, "standin-proxy");
        t.setDaemon(true);
        t.start();
        String port = String.valueOf(proxy.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        // A host with no registered handler gets a 404 from here and the request never leaves this
        // server, unlike a real proxy, which would pass it on to that host.
        HttpHandler handler = hosts.get(host);
        if (handler == null) {
            for (Map.Entry<String, HttpHandler> e : hosts.entrySet()) {
                if (e.getKey().startsWith("*.") && host.endsWith(e.getKey().substring(1))) {
                    handler = e.getValue();
                }
            }
        }
        try {
            if (handler == null) {
                send(ex, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void acceptClients() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            for (String head; (head = readHead(in)) != null; ) {
                // The host and port named after CONNECT are ignored and every tunnel goes to the
                // one TLS listener, unlike a real proxy, which connects to the named host and
                // port.
                if (head.startsWith("CONNECT ")) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    try (Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
                        Thread up = new Thread(() -> pipe(in, server));
                        up.start();
                        pipe(server.getInputStream(), c);
                        up.join();
                    }
                    return;
                }
                forward(head, in, c.getOutputStream());
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void forward(String head, InputStream in, OutputStream out) throws IOException {
        String[] lines = head.split("\r\n");
        String[] line = lines[0].split(" ");
        StringBuilder uri = new StringBuilder();
        for (byte b : line[1].getBytes(StandardCharsets.ISO_8859_1)) {
            uri.append(b < 33 || "\"{}|\\^`<>".indexOf(b) >= 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        StringBuilder sent = new StringBuilder(line[0] + " " + uri + " " + line[line.length - 1] + "\r\n");
        int length = 0;
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].split(":", 2)[0].trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(lines[i].split(":", 2)[1].trim());
            }
            if (!name.equalsIgnoreCase("Connection") && !name.equalsIgnoreCase("Proxy-Connection")) {
                sent.append(lines[i]).append("\r\n");
            }
        }
        sent.append("Connection: close\r\n\r\n");
        try (Socket server = new Socket("127.0.0.1", http.getAddress().getPort())) {
            OutputStream up = server.getOutputStream();
            up.write(sent.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.write(in.readNBytes(length));
            up.flush();
            server.getInputStream().transferTo(out);
            out.flush();
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.append((char) b);
        }
        return head.toString();
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
