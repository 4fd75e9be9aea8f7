// Stand-in for the interview server, on loopback only: the app's version check, serial check,
// answer uploads and question media, answered from a data file (interviews.json beside this file)
// and the media folder beside this file.
// Run: java stubs/server/InterviewServer.java [port, 0 = any free] [dataFile] [uploadDir]
// Prints "Interview server on http://127.0.0.1:PORT" once it accepts requests.
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.BiFunction;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.*;

public class InterviewServer {
    static Map<String, Object> data;
    static Path uploadDir;
    static Path mediaDir;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        data = map(new Json(Files.readString(Paths.get(args.length > 1 ? args[1] : "stubs/server/interviews.json"))).value());
        uploadDir = Paths.get(args.length > 2 ? args[2] : "target/uploads");
        mediaDir = Paths.get(InterviewServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("media");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/version", ex -> answer(ex, version(ex)));
        server.createContext("/api/interview/", ex -> answer(ex, interview(ex)));
        server.createContext("/api/upload/", ex -> answer(ex, upload(ex)));
        server.createContext("/media/", InterviewServer::media);
        server.start();
        System.out.println("Interview server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The latest version for the "os" header. */
    static Map<String, Object> version(HttpExchange ex) {
        Object version = map(data.get("versions")).get(ex.getRequestHeaders().getFirst("os"));
        return version == null ? result(false, "No version for this platform") : result(true, "", "version", version);
    }

    /** The interview of the serial at the end of the path, once "_a" (MD5 of serial#_ver#_locale) matches. */
    static Map<String, Object> interview(HttpExchange ex) throws IOException {
        String serial = ex.getRequestURI().getPath().substring("/api/interview/".length());
        var headers = ex.getRequestHeaders();
        String signed = serial + "#" + headers.getFirst("_ver") + "#" + headers.getFirst("_locale");
        if (!md5Hex(signed).equals(headers.getFirst("_a"))) {
            return result(false, "The request could not be verified");
        }
        // A copy, so that the data file's paths stay as they are.
        Map<String, Object> interview = map(new Json(write(map(data.get("interviews")).get(serial))).value());
        if (interview.isEmpty()) {
            return result(false, "No interview for serial " + serial);
        }
        // Upload and media paths become addresses on this server, as the app reached it.
        BiFunction<String, Object, Object> absolute = (k, url) -> url.toString().startsWith("/") ? "http://" + headers.getFirst("Host") + url : url;
        for (Object q : items(interview.get("question"))) {
            map(q).computeIfPresent("upload_url", absolute);
            map(q).computeIfPresent("video_url", absolute);
            for (Object samples : map(map(q).get("tts_data")).values()) {
                for (Object sample : items(samples)) map(sample).computeIfPresent("url", absolute);
            }
        }
        return result(true, "", "data", interview);
    }

    /** Stores the multipart files under uploadDir at the request's path, the other fields in fields.txt beside them. */
    static Map<String, Object> upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Path dir = uploadDir.resolve(ex.getRequestURI().getPath().substring("/api/upload/".length())).normalize();
        Files.createDirectories(dir);
        StringBuilder fields = new StringBuilder();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4, part.length() - 2);
            String file = attribute(head, "filename");
            if (file != null) {
                Path target = dir.resolve(Paths.get(file).getFileName());
                Files.write(target, content.getBytes(ISO_8859_1));
            } else {
                fields.append(attribute(head, "name")).append('=').append(new String(content.getBytes(ISO_8859_1), UTF_8)).append('\n');
            }
        }
        Files.writeString(dir.resolve("fields.txt"), fields);
        return result(true, "");
    }

    /** A file of the media folder, typed as MP4 video or MP3 audio by its name. */
    static void media(HttpExchange ex) throws IOException {
        Path file = mediaDir.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", file.toString().endsWith(".mp4") ? "video/mp4" : "audio/mpeg");
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"") + key.length() + 3;
        return at < key.length() + 3 ? null : head.substring(at, head.indexOf('"', at));
    }

    static String md5Hex(String text) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static Map<String, Object> result(boolean status, String msg, Object... more) {
        Map<String, Object> map = new LinkedHashMap<>(Map.of("status", status, "msg", msg));
        for (int i = 0; i < more.length; i += 2) map.put((String) more[i], more[i + 1]);
        return map;
    }

    /** A JSON value that may be one item or an array of them, as a list. */
    static List<?> items(Object value) {
        return value instanceof List<?> list ? list : Collections.singletonList(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static void answer(HttpExchange ex, Map<String, Object> reply) throws IOException {
        byte[] bytes = write(reply).getBytes(UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String write(Object v) {
        List<String> items = new ArrayList<>();
        if (v instanceof Map<?, ?> m) {
            m.forEach((k, x) -> items.add(write(k) + ":" + write(x)));
            return "{" + String.join(",", items) + "}";
        }
        if (v instanceof List<?> l) {
            l.forEach(x -> items.add(write(x)));
            return "[" + String.join(",", items) + "]";
        }
        if (!(v instanceof String s)) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        s.chars().forEach(c -> b.append(c == '"' || c == '\\' ? "\\" + (char) c : c < 0x20 ? String.format("\\u%04x", c) : String.valueOf((char) c)));
        return b.append('"').toString();
    }

    /** A small JSON reader: objects, arrays, strings, numbers, true, false, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (i++; more(c == '{' ? '}' : ']'); ) {
                    if (c == '[') {
                        list.add(value());
                        continue;
                    }
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                }
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                    if (c != '\\') continue;
                    c = s.charAt(i++);
                    if (c == 'u') c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.matches("true|false") ? Boolean.valueOf(word) : new BigDecimal(word);
        }

        /** Steps over a ',' and tells whether another member comes before the closing mark. */
        boolean more(char close) {
            skip();
            if (s.charAt(i) == ',') i++;
            skip();
            if (s.charAt(i) != close) return true;
            i++;
            return false;
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
