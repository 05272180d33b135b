/*
 * A stand-in for the school's server, for tests and manual runs; it is NOT the real server. It
 * answers the app's requests as shared/protocol.md describes them, from school-data.json and
 * its own state kept in memory (sent notes, receipts, changed passwords).
 */
package stubs;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {
    private final HttpServer http;
    private final JSONObject db;
    private final String coId, key, iv;
    private final Map<String, byte[]> images = new HashMap<>();
    /** "note id/student id" → when f2 handed that note to that student. */
    private final Map<String, String> received = new HashMap<>();
    /** Student id → that student's own password; each starts as its login's. */
    private final Map<String, String> passwords = new HashMap<>();

    public SchoolServer(int port) throws IOException {
        this(port, Paths.get("stubs", "school-data.json"));
    }

    public SchoolServer(int port, Path dataFile) throws IOException {
        try {
            db = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            coId = db.getString("coId");
            key = db.getString("key");
            iv = db.getString("iv");
            for (Iterator<String> it = db.getJSONObject("images").keys(); it.hasNext(); ) {
                String p = it.next();
                images.put(p, png(db.getJSONObject("images").getString(p)));
            }
            for (JSONObject acc : all("accounts")) {
                for (String sid : ids(acc, "students")) passwords.put(sid, acc.getString("pass"));
            }
            List<JSONObject> notes = all("notes");
            for (int i = 0; i < notes.size(); i++) {
                JSONObject n = notes.get(i);
                for (Object[] kv : new Object[][] {{"NotId", "" + (i + 1)}, {"Ord", i + 1}, {"NotTitleEn", ""},
                        {"NotTextEn", ""}, {"NotDetalis", ""}, {"NotImgUrl", "null"}, {"NotState", 1},
                        {"NotUdate", n.getString("NotCdate")}}) {
                    if (!n.has((String) kv[0])) n.put((String) kv[0], kv[1]);
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** E.g. "http://127.0.0.1:8080/"; the app's config URL is this + "api/config?sn=" + SN. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        try {
            if (path.equals("/api/config")) {
                out = config(ex.getRequestURI().getQuery()).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/")) {
                out = images.get(path.substring(4).replaceAll("/+", "/"));
            } else if (path.equals("/svc/rnd_gzip") && ex.getRequestMethod().equals("POST")) {
                out = gzip(send(ex.getRequestHeaders().getFirst("Content-Type"), ByteStreams.toByteArray(ex.getRequestBody())));
            } else if (path.startsWith("/svc/")) {
                out = gzip(call(split(open(path.substring(5)))));
            }
        } catch (Exception e) {
            out = new byte[0];
        }
        ex.sendResponseHeaders(out == null ? 404 : out.length == 0 ? 400 : 200, out == null || out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (out != null) os.write(out);
        }
    }

    private JSONArray config(String query) throws JSONException {
        if (query == null || !("&" + query + "&").contains("&sn=" + db.getString("sn") + "&")) return new JSONArray();
        return new JSONArray().put(obj("NotGenID", coId, "Key", key, "VI", iv,
                "Domin_Url", baseUrl() + "svc", "Image_Url", baseUrl() + "img/"));
    }

    /** Undoes SyncManager.encryptRequest: digit d, five digits with coId before the d-th, BASE32(AES). */
    private String open(String enc) throws Exception {
        int d = enc.charAt(0) - '0';
        if (d < 1 || d > 5 || !enc.startsWith(coId, d)) throw new IllegalArgumentException("bad prefix");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = c.doFinal(BaseEncoding.base32().decode(enc.substring(6 + coId.length())));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** f = coId, function, its arguments (a, b, ...). */
    private JSONArray call(List<String> f) throws Exception {
        if (!f.get(0).equals(coId)) throw new IllegalArgumentException("wrong company");
        String a = arg(f, 2), b = arg(f, 3);
        JSONArray out = new JSONArray();
        switch (f.get(1)) {
            case "f1_gzip": // coId, held ComUdate
                JSONObject co = db.getJSONObject("company");
                return b.compareTo(co.getString("ComUdate")) < 0 ? out.put(withPngs(co).put("ComId", coId)) : out;
            case "f11_gzip": // newest Udate held
                for (JSONObject w : all("works")) {
                    if (a.compareTo(w.getString("Udate")) < 0) out.put(withPngs(w));
                }
                return out;
            case "f3_gzip":
                return db.getJSONArray("types");
            case "f2_gzip": // "N", highest Ord held, student id, password
                String sid = arg(f, 4);
                if (!arg(f, 5).equals(passwords.get(sid))) return out;
                for (JSONObject n : all("notes")) {
                    if (n.getInt("Ord") <= (b.matches("\\d+") ? Integer.parseInt(b) : 0) || !to(n).contains(sid)) continue;
                    JSONObject o = copy(n, "by", "to");
                    out.put(o.put("UsrFullNameAr", find("users", "usr_id", n.getString("by")).get("usr_full_name_ar")));
                    String k = n.get("NotId") + "/" + sid;
                    if (!received.containsKey(k)) received.put(k, now());
                }
                return out;
            case "f5_gzip": // academic number, password
                for (JSONObject acc : all("accounts")) {
                    if (!acc.get("acad").equals(a)) continue;
                    List<String> students = ids(acc, "students");
                    for (int i = 0; i < students.size(); i++) {
                        if (!b.equals(passwords.get(students.get(i)))) continue;
                        JSONObject st = copy(find("students", "CtrId", students.get(i)), "level");
                        out.put(st.put("CtrPass", b).put("CtrAdmId", a).put("CtrUdate", "2026-09-01T08:00:00")
                                .put("CtrImgUrl", "null").put("Ord", i + 1).put("CtrState", 1));
                    }
                }
                return out;
            case "f4_gzip": // student id, old, new, "N"
                boolean changed = !arg(f, 4).isEmpty() && b.equals(passwords.get(a));
                if (changed) passwords.put(a, arg(f, 4));
                return out.put(obj("Column2", changed ? "success" : "wrong"));
            case "f10_gzip": // user name, password
                for (JSONObject u : all("users")) {
                    if (u.get("usr_name").equals(a) && u.get("pass").equals(b)) out.put(copy(u, "pass", "types", "levels"));
                }
                return out;
            case "f12_gzip": // user id
                for (JSONObject n : all("notes")) {
                    if (!n.get("by").equals(a)) continue;
                    int got = 0;
                    StringBuilder names = new StringBuilder();
                    for (String s : to(n)) got += received.containsKey(n.get("NotId") + "/" + s) ? 1 : 0;
                    for (int i = 0; i < n.getJSONArray("to").length(); i++) {
                        JSONObject r = n.getJSONArray("to").getJSONObject(i);
                        names.append(i > 0 ? "، " : "").append(r.has("lev")
                                ? find("levels", "GudLevelId", r.getString("lev")).get("GudName")
                                : find("students", "CtrId", r.getString("std")).get("CtrNameAr"));
                    }
                    out.put(obj("NotId", n.get("NotId"), "NotTitleAr", n.get("NotTitleAr"), "NotTextAr", n.get("NotTextAr"),
                            "NotCdate", n.get("NotCdate"), "ContName", names.toString(), "CountRes", got,
                            "CountSnd", to(n).size(), "Ord", n.get("Ord"),
                            "NotTypNameAr", find("types", "NotTypId", n.getString("NotTypId")).get("NotTypNameAr")));
                }
                return out;
            case "f13_gzip": // note id
                JSONObject note = find("notes", "NotId", a);
                for (String s : note == null ? new LinkedHashSet<String>() : to(note)) {
                    JSONObject st = find("students", "CtrId", s);
                    String date = received.get(a + "/" + s);
                    out.put(obj("CtrId", s, "CtrNameAr", st.get("CtrNameAr"), "DateRes", date == null ? "" : date,
                            "FgudLeveId", st.get("level"), "GudName", find("levels", "GudLevelId", st.getString("level")).get("GudName"),
                            "NotStateAr", date == null ? "غير مستلم" : "مستلم", "NotState", date == null ? 10 : 1));
                }
                return out;
            case "f6_gzip": // user id
                for (String t : ids(find("users", "usr_id", a), "types")) {
                    out.put(obj("TypeId", t, "TypeNameAr", find("types", "NotTypId", t).get("NotTypNameAr")));
                }
                return out;
            case "f7_gzip": // user id
                for (String l : ids(find("users", "usr_id", a), "levels")) out.put(find("levels", "GudLevelId", l));
                return out;
            case "f8_gzip": // level id
                for (JSONObject s : all("students")) {
                    if (s.get("level").equals(a)) out.put(obj("CtrId", s.get("CtrId"), "CtrNameAr", s.get("CtrNameAr")));
                }
                return out;
            default:
                throw new IllegalArgumentException("unknown function " + f.get(1));
        }
    }

    /** Sending.SendTask: parts jsonKey {"data": encrypted}, file1 (PNG or "n"), end. */
    private JSONArray send(String contentType, byte[] body) throws Exception {
        Matcher m = Pattern.compile("boundary\\s*=\\s*\"?([^\";]+)").matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("no boundary");
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + m.group(1).trim();
        Map<String, byte[]> parts = new HashMap<>();
        for (int at = s.indexOf(delim); at >= 0 && !s.startsWith("--", at + delim.length()); ) {
            int next = s.indexOf("\r\n" + delim, at), head = s.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(s.substring(at, head));
            if (n.find()) parts.put(n.group(1), s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            at = next + 2;
        }
        // title, text, "", "", type id, 0, user id, recipients [{gud_lev_id, gud_anl_id, ...}]
        List<String> f = split(open(new JSONObject(new String(parts.get("jsonKey"), StandardCharsets.UTF_8)).getString("data")));
        JSONObject user = find("users", "usr_id", arg(f, 6));
        JSONArray rec = new JSONArray(arg(f, 7)), to = new JSONArray();
        for (int i = 0; i < rec.length(); i++) {
            String lev = rec.getJSONObject(i).optString("gud_lev_id"), std = rec.getJSONObject(i).optString("gud_anl_id");
            if (find("levels", "GudLevelId", lev) != null) to.put(obj("lev", lev));
            else if (find("students", "CtrId", std) != null) to.put(obj("std", std));
        }
        boolean ok = user != null && user.getInt("usr_state") == 0 && to.length() > 0 && !arg(f, 0).isEmpty()
                && find("types", "NotTypId", arg(f, 4)) != null;
        if (ok) {
            JSONArray notes = db.getJSONArray("notes");
            int id = notes.length() + 1;
            byte[] img = parts.get("file1");
            if (img != null && img.length > 1) images.put("/uploads/n" + id + ".png", img);
            notes.put(obj("NotId", "" + id, "Ord", id, "NotTitleAr", arg(f, 0), "NotTextAr", arg(f, 1),
                    "NotTitleEn", arg(f, 2), "NotTextEn", arg(f, 3), "NotDetalis", "", "NotTypId", arg(f, 4),
                    "NotImgUrl", img != null && img.length > 1 ? "~/uploads/n" + id + ".png" : "null", "NotState", 1,
                    "NotCdate", now(), "NotUdate", now(), "by", arg(f, 6), "to", to));
        }
        return new JSONArray().put(obj("Column2", ok ? "success" : "failed"));
    }

    /** The students a note goes to: whole levels ("lev") and single students ("std"). */
    private Set<String> to(JSONObject note) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < note.getJSONArray("to").length(); i++) {
            JSONObject r = note.getJSONArray("to").getJSONObject(i);
            if (r.has("std")) out.add(r.getString("std"));
            for (JSONObject s : all("students")) {
                if (s.get("level").equals(r.optString("lev"))) out.add(s.getString("CtrId"));
            }
        }
        return out;
    }

    private List<JSONObject> all(String table) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < db.getJSONArray(table).length(); i++) out.add(db.getJSONArray(table).getJSONObject(i));
        return out;
    }

    private JSONObject find(String table, String field, String value) throws JSONException {
        for (JSONObject o : all(table)) {
            if (o.getString(field).equals(value)) return o;
        }
        return null;
    }

    private static List<String> ids(JSONObject o, String field) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; o != null && i < o.getJSONArray(field).length(); i++) out.add(o.getJSONArray(field).getString(i));
        return out;
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject copy(JSONObject o, String... drop) throws JSONException {
        JSONObject c = new JSONObject(o.toString());
        for (String k : drop) c.remove(k);
        return c;
    }

    /** A copy with every "#rrggbb" value turned into a base64 PNG of that colour. */
    private static JSONObject withPngs(JSONObject o) throws Exception {
        JSONObject c = copy(o);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (o.optString(k).startsWith("#")) c.put(k, Base64.getEncoder().encodeToString(png(o.getString(k))));
        }
        return c;
    }

    /** Fields split on the app's separator R.string.spl, "|~|" taken literally, empty ones kept. */
    static List<String> split(String plain) {
        List<String> out = new ArrayList<>();
        int from = 0;
        for (int at; (at = plain.indexOf("|~|", from)) >= 0; from = at + 3) out.add(plain.substring(from, at));
        out.add(plain.substring(from));
        return out;
    }

    private static String arg(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(String colour) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, Integer.decode(colour));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] gzip(JSONArray a) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(a.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
