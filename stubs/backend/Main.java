package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * Backend stand-in: a local replacement for the app's backend server, which can't be had here.
 * Plain JDK 17. Serves http on 127.0.0.1:80 and https on 127.0.0.1:443 (key from a PKCS12
 * keystore, storepass changeit) and answers the same paths on every host name:
 *   /api/...  the app's POST form endpoints (Api), GET /api/ the reachability probe
 *   /stub/... the test control surface (Control)
 *   anything else: images and the RSS feed (Media)
 * Usage: java -cp <classes> backend.Main [seed.json] [keystore.p12]   (stubs/backend.sh start)
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        Store.load(Path.of(args.length > 0 ? args[0] : "stubs/seed.json"));
        String addr = System.getProperty("backend.addr", "127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 64);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(Path.of(args.length > 1 ? args[1] : "target/backend/keystore.p12"))));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", Main::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("backend stand-in on http://" + addr + ":80 and https://" + addr + ":443");
    }

    private static SSLContext tls(Path keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Object out;
            synchronized (Store.class) {
                if (r.path.startsWith("/stub/")) out = Control.handle(r);
                else if (r.path.equals("/api") || r.path.equals("/api/")) out = Api.ok("server", "ok");
                else if (r.path.startsWith("/api/")) out = Api.handle(r.path.substring(5).replaceAll("/+$", ""), r);
                else out = Media.handle(r);
            }
            Media.Bin b = out instanceof Media.Bin bin ? bin
                    : Media.text(200, "application/json; charset=utf-8", Json.write(out));
            String note = b.type().startsWith("application/json") ? new String(b.body(), StandardCharsets.UTF_8) : b.type();
            System.out.println(ex.getRequestMethod() + " " + r.host + r.path + " " + r.params.keySet() + " -> " + b.status() + " "
                    + (note.length() > 300 ? note.substring(0, 300) + "..." : note));
            ex.getResponseHeaders().set("Content-Type", b.type());
            ex.sendResponseHeaders(b.status(), b.body().length == 0 ? -1 : b.body().length);
            ex.getResponseBody().write(b.body());
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }
}

/* One request: its path, host and parameters (query, form body or multipart parts). */
final class Req {
    final String path, host;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        byte[] body = ex.getRequestBody().readAllBytes();
        form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        if (type.toLowerCase().startsWith("multipart/")) multipart(body, attr(type, "boundary"));
        // The app's forms that name no charset are ISO-8859-1 (httpclient's default); /stub/ forms are UTF-8.
        else form(new String(body, StandardCharsets.ISO_8859_1),
                attr(type, "charset") == null && path.startsWith("/api/") ? StandardCharsets.ISO_8859_1 : charset(type));
    }

    /** The first value of a parameter, or "". */
    String p(String k) {
        List<String> v = params.get(k);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    /** Percent-decodes a form body or query in the given charset. */
    private void form(String text, Charset cs) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
            } catch (IllegalArgumentException e) {
                add(pair, "");
            }
        }
    }

    private static Charset charset(String type) {
        String cs = attr(type, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** A parameter of a header value: name=value or name="value". */
    private static String attr(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    private void multipart(byte[] body, String boundary) {
        if (boundary == null) return;
        String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + boundary;
        int i = s.indexOf(d);
        while (i >= 0 && !s.startsWith("--", i + d.length())) {
            int head = i + d.length(), end = s.indexOf("\r\n\r\n", head);
            int next = end < 0 ? -1 : s.indexOf("\r\n" + d, end + 4);
            if (next < 0) return;
            String headers = s.substring(head, end), name = attr(headers, "name"), file = attr(headers, "filename");
            byte[] data = s.substring(end + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null && file != null) files.put(name, data);
            else if (name != null) add(name, new String(data, charset(headers)));
            i = next + 2;
        }
    }
}
