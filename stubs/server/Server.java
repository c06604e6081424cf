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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Server {

    private final ServerSocket socket;
    private final Thread loop;
    private final Path dir;          // uploaded and seeded files, served under host + "files/"
    private final String host;
    private final byte[] key, iv;
    private final Backend backend;
    private final JsonObject pages;  // seeded HTML pages by name
    private int fileSeq;

    /** Starts on the host/port of /settings.properties (class path) with /seed.json (class path). */
    public static Server start() throws IOException {
        Properties settings = new Properties();
        settings.load(new java.io.StringReader(read("settings.properties")));
        return new Server(settings, JsonParser.parseString(read("seed.json")).getAsJsonObject());
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Server s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[server] listening on " + s.host);
        s.loop.join();
    }

    private static String read(String name) throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Server(Properties settings, JsonObject seed) throws IOException {
        host = settings.getProperty("host");
        key = settings.getProperty("key").getBytes();
        iv = settings.getProperty("iv").getBytes();
        URI uri = URI.create(host);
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
        String path = request[1].replaceAll("/+", "/").substring(1); // "//notes" -> "notes"
        try {
            if (path.startsWith("files/")) {
                Path f = dir.resolve(path.substring(6)).normalize();
                if (f.startsWith(dir) && Files.isRegularFile(f)) send(out, 200, mime(f.toString()), Files.readAllBytes(f));
                else send(out, 404, "text/plain", "not found".getBytes());
            } else if (pages.has(path)) {
                send(out, 200, "text/html; charset=utf-8", pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("uploads")) {
                envelope(out, upload(body, headers.getOrDefault("content-type", "")));
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                form(new String(body, StandardCharsets.UTF_8), params);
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

    // name=value pairs, each value D(text) or empty
    private void form(String s, Map<String, String> params) {
        if (s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    dec(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
        }
    }

    // multipart/form-data with the one file part PostImages sends: stored; info = D(its URL)
    private Backend.Reply upload(byte[] body, String type) throws IOException {
        int head = indexOf(body, "\r\n\r\n".getBytes(), 0);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, 0, Math.max(head, 0), StandardCharsets.UTF_8));
        if (!name.find()) return Backend.fail("0", "没有收到文件");
        int end = indexOf(body, ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1), head);
        String stored = (++fileSeq) + "-" + name.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(dir.resolve(stored), Arrays.copyOfRange(body, head + 4, end));
        return new Backend.Reply("1", host + "files/" + stored, "");
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private void envelope(OutputStream out, Backend.Reply r) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", r.status());
        o.addProperty("info", enc(r.info()));
        o.addProperty("data", enc(r.data()));
        send(out, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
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

    // android Base64.DEFAULT breaks lines: the MIME decoder skips them
    String dec(String s) {
        if (s.isEmpty()) return "";
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a Des3Encrypt value: " + s, e);
        }
    }
}
