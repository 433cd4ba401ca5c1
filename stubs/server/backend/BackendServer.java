// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// transport (HTTP proxy, CONNECT/TLS), routing and the hooks for tests.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The backend stand-in: a small HTTP/1.1 proxy endpoint on a loopback port that answers every
 * host the app calls from its own in-memory data ({@link Store}).
 *
 * <p>The app keeps its URLs; {@link #start()} points the JVM proxy settings at this server, so
 * HttpURLConnection (xUtils replacement, Volley) sends absolute-form requests here, and https
 * URLs arrive as CONNECT tunnels that are answered over TLS with the key from the keystore named
 * by the system property {@code stub.keystore} (JKS, password "changeit", alias backend).
 * One request per connection; every reply closes the connection.
 */
public final class BackendServer {

    /** A handler answers a request with a Map/List (JSON), a String (text) or a {@link Reply}. */
    interface Handler {
        Object handle(Req r);
    }

    /** A reply with its own content type (pages, images, the APK). */
    static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The answers the version check can give; see {@link #setUpgrade(Upgrade)}. */
    public enum Upgrade { NONE, OPTIONAL, FORCED, FAILED }

    private static final Store STORE = new Store();
    /** The platform MBean by which every class loader's copy of this class finds the JVM's one server. */
    private static final String MBEAN = "backend:type=BackendServer";
    private static BackendServer running;

    /** The listening socket; null in a handle on a server that another class loader's copy runs. */
    private final ServerSocket server;
    private final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private SSLSocketFactory tls;
    private final boolean log = Boolean.getBoolean("stub.log");

    private BackendServer(ServerSocket server, int port) {
        this.server = server;
        this.port = port;
    }

    // ---------------------------------------------------------------- start

    /** Starts the server once per JVM (port from the property stub.port, default any free port). */
    public static BackendServer start() {
        return start(Integer.getInteger("stub.port", 0));
    }

    /**
     * Starts the server on the given loopback port (0 = any free port) unless the JVM runs one
     * already (also one started from another class loader, e.g. a Robolectric sandbox), and sets
     * http(s).proxyHost/proxyPort to it. Returns the running server.
     */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            Object remote = remote("port");
            if (remote != null) {
                running = new BackendServer(null, (Integer) remote);
            } else {
                running = listen(port);
            }
        }
        String p = String.valueOf(running.port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        return running;
    }

    private static BackendServer listen(int port) {
        BackendServer b;
        try {
            ServerSocket ss = new ServerSocket();
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            b = new BackendServer(ss, ss.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(new Control(b.port), new ObjectName(MBEAN));
        } catch (InstanceAlreadyExistsException e) { // another copy won the race: use its server
            try {
                b.server.close();
            } catch (IOException ignored) {
                // nothing to do
            }
            return new BackendServer(null, (Integer) remote("port"));
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
        AccountApi.register(b.routes, STORE);
        ProductApi.register(b.routes, STORE);
        FundsApi.register(b.routes, STORE);
        SiteApi.register(b.routes, STORE);
        Thread t = new Thread(b::acceptLoop, "backend-accept");
        t.setDaemon(true);
        t.start();
        return b;
    }

    public int port() {
        return port;
    }

    /** Runs the server on its own: {@code java backend.BackendServer [port]}. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = start(port);
        System.out.println("backend stand-in listening on 127.0.0.1:" + s.port());
        System.out.println("demo user: phone " + Store.DEMO_PHONE + ", password " + Store.DEMO_PASSWORD
                + ", trade password " + Store.DEMO_TRADE_PASSWORD);
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- hooks for tests and the start

    /** The SMS code last issued to this phone (null if none); it is also printed when issued. */
    public static String lastSmsCode(String phone) {
        return (String) hook("lastSmsCode", phone);
    }

    /** Issues a fresh SMS code to this phone, as the SMS calls do, and returns it. */
    public static String issueSmsCode(String phone) {
        return (String) hook("issueSmsCode", phone);
    }

    /** Sets the version check's answer: no upgrade (default), optional, forced, or failing calls. */
    public static void setUpgrade(Upgrade mode) {
        String newer = mode == Upgrade.NONE || mode == Upgrade.FAILED ? Store.INSTALLED_VERSION : "1.1.0";
        String force = mode == Upgrade.FORCED ? "2" : mode == Upgrade.OPTIONAL ? "1" : "0";
        setAppVersion(newer, force, mode == Upgrade.FAILED);
    }

    /** Sets the version check's answer in detail (forceUpdate "0" none, "2" forced, else optional). */
    public static void setAppVersion(String versionCode, String forceUpdate, boolean failing) {
        hook("setAppVersion", versionCode, forceUpdate, failing);
    }

    /** Puts every user, product, order and setting back to the seed data. */
    public static void reset() {
        hook("reset");
    }

    /** The available balance (AccountTotal) of the user with this phone, or NaN. */
    public static double balance(String phone) {
        return (Double) hook("balance", phone);
    }

    /** The number of the charge order last created for this phone (null if none). */
    public static String lastChargeOrder(String phone) {
        return (String) hook("lastChargeOrder", phone);
    }

    /** Completes a charge order as a paid payment (tests only); false if unknown or done. */
    public static boolean payChargeOrder(String orderNo) {
        return (Boolean) hook("payChargeOrder", orderNo);
    }

    /** Runs a hook on the data of the JVM's server (this copy's data while none runs). */
    private static Object hook(String op, Object... args) {
        synchronized (BackendServer.class) {
            if (running == null || running.server == null) {
                Object[] call = new Object[args.length + 1];
                call[0] = op;
                System.arraycopy(args, 0, call, 1, args.length);
                if (isRegistered()) {
                    return remote("call", call);
                }
            }
        }
        return local(op, args);
    }

    private static Object local(String op, Object[] a) {
        synchronized (STORE) {
            Store.User u;
            switch (op) {
                case "lastSmsCode":
                    return STORE.lastSms.get((String) a[0]);
                case "issueSmsCode":
                    return STORE.issueSms((String) a[0]);
                case "setAppVersion":
                    STORE.version.versionCode = (String) a[0];
                    STORE.version.forceUpdate = (String) a[1];
                    STORE.version.failing = (Boolean) a[2];
                    return null;
                case "reset":
                    STORE.seed();
                    return null;
                case "balance":
                    u = STORE.userByPhone((String) a[0]);
                    return u == null ? Double.NaN : u.balance;
                case "lastChargeOrder":
                    u = STORE.userByPhone((String) a[0]);
                    return u == null ? null : STORE.lastOrderOf(u.id);
                case "payChargeOrder":
                    return STORE.payOrder((String) a[0]);
                default:
                    throw new IllegalArgumentException(op);
            }
        }
    }

    private static boolean isRegistered() {
        try {
            return ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(MBEAN));
        } catch (JMException e) {
            return false;
        }
    }

    /** Calls the MBean of the running server: "port", or "call" with the hook name and arguments. */
    private static Object remote(String op, Object... args) {
        if (!isRegistered()) {
            return null;
        }
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(MBEAN), op,
                    new Object[] {args}, new String[] {Object[].class.getName()});
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's MBean: JDK types only, so any class loader's copy of this class can call it. */
    private static final class Control implements DynamicMBean {
        private final int port;

        Control(int port) {
            this.port = port;
        }

        @Override
        public Object invoke(String action, Object[] params, String[] signature) {
            Object[] a = (Object[]) params[0];
            return "port".equals(action) ? (Object) port
                    : local((String) a[0], java.util.Arrays.copyOfRange(a, 1, a.length));
        }

        @Override
        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(getClass().getName(), "backend stand-in", null, null, null, null);
        }

        @Override
        public Object getAttribute(String name) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(name);
        }

        @Override
        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName());
        }

        @Override
        public AttributeList getAttributes(String[] names) {
            return new AttributeList();
        }

        @Override
        public AttributeList setAttributes(AttributeList list) {
            return new AttributeList();
        }
    }

    // ---------------------------------------------------------------- transport

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "backend-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream raw = s.getInputStream();
            Head head = readHead(raw); // unbuffered: nothing past the head is consumed
            if (head == null) {
                return;
            }
            if (!"CONNECT".equals(head.method)) {
                respond(head, new BufferedInputStream(raw), s.getOutputStream(), null, s);
                return;
            }
            // A tunnel for an https URL: accept it, then answer over TLS inside it.
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String host = hostOf(head.target);
            try (SSLSocket ssl = (SSLSocket) tls().createSocket(s, host, s.getPort(), true)) {
                ssl.setUseClientMode(false);
                InputStream in = ssl.getInputStream();
                Head inner = readHead(in);
                if (inner != null) {
                    respond(inner, new BufferedInputStream(in), ssl.getOutputStream(), host, s);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (log) {
                System.out.println("[backend] connection error: " + e);
            }
        }
    }

    private static final class Head {
        String method;
        String target;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    /** Reads the request line and headers; null on a closed or empty connection. */
    private static Head readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Head h = new Head();
        h.method = parts[0].toUpperCase(Locale.ROOT);
        h.target = parts[1];
        for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
            int c = l.indexOf(':');
            if (c > 0) {
                h.headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
        }
        return h;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
            if (b.size() > 65536) {
                throw new IOException("header line too long");
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(Head h, InputStream in) throws IOException {
        if ("chunked".equalsIgnoreCase(h.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (;;) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = size; t != null && !t.isEmpty(); t = readLine(in)) {
                        // skip the trailers
                    }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String len = h.headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static String hostOf(String authority) {
        int c = authority.lastIndexOf(':');
        return c > 0 ? authority.substring(0, c) : authority;
    }

    /** Answers one request; tunnelHost is the CONNECT target for requests inside a tunnel. */
    private void respond(Head h, InputStream in, OutputStream out, String tunnelHost, Socket s) throws IOException {
        if (h.headers.getOrDefault("expect", "").toLowerCase(Locale.ROOT).contains("100-continue")) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body = readBody(h, in);
        String target = h.target;
        String host = tunnelHost != null ? tunnelHost : hostOf(h.headers.getOrDefault("host", ""));
        int scheme = target.indexOf("://");
        if (scheme > 0 && scheme < 8) {
            String rest = target.substring(scheme + 3);
            int slash = rest.indexOf('/');
            int qm = rest.indexOf('?');
            int cut = slash < 0 ? qm : (qm < 0 ? slash : Math.min(slash, qm));
            host = hostOf(cut < 0 ? rest : rest.substring(0, cut));
            target = cut < 0 ? "/" : (rest.charAt(cut) == '?' ? "/" + rest.substring(cut) : rest.substring(cut));
        }
        String ip = s.getInetAddress().getHostAddress();
        Req req = new Req(h.method, host, target, h.headers.get("content-type"), body, ip);
        Reply reply = dispatch(req);
        if (log) {
            System.out.println("[backend] " + req + " -> " + reply.body.length + " bytes");
        }
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(h.method)) {
            out.write(reply.body);
        }
        out.flush();
    }

    private Reply dispatch(Req req) {
        Object result;
        try {
            Handler handler = routes.get(req.path);
            if (handler == null) {
                handler = r -> SiteApi.resource(r);
            }
            synchronized (STORE) {
                result = handler.handle(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = Json.obj("code", "9999", "result", "系统繁忙,请稍后再试", "msg", "系统繁忙,请稍后再试",
                    "message", "系统繁忙,请稍后再试", "status", 0);
        }
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result instanceof String) {
            return new Reply("text/plain; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply("application/json; charset=UTF-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- TLS

    private synchronized SSLSocketFactory tls() throws IOException {
        if (tls == null) {
            try {
                File ks = keystore();
                KeyStore store = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(ks)) {
                    store.load(in, "changeit".toCharArray());
                }
                // The JVM's default provider: under Robolectric that is Conscrypt, and SunJSSE's
                // server side cannot start once Conscrypt is the first provider.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, "changeit".toCharArray());
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                tls = ctx.getSocketFactory();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("TLS setup failed", e);
            }
        }
        return tls;
    }

    /** The keystore named by stub.keystore; made with keytool in a temp folder when unset. */
    private static File keystore() throws IOException, InterruptedException {
        String path = System.getProperty("stub.keystore");
        if (path != null && new File(path).isFile()) {
            return new File(path);
        }
        File f = new File(System.getProperty("java.io.tmpdir"), "stub-backend-" + ProcessHandle.current().pid() + ".jks");
        if (!f.isFile()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-keystore", f.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit", "-alias", "backend", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend",
                    "-ext", "SAN=dns:mobileserver.lender.example,dns:mobileserver.lending.example,"
                            + "dns:m.lending.example,dns:m.lender.example,dns:m.fintech.example,"
                            + "dns:m.sample-bank.example,dns:m.finance-app.example,dns:localhost")
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            f.deleteOnExit();
            System.out.println("[backend] stub.keystore unset: made " + f);
        }
        return f;
    }
}
