// PortalStub: a stand-in for the portal API and the release host, for local runs and tests.
// State is held in memory and seeded from stubs/seed.json (plus the files it names) on every start.
// Standalone: java -cp gson-2.11.0.jar stubs/PortalStub.java [port] [seedPath]
// In-process: PortalStub.start(0, Path.of("stubs/seed.json")) ... stub.port() ... stub.stop()
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalStub {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";
    static final Pattern VAR = Pattern.compile("\\{\\{(\\d+)}}");
    static final int MAX_MEDIA = 3 * 1024 * 1024;

    // ---- seed / state model (field names are the seed.json keys) ----
    static class Tenant { long id; String name, accountName, displayPhoneNumber, verifiedName, qualityRating, plan, expiresAt;
        int maxUsers; double storageQuotaGB; boolean cancelled; }
    static class Phone { long id, tenantId; String displayPhoneNumber, verifiedName, qualityRating; boolean isDefault; }
    static class User { long id, tenantId; String email, password, userName, role, permission, setupStatus, themePreference, createdAt;
        boolean isActive = true; }
    static class Contact { long id, tenantId; String name, profileName, phone; }
    static class Conv { long id, tenantId, contactId, phoneNumberId; int unreadCount; List<Msg> messages = new ArrayList<>(); }
    static class Msg { long id; String direction, type, text, status, createdAt, fileName, file, mimeType; transient byte[] data; }
    static class QuickReply { long id, tenantId; String title, content, createdAt; }
    static class Template { String name, language, category, body; }
    static class Release { String version, versionName, uploadedAt, file; int versionCode; long sizeBytes; }
    static class Audit { long tenantId; String actionType, description, createdAt, userName; }
    static class Seed { List<Tenant> tenants = new ArrayList<>(); List<Phone> phoneNumbers = new ArrayList<>();
        List<User> users = new ArrayList<>(); List<Contact> contacts = new ArrayList<>(); List<Conv> conversations = new ArrayList<>();
        List<QuickReply> quickReplies = new ArrayList<>(); List<Template> templates = new ArrayList<>(); Release release; }

    record Res(int code, String type, byte[] body) {}
    @SuppressWarnings("serial") static class Fail extends RuntimeException { final Res res; Fail(Res r) { super(null, null, false, false); res = r; } }
    static class Part { String filename, type; byte[] data; }

    final Seed s;
    final byte[] apk;
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, Set<String>> deviceTokens = new HashMap<>();
    final List<Audit> audit = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    long nextId;
    HttpServer server;
    ExecutorService pool;

    PortalStub(Path seedFile) throws IOException {
        s = G.fromJson(Files.readString(seedFile, UTF_8), Seed.class);
        Path dir = seedFile.toAbsolutePath().getParent();
        for (Conv c : s.conversations) {
            c.messages.sort(Comparator.comparing(m -> m.createdAt));
            for (Msg m : c.messages) if (m.file != null) m.data = Files.readAllBytes(dir.resolve(m.file));
        }
        apk = s.release != null && s.release.file != null ? Files.readAllBytes(dir.resolve(s.release.file)) : new byte[0];
        if (s.release != null) s.release.sizeBytes = apk.length;
        nextId = 1 + Stream.of(s.users.stream().map(u -> u.id), s.quickReplies.stream().map(q -> q.id),
                s.conversations.stream().flatMap(c -> c.messages.stream()).map(m -> m.id))
            .flatMap(z -> z).mapToLong(Long::longValue).max().orElse(0);
    }

    // ---- lifecycle ----
    public static PortalStub start(int port, Path seed) {
        try {
            PortalStub p = new PortalStub(seed);
            p.server = HttpServer.create();
            p.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            p.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal-stub"); t.setDaemon(true); return t; });
            p.server.setExecutor(p.pool);
            p.server.createContext("/", p::handle);
            p.server.start();
            return p;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PortalStub p = start(port, Path.of(args.length > 1 ? args[1] : "stubs/seed.json"));
        System.out.println("PortalStub running at http://127.0.0.1:" + p.port() + "/api/");
    }

    // ---- HTTP plumbing ----
    void handle(HttpExchange x) {
        try {
            Res r;
            try {
                byte[] body = x.getRequestBody().readAllBytes();
                synchronized (this) { r = route(x, body); }
            } catch (Fail f) { r = f.res; } catch (RuntimeException e) { r = err(500, "Internal error: " + e); }
            x.getResponseHeaders().set("Content-Type", r.type);
            x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(r.body); }
        } catch (IOException ignored) {
        } finally { x.close(); }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Object[] cat(Object[] a, Object... b) {
        Object[] r = Arrays.copyOf(a, a.length + b.length); System.arraycopy(b, 0, r, a.length, b.length); return r;
    }
    static Res json(int code, Object o) { return new Res(code, JSON, G.toJson(o).getBytes(UTF_8)); }
    static Res ok(Object... kv) { return json(200, map(cat(new Object[]{"success", true}, kv))); }
    static Res err(int code, String msg, Object... kv) { return json(code, map(cat(new Object[]{"success", false, "error", msg}, kv))); }
    static Fail no(int code, String msg, Object... kv) { return new Fail(err(code, msg, kv)); }
    static Fail failed(int code, String msg) { return new Fail(json(code, map("status", "failed", "message", msg))); }
    static boolean blank(String v) { return v == null || v.isBlank(); }
    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }
    static String digits(String v) { return v == null ? "" : v.replaceAll("\\D", "").replaceFirst("^0+", ""); }

    static JsonObject body(byte[] b) {
        try {
            String t = new String(b, UTF_8).trim();
            return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
        } catch (RuntimeException e) { throw no(400, "Invalid JSON body"); }
    }
    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
    static Long num(String v) {
        if (blank(v)) return null;
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw no(400, "Invalid number: " + v); }
    }

    // ---- lookups ----
    Tenant tenant(long id) { return s.tenants.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> no(500, "No tenant")); }
    Contact contact(long id) { return s.contacts.stream().filter(c -> c.id == id).findFirst().orElseGet(Contact::new); }
    List<User> users(long tenantId) { return s.users.stream().filter(u -> u.tenantId == tenantId).collect(Collectors.toList()); }
    Stream<Conv> convs(User u) { return s.conversations.stream().filter(c -> c.tenantId == u.tenantId); }
    Conv conv(User u, long id) { return convs(u).filter(c -> c.id == id).findFirst().orElseThrow(() -> no(404, "Conversation not found")); }
    User member(User admin, long id) {
        return users(admin.tenantId).stream().filter(m -> m.id == id).findFirst().orElseThrow(() -> no(404, "User not found"));
    }
    QuickReply qr(User u, long id) {
        return s.quickReplies.stream().filter(q -> q.id == id && q.tenantId == u.tenantId).findFirst()
            .orElseThrow(() -> no(404, "Quick reply not found"));
    }
    static Msg last(Conv c) { return c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1); }
    static String lastAt(Conv c) { Msg m = last(c); return m == null ? "" : m.createdAt; }

    User admin(User u) { if (!"admin".equals(u.role)) throw no(403, "Admins only"); return u; }
    void log(User actor, String type, String desc) {
        Audit a = new Audit();
        a.tenantId = actor.tenantId; a.actionType = type; a.description = desc; a.createdAt = now(); a.userName = actor.userName;
        audit.add(a);
    }

    // ---- DTOs ----
    Map<String, Object> convDto(Conv c) {
        Contact ct = contact(c.contactId);
        Msg m = last(c);
        return map("ConversationId", c.id, "PhoneNumberId", c.phoneNumberId, "ContactId", c.contactId, "Status", "open",
            "LastMessageAt", m == null ? null : m.createdAt, "UnreadCount", c.unreadCount, "Phone", ct.phone,
            "DisplayName", ct.name, "ProfileName", ct.profileName, "LastMessageDirection", m == null ? null : m.direction,
            "LastMessageType", m == null ? null : m.type,
            "LastMessageText", m == null ? null : "text".equals(m.type) ? m.text : m.fileName != null ? m.fileName : m.type);
    }
    List<Map<String, Object>> convList(Stream<Conv> cs) {
        return cs.sorted(Comparator.comparing(PortalStub::lastAt).reversed()).map(this::convDto).collect(Collectors.toList());
    }
    static Map<String, Object> msgDto(Msg m) {
        return map("MessageId", m.id, "Direction", m.direction, "MessageType", m.type, "TextBody", m.text == null ? "" : m.text,
            "Status", m.status, "CreatedAt", m.createdAt, "FileName", m.fileName);
    }
    static Map<String, Object> memberDto(User u) {
        return map("UserId", u.id, "UserName", u.userName, "Email", u.email, "Role", u.role, "Permission", u.permission,
            "IsActive", u.isActive, "CreatedAt", u.createdAt);
    }
    static Map<String, Object> qrDto(QuickReply q) {
        return map("QuickReplyId", q.id, "Title", q.title, "Content", q.content, "CreatedAt", q.createdAt);
    }
    static int maxVar(String body) { int n = 0; Matcher m = VAR.matcher(body); while (m.find()) n = Math.max(n, Integer.parseInt(m.group(1))); return n; }
    static long distinctVars(String body) { return VAR.matcher(body).results().map(r -> r.group(1)).distinct().count(); }

    // ---- messaging ----
    Conv findConv(User u, String to, Long phoneNumberId) {
        String d = digits(to);
        return convs(u).filter(c -> !d.isEmpty() && d.equals(digits(contact(c.contactId).phone))
                && (phoneNumberId == null || phoneNumberId == c.phoneNumberId))
            .max(Comparator.comparing(PortalStub::lastAt)).orElseThrow(() -> failed(404, "No conversation with this number"));
    }
    Msg append(Conv c, String type, String text, String fileName, String mime, byte[] data) {
        Msg m = new Msg();
        m.id = nextId++; m.direction = "OUTBOUND"; m.type = type; m.text = text; m.status = "sent"; m.createdAt = now();
        m.fileName = fileName; m.mimeType = mime; m.data = data;
        c.messages.add(m);
        return m;
    }
    static Res sent(Msg m, String to, Object... kv) {
        return json(200, map(cat(new Object[]{"status", "sent", "message", "Message sent", "message_id", m.id,
            "meta_message_id", "wamid.stub" + m.id, "to", to}, kv)));
    }

    static Map<String, Part> multipart(byte[] body, String ctype) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype == null ? "" : ctype);
        if (!bm.find()) throw failed(400, "Expected multipart/form-data");
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1), sep = "\r\n\r\n".getBytes(ISO_8859_1);
        byte[] d = new byte[body.length + 2];
        d[0] = '\r'; d[1] = '\n';
        System.arraycopy(body, 0, d, 2, body.length);
        Map<String, Part> parts = new HashMap<>();
        for (int i = indexOf(d, delim, 0); i >= 0; ) {
            int st = i + delim.length;
            if (st + 1 < d.length && d[st] == '-' && d[st + 1] == '-') break;
            int h = indexOf(d, sep, st), next = h < 0 ? -1 : indexOf(d, delim, h + 4);
            if (next < 0) break;
            String head = new String(d, st, h - st, UTF_8);
            Part p = new Part();
            p.filename = attr(head, "(?i)filename=\"([^\"]*)\"");
            p.type = attr(head, "(?im)^content-type:\\s*([^;\\r\\n]+)");
            p.data = Arrays.copyOfRange(d, h + 4, next);
            String name = attr(head, "(?i)[;\\s]name=\"([^\"]*)\"");
            if (name != null) parts.put(name, p);
            i = next;
        }
        return parts;
    }
    static String attr(String head, String re) { Matcher m = Pattern.compile(re).matcher(head); return m.find() ? m.group(1).trim() : null; }
    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing ----
    Res route(HttpExchange x, byte[] raw) {
        String path = x.getRequestURI().getRawPath();
        if (!path.startsWith("/api/")) throw no(404, "Not found");
        Map<String, String> q = new HashMap<>();
        String rq = x.getRequestURI().getRawQuery();
        if (rq != null) for (String kv : rq.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        List<Long> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(x.getRequestMethod()).append(' ');
        for (String seg : path.substring(5).split("/")) {
            if (seg.isEmpty()) continue;
            if (key.charAt(key.length() - 1) != ' ') key.append('/');
            if (seg.matches("\\d{1,18}")) { ids.add(Long.parseLong(seg)); key.append("{}"); } else key.append(seg);
        }
        long id = ids.isEmpty() ? 0 : ids.get(0);
        String h = x.getRequestHeaders().getFirst("Authorization");
        Long uid = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7).trim()) : null;
        User cur = uid == null ? null : s.users.stream().filter(u -> u.id == uid && u.isActive).findFirst().orElse(null);
        switch (key.toString()) {
            case "GET whatsapp/release": {
                Release r = s.release;
                if (r == null) throw no(404, "No release");
                String host = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
                return ok("release", map("version", r.version, "versionCode", r.versionCode, "versionName", r.versionName,
                    "uploadedAt", r.uploadedAt, "sizeBytes", r.sizeBytes, "downloadUrl", "http://" + host + "/api/whatsapp/release/download"));
            }
            case "GET whatsapp/release/download":
                if (apk.length == 0) throw no(404, "No release");
                return new Res(200, "application/vnd.android.package-archive", apk);
            case "POST auth/login": {
                JsonObject b = body(raw);
                String email = str(b, "email"), pw = str(b, "password");
                if (blank(email) || blank(pw)) throw no(400, "Email and password are required");
                User u = s.users.stream().filter(v -> v.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
                if (u == null || !u.password.equals(pw)) throw no(401, "Invalid email or password");
                if (!u.isActive) throw no(403, "This account is deactivated");
                byte[] tb = new byte[24];
                rnd.nextBytes(tb);
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(tb);
                tokens.put(token, u.id);
                log(u, "login", u.userName + " (" + u.email + ") signed in");
                return ok("token", token, "user", map("id", u.id, "tenantId", u.tenantId, "userName", u.userName, "email", u.email,
                    "role", u.role, "permission", u.permission, "setupStatus", u.setupStatus, "themePreference", u.themePreference));
            }
        }
        if (cur == null) throw no(401, "Unauthorized");
        return authed(key.toString(), id, q, raw, cur, tenant(cur.tenantId), x);
    }

    Res authed(String key, long id, Map<String, String> q, byte[] raw, User u, Tenant t, HttpExchange x) {
        switch (key) {
            case "GET auth/me":
                return ok("user", map("UserId", u.id, "TenantId", u.tenantId, "UserName", u.userName, "Email", u.email, "Role", u.role,
                    "Permission", u.permission, "SetupStatus", u.setupStatus, "ThemePreference", u.themePreference,
                    "PlanType", t.plan, "ExpiresAt", t.expiresAt));
            case "PUT auth/password": {
                JsonObject b = body(raw);
                String np = str(b, "newPassword");
                if (!u.password.equals(str(b, "currentPassword"))) throw no(400, "Current password is incorrect");
                if (np == null || np.length() < 8) throw no(400, "New password must be at least 8 characters");
                u.password = np;
                return ok();
            }
            case "PUT auth/theme": {
                String th = str(body(raw), "theme");
                if (!List.of("system", "light", "dark").contains(th)) throw no(400, "Theme must be system, light or dark");
                u.themePreference = th;
                return ok();
            }
            case "GET conversations":
                return ok("conversations", convList(convs(u)));
            case "GET search": {
                String needle = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                return ok("conversations", convList(convs(u).filter(c -> {
                    Contact ct = contact(c.contactId);
                    return Stream.concat(Stream.of(ct.name, ct.profileName, ct.phone),
                            c.messages.stream().flatMap(m -> Stream.of(m.text, m.fileName)))
                        .anyMatch(v -> v != null && v.toLowerCase(Locale.ROOT).contains(needle));
                })));
            }
            case "POST conversations/{}/mark-unread": {
                Conv c = conv(u, id);
                c.unreadCount = Math.max(1, c.unreadCount);
                return ok();
            }
            case "GET messages": {
                Long cid = num(q.get("conversation_id"));
                if (cid == null) throw no(400, "conversation_id is required");
                Conv c = conv(u, cid);
                c.unreadCount = 0;
                return ok("messages", c.messages.stream().map(PortalStub::msgDto).collect(Collectors.toList()));
            }
            case "POST messages/send": {
                JsonObject b = body(raw);
                String to = str(b, "to"), text = str(b, "message");
                if (blank(to)) throw failed(400, "Recipient (to) is required");
                if (blank(text)) throw failed(400, "Message text is required");
                Conv c = findConv(u, to, num(str(b, "phoneNumberId")));
                return sent(append(c, "text", text, null, null, null), to);
            }
            case "POST messages/send-template": {
                JsonObject b = body(raw);
                String to = str(b, "to"), name = str(b, "templateName");
                if (blank(to)) throw failed(400, "Recipient (to) is required");
                Template tp = s.templates.stream().filter(v -> v.name.equals(name)).findFirst()
                    .orElseThrow(() -> failed(400, "Unknown template: " + name));
                List<String> params = new ArrayList<>();
                if (b.get("parameters") != null && b.get("parameters").isJsonArray())
                    b.getAsJsonArray("parameters").forEach(e -> params.add(e.isJsonNull() ? "" : e.getAsString()));
                int need = maxVar(tp.body);
                if (params.size() < need) throw failed(400, "Template " + name + " needs " + need + " parameters");
                Matcher m = VAR.matcher(tp.body);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(params.get(Integer.parseInt(m.group(1)) - 1)));
                m.appendTail(sb);
                Conv c = findConv(u, to, num(str(b, "phoneNumberId")));
                return sent(append(c, "text", sb.toString(), null, null, null), to);
            }
            case "POST messages/send-media": {
                Map<String, Part> parts = multipart(raw, x.getRequestHeaders().getFirst("Content-Type"));
                Part f = parts.get("file");
                String to = parts.containsKey("to") ? new String(parts.get("to").data, UTF_8).trim() : null;
                if (blank(to)) throw failed(400, "Recipient (to) is required");
                if (f == null || f.data.length == 0) throw failed(400, "File is required");
                if (f.data.length > MAX_MEDIA) throw failed(413, "File is larger than 3 MB");
                Long pn = parts.containsKey("phoneNumberId") ? num(new String(parts.get("phoneNumberId").data, UTF_8)) : null;
                Conv c = findConv(u, to, pn);
                String mime = f.type == null ? "application/octet-stream" : f.type;
                String type = mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video"
                    : mime.startsWith("audio/") ? "audio" : "document";
                String fn = blank(f.filename) ? "file_" + nextId : f.filename;
                return sent(append(c, type, "", fn, mime, f.data), to, "media_type", type);
            }
            case "GET media/{}": {
                Msg m = convs(u).flatMap(c -> c.messages.stream()).filter(v -> v.id == id && v.data != null).findFirst()
                    .orElseThrow(() -> no(404, "Media not found"));
                return new Res(200, m.mimeType == null ? "application/octet-stream" : m.mimeType, m.data);
            }
            case "GET account":
                return ok("account", map("TenantName", t.name, "AccountName", t.accountName, "DisplayPhoneNumber", t.displayPhoneNumber,
                    "VerifiedName", t.verifiedName, "QualityRating", t.qualityRating));
            case "GET account/usage": {
                long used = convs(u).flatMap(c -> c.messages.stream()).filter(m -> m.data != null).mapToLong(m -> m.data.length).sum();
                return ok("usage", map("users", map("current", users(t.id).size(), "max", t.maxUsers),
                    "storage", map("usedBytes", used, "usedGB", used / 1e9, "quotaGB", t.storageQuotaGB)));
            }
            case "POST users/cancel-subscription": {
                admin(u);
                if (t.expiresAt == null || Instant.parse(t.expiresAt).isBefore(Instant.now()))
                    t.expiresAt = Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
                t.cancelled = true;
                log(u, "subscription_cancelled", u.userName + " cancelled the subscription; access ends " + t.expiresAt);
                return ok("expiresAt", t.expiresAt);
            }
            case "GET phone-numbers":
                return ok("phoneNumbers", s.phoneNumbers.stream().filter(p -> p.tenantId == u.tenantId)
                    .map(p -> map("PhoneNumberId", p.id, "DisplayPhoneNumber", p.displayPhoneNumber, "VerifiedName", p.verifiedName,
                        "QualityRating", p.qualityRating, "IsDefault", p.isDefault)).collect(Collectors.toList()));
            case "GET quick-replies":
                return ok("quickReplies", s.quickReplies.stream().filter(v -> v.tenantId == u.tenantId).map(PortalStub::qrDto)
                    .collect(Collectors.toList()));
            case "POST quick-replies":
            case "PUT quick-replies/{}": {
                JsonObject b = body(raw);
                String title = str(b, "title"), content = str(b, "content");
                if (blank(title) || blank(content)) throw no(400, "Title and content are required");
                boolean add = key.startsWith("POST");
                QuickReply r = add ? new QuickReply() : qr(u, id);
                r.title = title.trim(); r.content = content;
                if (!add) return ok();
                r.id = nextId++; r.tenantId = u.tenantId; r.createdAt = now();
                s.quickReplies.add(r);
                return ok("quickReply", qrDto(r));
            }
            case "DELETE quick-replies/{}":
                s.quickReplies.remove(qr(u, id));
                return ok();
            case "GET message-templates":
                return ok("templates", s.templates.stream().map(v -> map("name", v.name, "language", v.language, "category", v.category,
                    "body_text", v.body, "variable_count", distinctVars(v.body))).collect(Collectors.toList()));
            case "POST notifications/device-token":
            case "DELETE notifications/device-token": {
                String tok = str(body(raw), "fcmToken");
                if (blank(tok)) throw no(400, "fcmToken is required");
                Set<String> set = deviceTokens.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
                if (key.startsWith("POST")) set.add(tok); else set.remove(tok);
                return ok();
            }
            case "GET users":
                admin(u);
                return ok("users", users(t.id).stream().map(PortalStub::memberDto).collect(Collectors.toList()));
            case "POST users": {
                admin(u);
                JsonObject b = body(raw);
                String name = str(b, "userName"), email = str(b, "email"), pw = str(b, "password"), perm = str(b, "permission");
                if (blank(name) || blank(email)) throw no(400, "Name and email are required");
                if (pw == null || pw.length() < 8) throw no(400, "Password must be at least 8 characters");
                if (!"full".equals(perm) && !"read_only".equals(perm)) throw no(400, "Permission must be full or read_only");
                if (s.users.stream().anyMatch(v -> v.email.equalsIgnoreCase(email.trim())))
                    throw no(409, "Email is already in use", "code", "EMAIL_TAKEN");
                int count = users(t.id).size();
                if (count >= t.maxUsers) throw no(403, "User limit reached for your plan", "code", "USER_LIMIT_REACHED",
                    "currentCount", count, "maxUsers", t.maxUsers);
                User n = new User();
                n.id = nextId++; n.tenantId = t.id; n.userName = name.trim(); n.email = email.trim(); n.password = pw;
                n.role = "member"; n.permission = perm; n.setupStatus = "complete"; n.themePreference = "system"; n.createdAt = now();
                s.users.add(n);
                log(u, "user_added", u.userName + " added " + n.userName + " (" + n.email + ") with " + perm + " permission");
                return ok();
            }
            case "DELETE users/{}": {
                User m = member(admin(u), id);
                if (m.id == u.id) throw no(400, "You cannot delete your own account");
                s.users.remove(m);
                tokens.values().removeIf(v -> v == m.id);
                deviceTokens.remove(m.id);
                log(u, "user_deleted", u.userName + " deleted " + m.userName + " (" + m.email + ")");
                return ok();
            }
            case "PUT users/{}/status": {
                User m = member(admin(u), id);
                JsonElement e = body(raw).get("isActive");
                if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw no(400, "isActive must be true or false");
                if (m.id == u.id) throw no(400, "You cannot change your own status");
                m.isActive = e.getAsBoolean();
                if (!m.isActive) tokens.values().removeIf(v -> v == m.id);
                log(u, "user_status", u.userName + (m.isActive ? " activated " : " deactivated ") + m.userName + " (" + m.email + ")");
                return ok();
            }
            case "PUT users/{}/permission": {
                User m = member(admin(u), id);
                String perm = str(body(raw), "permission");
                if (!"full".equals(perm) && !"read_only".equals(perm)) throw no(400, "Permission must be full or read_only");
                m.permission = perm;
                log(u, "user_permission", u.userName + " set " + m.userName + " (" + m.email + ") to " + perm + " permission");
                return ok();
            }
            case "GET users/audit-log": {
                admin(u);
                List<Map<String, Object>> logs = new ArrayList<>();
                for (int i = audit.size() - 1; i >= 0; i--) {
                    Audit a = audit.get(i);
                    if (a.tenantId == u.tenantId)
                        logs.add(map("ActionType", a.actionType, "Description", a.description, "CreatedAt", a.createdAt, "UserName", a.userName));
                }
                return ok("logs", logs);
            }
            default:
                throw no(404, "Not found");
        }
    }
}
