/*
 * Stand-in for the app's backend server (not available): a small HTTP server on the host and port of
 * stubs/settings.properties. It speaks the app's protocol (shared/PROTOCOL.md): form-encoded params each
 * 3DES-encoded like Des3Encrypt, answers as the JSON envelope {status, info: D(message), data: D(json or text)},
 * keeps its state in memory (Backend), stores uploads under a temp dir and serves them, the seeded pictures
 * and pages (stubs/seed.json) on GET. The HTTP is a small HTTP/1.1 loop over a ServerSocket (one connection at a
 * time, Content-Length bodies, Connection: close) because the JDK's HttpServer rejects the request target "//notes"
 * that the app sends (URI("//notes") has an empty path, and no context can match it).
 */
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Server {

    private final ServerSocket socket;
    private final Thread loop;
    private final Path dir;          // uploaded and seeded files, served under host + "files/"
    private final String host, base; // host as in the settings; base = its path ("/")
    private final byte[] key, iv;
    private final Backend backend;
    private final JsonObject pages;  // seeded HTML pages by name
    private int fileSeq;

    /** Starts on the host/port of /settings.properties (class path) with /seed.json (class path). */
    public static Server start() throws IOException {
        return start(null, null);
    }

    /** Same, reading the given files instead when not null. */
    public static Server start(Path settingsFile, Path seedFile) throws IOException {
        Properties settings = new Properties();
        settings.load(new java.io.StringReader(read(settingsFile, "settings.properties")));
        JsonObject seed = JsonParser.parseString(read(seedFile, "seed.json")).getAsJsonObject();
        return new Server(settings, seed);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Server s = start(args.length > 0 ? Paths.get(args[0]) : null, args.length > 1 ? Paths.get(args[1]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[server] listening on " + s.host);
        s.loop.join();
    }

    // file if given, else the class path resource, else stubs/<name> of the working directory
    private static String read(Path file, String name) throws IOException {
        if (file == null) {
            try (InputStream in = Server.class.getResourceAsStream("/" + name)) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            file = Paths.get("stubs", name);
        }
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    private Server(Properties settings, JsonObject seed) throws IOException {
        host = settings.getProperty("host");
        key = settings.getProperty("key").getBytes();
        iv = settings.getProperty("iv").getBytes();
        URI uri = URI.create(host);
        base = uri.getPath().isEmpty() ? "/" : uri.getPath();
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(uri.getHost(), uri.getPort()));
        dir = Files.createTempDirectory("stub-server");
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            Files.write(dir.resolve(f.getKey()), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
        pages = seed.getAsJsonObject("pages");
        backend = new Backend(seed, host);
        loop = new Thread(this::serve, "stub-server"); // one thread, so Backend needs no locks
        loop.setDaemon(true);
        loop.start();
    }

    /** Operator side: publishes a notice (addtime in epoch seconds), as the back office would. */
    public void addNote(String id, String title, String content, long addtime) {
        backend.addNote(id, title, content, addtime);
    }

    public void stop() {
        try {
            socket.close();
            loop.join();
        } catch (IOException | InterruptedException ignored) {
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                s.setSoTimeout(10000);
                handle(new BufferedInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException ignored) {
                // connection dropped, or the socket closed by stop()
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String[] request = line(in).split(" ");
        if (request.length < 2) return;
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int c = h.indexOf(':');
            if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String type = headers.getOrDefault("content-type", "");
        String target = request[1], query = null;
        if (target.contains("?")) {
            query = target.substring(target.indexOf('?') + 1);
            target = target.substring(0, target.indexOf('?'));
        }
        // "//notes" -> "notes"; the host's own path is cut off
        String path = target.replaceAll("/+", "/");
        path = path.startsWith(base) ? path.substring(base.length()) : path.substring(1);
        try {
            if (path.startsWith("files/")) {
                Path f = dir.resolve(path.substring(6)).normalize();
                if (f.startsWith(dir) && Files.isRegularFile(f)) send(out, 200, mime(f.toString()), Files.readAllBytes(f));
                else send(out, 404, "text/plain", "not found".getBytes());
            } else if (pages.has(path)) {
                send(out, 200, "text/html; charset=utf-8", pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("info/\\d+\\.html")) {
                String page = backend.itemPage(path.substring(5, path.length() - 5));
                send(out, page == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(page).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("uploads")) {
                envelope(out, upload(body, type));
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                form(query, params);
                if (!type.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), params);
                System.out.println("[server] " + path + " " + params.keySet());
                envelope(out, backend.call(path, params));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope(out, Backend.fail("0", "服务器错误"));
        }
    }

    // one header line without its CRLF; "" at the end of the stream
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    // name=value pairs, each value D(text) (or empty / plain)
    private void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(urlDecode(pair.substring(0, eq)), dec(urlDecode(pair.substring(eq + 1))));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // multipart/form-data: every file part (one with a filename) is stored; info = D(the URLs, comma-separated)
    private Backend.Reply upload(byte[] body, String type) throws IOException {
        int b = type.indexOf("boundary=");
        if (b < 0) return Backend.fail("0", "没有收到文件");
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder urls = new StringBuilder();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                       // after the delimiter's CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(), start);
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            String name = attr(headers, "filename");
            if (name != null && !name.isEmpty()) {
                String stored = (++fileSeq) + "-" + name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(dir.resolve(stored), java.util.Arrays.copyOfRange(body, head + 4, next - 2)); // part ends with CRLF
                if (urls.length() > 0) urls.append(',');
                urls.append(host).append("files/").append(URLEncoder.encode(stored, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (urls.length() == 0) return Backend.fail("0", "没有收到文件");
        return new Backend.Reply("1", urls.toString(), "");
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private void envelope(OutputStream out, Backend.Reply r) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", r.status());
        o.addProperty("info", enc(r.info()));
        o.addProperty("data", enc(r.data()));
        send(out, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int code, String type, byte[] bytes) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    // Des3Encrypt's cipher: desede/CBC/PKCS5Padding, UTF-8 text, Base64; "" stays ""
    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("desede/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key)), new IvParameterSpec(iv));
        return c;
    }

    String enc(String s) {
        if (s == null || s.isEmpty()) return "";
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // tolerant: line breaks dropped, spaces (an unescaped '+') mapped back; a value that is not D(...) is kept as sent
    String dec(String s) {
        String b64 = s.replace(' ', '+').replaceAll("\\s", "");
        if (b64.isEmpty()) return "";
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }
}
