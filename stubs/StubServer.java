// Stand-in for the file-sharing server that the app talks to, which cannot be had here; for local runs and tests.
// Run from the project root: java stubs/StubServer.java PORT [DATA_DIR] [STUB_DIR]
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;
import static java.util.stream.Collectors.joining;

public class StubServer {
  record Part(String file, String type, byte[] data) {}
  record Res(int code, String type, byte[] body) {}
  static class Obj extends LinkedHashMap<String, Object> {}

  static final Map<String, Obj> files = new LinkedHashMap<>();
  static Path data, stub;
  static String base;
  static int port;

  public static void main(String[] a) throws Exception {
    data = a.length > 1 ? Files.createDirectories(Path.of(a[1])) : Files.createTempDirectory("stub");
    stub = Path.of(a.length > 2 ? a[2] : "stubs");
    port = Integer.parseInt(a[0]);
    base = "http://127.0.0.1:" + port;
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.createContext("/", StubServer::serve);
    s.setExecutor(Executors.newFixedThreadPool(8));
    s.start();
    System.out.println("StubServer listening on " + base);
  }

  static void serve(HttpExchange ex) throws IOException {
    try (ex) {
      byte[] in = ex.getRequestBody().readAllBytes();
      String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
      Res r;
      try {
        synchronized (files) { r = handle(route, q == null ? "" : q, ex.getRequestHeaders().getFirst("Content-Type"), in); }
      } catch (Exception e) {
        r = json(500, err(e.toString()));
      }
      ex.getResponseHeaders().set("Content-Type", r.type());
      ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
      ex.getResponseBody().write(r.body());
    }
  }

  static Res handle(String route, String q, String type, byte[] in) throws Exception {
    Matcher m = Pattern.compile("(DELETE|PUT) /api/files/([^/]+)(/description)?").matcher(route);
    if (m.matches() && m.group(1).equals("PUT") == (m.group(3) != null)) {
      Obj f = files.get(m.group(2));
      if (f == null) return json(404, err("File not found"));
      if (m.group(3) != null) f.put("description", description(new String(in, UTF_8)));
      else Files.deleteIfExists(data.resolve((String) files.remove(m.group(2)).get("stored_name")));
      return json(200, obj("success", true, "message", m.group(3) != null ? "Description updated" : "File deleted"));
    }
    for (Obj f : files.values()) if (route.equals("GET /uploads/" + f.get("stored_name"))) {
      Res r = file((String) f.get("mime_type"), data.resolve(route.substring(13)));
      f.put("views", (int) f.get("views") + 1);
      return r;
    }
    if (route.matches("GET /app/\\w[\\w.-]*")) return file("application/vnd.android.package-archive", stub.resolve(route.substring(9)));
    return switch (route) {
      case "GET /api/health" -> json(200, obj("ok", true, "service", "talrero-stub", "port", port,
          "public_url", base, "max_file_size_mb", 100));
      case "POST /api/upload" -> upload(multipart(type, in));
      case "GET /api/files" -> list(q);
      case "GET /api/stats" -> stats();
      case "GET /api/app/latest" -> file("application/json", stub.resolve("latest.json"));
      default -> json(404, err("Not found"));
    };
  }

  static Res upload(Map<String, Part> parts) throws Exception {
    Part file = parts.get("file");
    String uploader = text(parts, "uploader_id").trim();
    if (file == null || file.file() == null || file.data().length == 0) return json(400, err("No file uploaded"));
    if (uploader.isEmpty()) return json(400, err("uploader_id required"));
    String id = UUID.randomUUID().toString(), mime = file.type() == null ? "application/octet-stream" : file.type();
    String stored = id.substring(24, 32) + "_" + file.file().replaceAll("[^\\w.-]", "_");
    Files.write(data.resolve(stored), file.data());
    LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
    Matcher e = Pattern.compile("(\\d+)([hd])").matcher(text(parts, "expiration"));
    String expires = e.matches() ? time(now.plusHours(Long.parseLong(e.group(1)) * (e.group(2).equals("d") ? 24 : 1))) : null;
    Obj f = obj("id", id, "original_name", file.file(), "stored_name", stored, "mime_type", mime, "size", file.data().length,
        "category", category(mime), "description", text(parts, "description"), "views", 0, "created_at", time(now),
        "hash", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file.data())),
        "expires_at", expires, "burn_after_read", 0, "uploader_id", uploader, "url", base + "/f/" + id,
        "direct_url", base + "/uploads/" + stored, "thumbnail_path", null);
    files.put(id, f);
    return json(200, obj("success", true, "file", f));
  }

  static Res list(String q) {
    String uploader = param(q, "uploader_id", null);
    int page = Math.max(1, Integer.parseInt(param(q, "page", "1"))), limit = Math.max(1, Integer.parseInt(param(q, "limit", "20")));
    List<Obj> all = new ArrayList<>();
    for (Obj f : files.values()) if (uploader == null || uploader.equals(f.get("uploader_id"))) all.add(0, f);
    int n = all.size();
    return json(200, obj("files", all.subList(Math.min(n, (page - 1) * limit), Math.min(n, page * limit)),
        "pagination", obj("page", page, "limit", limit, "total", n, "totalPages", (n + limit - 1) / limit)));
  }

  static Res stats() {
    long size = 0, views = 0;
    Map<String, Integer> cats = new TreeMap<>();
    for (Obj f : files.values()) {
      size += (int) f.get("size");
      views += (int) f.get("views");
      cats.merge((String) f.get("category"), 1, Integer::sum);
    }
    List<Obj> by = new ArrayList<>();
    cats.forEach((c, n) -> by.add(obj("category", c, "count", n)));
    return json(200, obj("total", files.size(), "totalSize", size, "byCategory", by, "recentViews", views));
  }

  static String category(String m) {
    return m.startsWith("image/") ? "image" : m.startsWith("video/") ? "video" : m.startsWith("audio/") ? "audio"
        : m.contains("pdf") || m.contains("document") || m.startsWith("text/") ? "document"
        : m.contains("zip") || m.contains("archive") ? "archive" : "other";
  }

  // Splits the raw body bytes on "\r\n--BOUNDARY" (binary-safe).
  static Map<String, Part> multipart(String type, byte[] body) {
    Map<String, Part> parts = new HashMap<>();
    byte[] delim = ("\r\n--" + group("boundary=\"?([^\";]+)", "" + type)).getBytes(ISO_8859_1);
    int pos = find(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
    while (pos >= 0 && (pos += delim.length - 2) + 2 <= body.length && body[pos] != '-') {
      int end = find(body, delim, pos += 2), head = find(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
      if (end < 0 || head < 0 || head > end) break;
      String h = new String(body, pos, head - pos, UTF_8), name = group(";\\s*name=\"([^\"]*)\"", h);
      if (name != null) parts.put(name, new Part(group("filename=\"([^\"]*)\"", h),
          group("(?i)content-type:\\s*([^\\s;]+)", h), Arrays.copyOfRange(body, head + 4, end)));
      pos = end + 2;
    }
    return parts;
  }

  static int find(byte[] hay, byte[] needle, int from) {
    for (int i = from; i <= hay.length - needle.length; i++)
      if (Arrays.equals(hay, i, i + needle.length, needle, 0, needle.length)) return i;
    return -1;
  }

  static String group(String regex, String s) {
    Matcher m = Pattern.compile(regex).matcher(s);
    return m.find() ? m.group(1) : null;
  }

  static String param(String q, String key, String def) {
    String v = group("(?:^|&)" + key + "=([^&]*)", q);
    return v == null ? def : URLDecoder.decode(v, UTF_8);
  }

  static String text(Map<String, Part> parts, String name) {
    return parts.containsKey(name) ? new String(parts.get(name).data(), UTF_8) : "";
  }

  static String time(LocalDateTime t) { return String.format("%tF %<tT", t); }

  static String description(String json) {
    String v = group("\"description\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*+)\"", json);
    StringBuilder b = new StringBuilder();
    for (int i = 0; v != null && i < v.length(); i++) {
      char c = v.charAt(i) == '\\' ? v.charAt(++i) : 0;
      b.append(c == 0 ? v.charAt(i) : c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c);
    }
    return b.toString();
  }

  static Obj obj(Object... kv) {
    Obj o = new Obj();
    for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    return o;
  }

  static Obj err(String msg) { return obj("success", false, "error", msg); }

  static String toJson(Object o) {
    if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> toJson(e.getKey()) + ":" + toJson(e.getValue()))
        .collect(joining(",", "{", "}"));
    if (o instanceof List<?> l) return l.stream().map(StubServer::toJson).collect(joining(",", "[", "]"));
    if (!(o instanceof String s)) return String.valueOf(o);
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
    return b.append('"').toString();
  }

  static Res json(int code, Object o) { return new Res(code, "application/json; charset=utf-8", toJson(o).getBytes(UTF_8)); }

  static Res file(String type, Path p) throws IOException {
    return Files.isRegularFile(p) ? new Res(200, type, Files.readAllBytes(p)) : json(404, err("Not found"));
  }
}
