// Stands in for the app's backend server, the one its handler and SOAP URLs name: a small HTTP
// server that keeps its state in memory (MocoState). It answers the GET/POST handlers under
// <url>handlers/..., the SOAP services <url>handlers/service/{SecurityService,TopicService}.asmx,
// and serves uploaded images at <url>images/<id>.<ext>. SMS, push and mail are host services it
// only logs (the SMS code stays readable through smsCode).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MocoServer {
    /** The value of the app's WebUrlFactory.ENCRYPT_KEY, used to check request signatures. */
    static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    private final HttpServer http;
    private final ExecutorService pool;
    private final MocoState state;

    private MocoServer(HttpServer http, ExecutorService pool, MocoState state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static MocoServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "moco-server");
            t.setDaemon(true);
            return t;
        });
        MocoServer s = new MocoServer(http, pool, new MocoState(Files.createTempDirectory("moco-server-out")));
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        log("listening on " + s.url() + " (output folder " + s.state.outDir + ")");
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/": the app's URL_DOMAIN for this server. */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- Java calls for tests

    /** Adds a ticketed topic (Property "1") to a group, with that many tickets; returns its id. */
    public String addTicketedTopic(String orgId, String content, int tickets) {
        synchronized (state) {
            MocoState.Org o = state.orgs.get(orgId);
            if (o == null) throw new IllegalArgumentException("no group " + orgId);
            return state.newTopic(o, "", MocoState.clean(content), "1", tickets).id;
        }
    }

    /** Sets what GetLastestVersionHandler answers (default: "1.0" and ""). */
    public void setLatestVersion(String version, String downloadUrl) {
        synchronized (state) {
            state.version = version == null ? "" : version;
            state.downloadUrl = downloadUrl == null ? "" : downloadUrl;
        }
    }

    /** The last code "sent" by SMS to that phone and not yet used, or null. */
    public String smsCode(String phone) {
        synchronized (state) { return state.codes.get(phone); }
    }

    /** Pushes "sent" so far: one per recipient of a notice, and one per member reached by a retry. */
    public int pushCount() {
        synchronized (state) { return state.pushes; }
    }

    /** The folder where SendStatistics writes its CSV files. */
    public Path outputDir() { return state.outDir; }

    // ---------------------------------------------------------------- HTTP plumbing

    static void log(String msg) { System.out.println("[moco-server] " + msg); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            int h = path.indexOf("/handlers/");
            if (method.equals("GET") && path.contains("/images/")) {
                image(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (h >= 0 && method.equals("POST") && path.toLowerCase(Locale.ROOT).endsWith(".asmx")) {
                soap(ex);
            } else if (h >= 0 && (method.equals("GET") || method.equals("POST"))) {
                String handler = URLDecoder.decode(path.substring(h + "/handlers".length()), StandardCharsets.UTF_8);
                send(ex, 200, "text/plain; charset=utf-8", handler(ex, handler).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "false|没有这个接口".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "false|服务器错误".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (state) { bytes = state.images.get(name); }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        send(ex, 200, ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg", bytes);
    }

    /** Base URL for absolute image links, taken from the Host the client used. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? url() : "http://" + host.trim() + "/";
    }

    /**
     * A GET/POST handler. reqParam (from the query, or else a form body) is
     * enc(a1)@@@@enc(a2)@@@@...@@@@android@@@@time with enc = URLEncoder.encode; it is split on
     * "@@@@" first and each part decoded once, so an argument may hold '@', '&', '+', '%' or "@@@@".
     */
    private String handler(HttpExchange ex, String handler) throws IOException {
        Map<String, String> q = rawParams(ex.getRequestURI().getRawQuery());
        if (!q.containsKey("reqParam") && ex.getRequestMethod().equals("POST"))
            q = rawParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String raw = q.get("reqParam");
        if (raw == null) return reply(handler, "false|缺少参数");
        // A client that form-encodes the whole value again: undo that once.
        if (!raw.contains("@@@@") && raw.toUpperCase(Locale.ROOT).contains("%40%40%40%40")) raw = decode(raw);
        String[] parts = raw.split("@@@@", -1);
        if (parts.length < 2) return reply(handler, "false|参数格式错误");
        List<String> args = new ArrayList<>();
        for (int i = 0; i < parts.length - 2; i++) args.add(decode(parts[i]));
        String client = decode(parts[parts.length - 2]), time = decode(parts[parts.length - 1]);
        String sig = q.containsKey("signature") ? decode(q.get("signature")) : "";
        String expected = signature(args, client, time);
        if (!expected.equalsIgnoreCase(sig.trim())) {
            log("bad signature on " + handler + ": got '" + sig + "', expected '" + expected + "'");
            return reply(handler, "false|签名错误");
        }
        String r;
        synchronized (state) {
            try {
                r = state.call(handler, args);
            } catch (MocoState.MissingArgument e) {
                r = "false|参数不足";
            }
        }
        if (r == null) return reply(handler, "false|没有这个接口");
        return reply(handler + " " + args, r);
    }

    private static String reply(String what, String r) {
        int bar = r.indexOf('|');
        if (bar >= 0) r = r.substring(0, bar + 1) + r.substring(bar + 1).replace('|', '｜');
        log(what + " -> " + (r.length() > 300 ? r.substring(0, 300) + "..." : r));
        return r;
    }

    private static Map<String, String> rawParams(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.putIfAbsent(decode(pair.substring(0, eq)), pair.substring(eq + 1));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** MD5(a1+a2+...+client+time+ENCRYPT_KEY), hex characters 8 to 24, as the app's WebUrlFactory signs. */
    static String signature(List<String> args, String client, String time) {
        StringBuilder sb = new StringBuilder();
        for (String a : args) sb.append(a);
        sb.append(client).append(time).append(ENCRYPT_KEY);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- SOAP

    /** SOAP 1.1: the operation is the first element of the Body (or else the SOAPAction's last segment). */
    private void soap(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element op = null;
        Element bodyEl = firstChild(doc.getDocumentElement(), "Body");
        if (bodyEl != null) op = firstChild(bodyEl, null);
        String name = op != null ? localName(op) : null;
        if (name == null) {
            String action = Objects.toString(ex.getRequestHeaders().getFirst("SOAPAction"), "").replace("\"", "");
            name = action.substring(action.lastIndexOf('/') + 1);
        }
        Map<String, String> p = new LinkedHashMap<>();
        if (op != null)
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(localName((Element) n), n.getTextContent());
        String r;
        synchronized (state) { r = state.soap(name, p, base(ex)); }
        if (r == null) {
            String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown operation "
                    + xml(name) + "</faultstring></soap:Fault>";
            send(ex, 500, "text/xml; charset=utf-8", envelope(fault).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.computeIfPresent("base64_image", (k, v) -> v.length() > 20 ? "<" + v.length() + " chars>" : v);
        r = reply("SOAP " + name + " " + shown, r);
        String result = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + xml(r)
                + "</" + name + "Result></" + name + "Response>";
        send(ex, 200, "text/xml; charset=utf-8", envelope(result).getBytes(StandardCharsets.UTF_8));
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(localName((Element) n)))) return (Element) n;
        return null;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName().replaceFirst(".*:", "");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
