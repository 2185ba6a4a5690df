/*
 * Stand-in for the app's backend (every server call the app makes, POST <base>/<call>) and for its
 * video host for vimeo ids (GET <base>/video/<id>), for runs and tests. Not the real service: it
 * loads seed data from seed.json beside it (system property seed.file), keeps all state in memory
 * while it runs and computes every answer from the request and that state. GET <base>/files/<path>
 * serves files/ beside the seed file and the images uploaded through profile_update.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private final HttpServer http;
    private final Path filesDir, uploadDir;
    private final JSONObject version;
    private final List<JSONObject> sectors, banners, users, courses, orders, topics, videos, posts,
            comments, notes, tests, events, notices;
    /** Seconds watched, by user_id + "|" + date. */
    private final Map<String, Integer> watched = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Every call received, newest last: its fields plus "call" = its name (read by tests). */
    public final List<Map<String, String>> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    /** A file part of a multipart body. */
    record Part(String fileName, byte[] data) { }

    /** Turns a stored row into the row that is answered. */
    interface Out { JSONObject of(JSONObject row) throws JSONException; }

    private StubServer(int port) throws IOException, JSONException {
        Path seedFile = Paths.get(System.getProperty("seed.file", "stubs/server/seed.json")).toAbsolutePath();
        JSONObject seed = new JSONObject(Files.readString(seedFile));
        filesDir = seedFile.getParent().resolve("files");
        uploadDir = Files.createTempDirectory("stub-uploads");
        version = seed.getJSONObject("version");
        sectors = rows(seed, "sectors");
        banners = rows(seed, "banners");
        users = rows(seed, "users");
        courses = rows(seed, "courses");
        orders = rows(seed, "orders");
        topics = rows(seed, "topics");
        videos = rows(seed, "videos");
        posts = rows(seed, "posts");
        comments = rows(seed, "comments");
        notes = rows(seed, "notes");
        tests = rows(seed, "test_series");
        events = rows(seed, "events");
        notices = rows(seed, "notices");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed file: " + e.getMessage(), e);
        }
    }

    /** The base URL, ending in "/": calls are baseUrl() + name, files baseUrl() + "files/" + path. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        try (var files = Files.list(uploadDir)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            Files.deleteIfExists(uploadDir);
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(Integer.getInteger("port", 8080));
        System.out.println("Stub server running at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/video/")) {
                videoFiles(ex, path.substring(7));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, fail("Use POST"));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Part> parts = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type, p, parts);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            String name = path.substring(1);
            Map<String, String> logged = new HashMap<>(p);
            logged.put("call", name);
            requests.add(logged);
            JSONObject answer = call(name, p, parts);
            send(ex, answer == null ? 404 : 200, answer == null ? fail("Unknown call: " + name) : answer);
        } catch (Exception e) {
            send(ex, 500, fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        for (Path dir : List.of(filesDir, uploadDir)) {
            Path f = dir.resolve(rel).normalize();
            if (f.startsWith(dir) && Files.isRegularFile(f)) {
                String n = f.getFileName().toString().toLowerCase();
                String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg")
                        ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4")
                        ? "video/mp4" : "application/octet-stream";
                send(ex, 200, type, Files.readAllBytes(f));
                return;
            }
        }
        send(ex, 404, fail("File not found"));
    }

    /** The video host stand-in: the files (quality label, URL) of a vimeo id. */
    private void videoFiles(HttpExchange ex, String vimeoId) throws IOException, JSONException {
        JSONObject v = find(videos, "vimeo", vimeoId);
        if (v == null) {
            send(ex, 404, fail("Video not found"));
            return;
        }
        JSONArray files = new JSONArray();
        JSONArray seeded = v.getJSONArray("files");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject f = seeded.getJSONObject(i);
            files.put(obj("quality", f.getString("quality"), "url", abs(f.getString("url"))));
        }
        send(ex, 200, obj("status", "success", "name", v.getString("name"), "files", files));
    }

    /** Adds the fields of an application/x-www-form-urlencoded string (UTF-8). */
    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text parts into p, parts with a filename into parts. */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, Part> parts) {
        Matcher b = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(type);
        if (!b.find()) return;
        byte[] delim = ("\r\n--" + b.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, java.util.Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        pos += delim.length - 2;
        // After each boundary: "--" ends the body, else CRLF, the part's headers, a blank line, its data.
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2, end = indexOf(body, delim, start), head = indexOf(body, headEnd, start);
            if (end < 0 || head < 0 || head > end) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, head + 4, end);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    parts.put(name.group(1), new Part(file.group(1), data));
                } else {
                    p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = end + delim.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- calls

    private JSONObject call(String name, Map<String, String> p, Map<String, Part> parts) throws Exception {
        return switch (name) {
            case "login" -> login(p);
            case "getuserinfo" -> {
                JSONObject u = user(p);
                yield u == null ? fail("User not found") : ok("User found", userOut(u));
            }
            case "update_players" -> updatePlayers(p);
            case "video_duration" -> videoDuration(p);
            case "appversion" -> ok("Latest version", version);
            case "get_notify" -> getNotify(p);
            case "get_post" -> getPost(p);
            case "like_post" -> likePost(p);
            case "get_comment" -> getComment(p);
            case "add_comment" -> addComment(p);
            case "delete_comment" -> deleteComment(p);
            case "profile_update" -> profileUpdate(p, parts);
            case "my_orders" -> myOrders(p);
            case "get_sector" -> ok("Sectors", array(sectors, r -> r));
            case "get_course" -> getCourse(p);
            case "get_course2" -> getCourse2(p);
            case "get_test_series" -> getTestSeries(p);
            case "get_notes1" -> getNotes(p);
            case "get_new_topic2" -> getTopics(p);
            case "vimeo_video_get_2" -> content(videos, p, "videos", r -> {
                JSONObject o = pick(r, "id", "name", "video", "vimeo", "thumbnail", "type", "duration",
                        "course_id", "subject_id", "topic_id");
                return o.put("access", access(v(p, "user_id"), "course", r.getString("course_id"), priceOf(r)));
            });
            case "get_pdf2" -> content(posts, p, "PDFs", r -> postOut(r, v(p, "user_id")));
            case "get_event" -> events.isEmpty() ? fail("No events")
                    : ok("Events", array(events, r -> copy(r).put("link", abs(r.getString("link")))));
            case "generate_token" -> generateToken(p);
            case "order_response" -> orderResponse(p);
            case "cancel_payment" -> cancelPayment(p);
            default -> null;
        };
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String mobile = v(p, "mobile");
        if (!mobile.matches("\\d{10}")) return fail("Please enter a valid 10-digit mobile number");
        JSONObject u = find(users, "mobile", mobile);
        String message = "Login successful";
        if (u == null) {
            u = obj("user_id", nextId(users, "user_id"), "name", "", "email", "", "mobile", mobile, "state", "",
                    "college", "", "image", "", "code", "", "school_name", "", "registration_id", "", "gcmid", "");
            users.add(u);
            message = "Account created";
        }
        u.put("registration_id", v(p, "registration_id"));
        return ok(message, userOut(u));
    }

    private JSONObject updatePlayers(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return fail("User not found");
        u.put("gcmid", v(p, "gcmid"));
        return ok("Player updated", null);
    }

    private JSONObject videoDuration(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return fail("User not found");
        String date = v(p, "date");
        if (date.isEmpty()) return fail("date is required");
        int seconds;
        try {
            seconds = Integer.parseInt(v(p, "duration"));
        } catch (NumberFormatException e) {
            return fail("duration must be a number of seconds");
        }
        if (seconds < 0) return fail("duration must be a number of seconds");
        int total = watched.merge(u.optString("user_id") + "|" + date, seconds, Integer::sum);
        return ok("Duration saved", obj("date", date, "duration", total));
    }

    private JSONObject getNotify(Map<String, String> p) throws JSONException {
        int last = index(p);
        if (last < 0) return fail("index must be a number");
        String code = v(p, "ref_code");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : notices) {
            String to = n.optString("ref_code");
            if (to.isEmpty() || to.equals(code)) rows.add(n);
        }
        return pageAfter(rows, last, "notifications", r -> pick(r, "id", "title", "message", "date"));
    }

    private JSONObject getPost(Map<String, String> p) throws JSONException {
        JSONObject post = find(posts, "id", v(p, "postid"));
        return post == null ? fail("Post not found") : ok("Post", postOut(post, v(p, "user_id")));
    }

    private JSONObject likePost(Map<String, String> p) throws JSONException {
        JSONObject post = find(posts, "id", v(p, "cid"));
        if (post == null) return fail("Post not found");
        JSONObject u = user(p);
        if (u == null) return fail("User not found");
        JSONArray likes = post.getJSONArray("liked_by");
        int at = position(likes, u.getString("user_id"));
        if (at >= 0) {
            likes.remove(at);
        } else {
            likes.put(u.getString("user_id"));
        }
        return obj("status", "success", "message", at >= 0 ? "Like removed" : "Liked",
                "scalar", at >= 0 ? "dislike" : "like", "likes", likes.length());
    }

    private JSONObject getComment(Map<String, String> p) throws JSONException {
        JSONObject post = find(posts, "id", v(p, "postid"));
        if (post == null) return fail("Post not found");
        String type = v(p, "posttype");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : newest(comments)) {
            if (c.getString("postid").equals(post.getString("id"))
                    && (type.isEmpty() || type.equals(c.optString("posttype")))) rows.add(commentOut(c));
        }
        return ok(rows.isEmpty() ? "No comments yet" : "Comments", new JSONArray(rows));
    }

    private JSONObject addComment(Map<String, String> p) throws JSONException {
        JSONObject post = find(posts, "id", v(p, "postid"));
        if (post == null) return fail("Post not found");
        JSONObject u = user(p);
        if (u == null) return fail("User not found");
        String text = v(p, "comment");
        if (text.isEmpty()) return fail("Please write a comment");
        String type = v(p, "posttype");
        JSONObject c = obj("id", nextId(comments, "id"), "postid", post.getString("id"),
                "posttype", type.isEmpty() ? post.optString("posttype") : type, "user_id", u.getString("user_id"),
                "comment", text, "timestamp", String.valueOf(System.currentTimeMillis()), "reply", new JSONArray());
        comments.add(c);
        return ok("Comment added", commentOut(c));
    }

    private JSONObject deleteComment(Map<String, String> p) {
        JSONObject c = find(comments, "id", v(p, "id"));
        if (c == null) return fail("Comment not found");
        comments.remove(c);
        return ok("Comment deleted", null);
    }

    private JSONObject profileUpdate(Map<String, String> p, Map<String, Part> parts)
            throws JSONException, IOException {
        JSONObject u = user(p);
        if (u == null) return fail("User not found");
        for (String k : new String[] {"name", "college", "email", "state"}) {
            if (p.containsKey(k)) u.put(k, v(p, k));
        }
        Part image = parts.get("image");
        if (image != null && image.data().length > 0) {
            String ext = image.fileName().replaceAll("^.*\\.", "").toLowerCase();
            String file = "upload_" + u.getString("user_id") + "_" + System.currentTimeMillis() + "."
                    + (ext.matches("[a-z0-9]{1,5}") ? ext : "png");
            Files.write(uploadDir.resolve(file), image.data());
            u.put("image", file);
        }
        return ok("Profile updated", userOut(u));
    }

    private JSONObject myOrders(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return fail("User not found");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : courses) {
            if (owns(u.getString("user_id"), "course", c.getString("id"))) rows.add(courseOut(c, u.getString("user_id")));
        }
        return rows.isEmpty() ? fail("You have not bought any course yet") : ok("Your courses", new JSONArray(rows));
    }

    /** Courses of the school code sent (else the user's own code); all courses when it is empty. */
    private JSONObject getCourse(Map<String, String> p) throws JSONException {
        String code = v(p, "ref_code");
        JSONObject u = user(p);
        if (code.isEmpty() && u != null) code = u.optString("code");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : courses) {
            if (code.isEmpty() || code.equals(c.optString("code"))) rows.add(courseOut(c, v(p, "user_id")));
        }
        if (rows.isEmpty()) return fail("No courses found for this school code");
        return ok("Courses", new JSONArray(rows)).put("banner", array(banners, r -> pick(r, "id", "image")));
    }

    private JSONObject getCourse2(Map<String, String> p) throws JSONException {
        JSONObject sector = find(sectors, "id", v(p, "sector_id"));
        if (sector == null) return fail(v(p, "sector_id").isEmpty() ? "sector_id is required" : "Sector not found");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : courses) {
            if (c.getString("sector_id").equals(sector.getString("id"))) rows.add(courseOut(c, v(p, "user_id")));
        }
        return rows.isEmpty() ? fail("No courses in this sector") : ok("Courses", new JSONArray(rows));
    }

    private JSONObject getTestSeries(Map<String, String> p) throws JSONException {
        String sector = v(p, "sector_id");
        if (sector.isEmpty()) return fail("sector_id is required");
        if (!sector.equals("all") && find(sectors, "id", sector) == null) return fail("Sector not found");
        int page = index(p);
        if (page < 0) return fail("index must be a number");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : tests) {
            if (sector.equals("all") || sector.equals(t.getString("sector_id"))) rows.add(t);
        }
        return pageNumber(rows, page, 10, "test series",
                r -> copy(r).put("access", access(v(p, "user_id"), "test", r.getString("id"), r.getString("price"))));
    }

    private JSONObject getNotes(Map<String, String> p) throws JSONException {
        String type = v(p, "type"), sector = v(p, "sector");
        if (!type.equals("notes") && !type.equals("ebook")) return fail("type must be notes or ebook");
        int page = index(p);
        if (page < 0) return fail("index must be a number");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : notes) {
            if (type.equals(n.getString("type")) && (sector.isEmpty() || sector.equals(n.optString("sector")))) rows.add(n);
        }
        return pageNumber(rows, page, 10, type.equals("notes") ? "notes" : "e-books",
                r -> copy(r).put("access", access(v(p, "user_id"), type, r.getString("id"), r.getString("price"))));
    }

    /** The topics of a subject (by id or name) of a course (by id or name), 20 a page by last id. */
    private JSONObject getTopics(Map<String, String> p) throws JSONException {
        List<JSONObject> cs = matchCourses(v(p, "course_id"), v(p, "course_name"));
        if (cs.isEmpty()) return fail(v(p, "course_id").isEmpty() && v(p, "course_name").isEmpty()
                ? "course_id is required" : "Course not found");
        Set<String> subjects = subjectIds(cs, v(p, "subject_id"), v(p, "subject_name"));
        if (subjects.isEmpty()) return fail(v(p, "subject_id").isEmpty() && v(p, "subject_name").isEmpty()
                ? "subject_id is required" : "Subject not found");
        int last = index(p);
        if (last < 0) return fail("index must be a number");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : topics) if (subjects.contains(t.getString("subject_id"))) rows.add(t);
        return pageAfter(rows, last, "topics", r -> pick(r, "id", "name", "subject_id"));
    }

    /**
     * Videos or PDF posts of a course (course_id = its id or name) and subject (subject_id = its id
     * or name); a non-empty topic_id narrows to that topic, which alone fixes the subject. The index
     * is a page number, 20 a page.
     */
    private JSONObject content(List<JSONObject> rows, Map<String, String> p, String what, Out out)
            throws JSONException {
        String topic = v(p, "topic_id"), subject = v(p, "subject_id");
        List<JSONObject> cs = matchCourses(v(p, "course_id"));
        if (cs.isEmpty()) return fail(v(p, "course_id").isEmpty() ? "course_id is required" : "Course not found");
        Set<String> courseIds = new HashSet<>(), subjects = subjectIds(cs, subject);
        for (JSONObject c : cs) courseIds.add(c.getString("id"));
        if (topic.isEmpty() && subjects.isEmpty()) {
            return fail(subject.isEmpty() ? "subject_id is required" : "Subject not found");
        }
        if (!topic.isEmpty() && find(topics, "id", topic) == null) return fail("Topic not found");
        int page = index(p);
        if (page < 0) return fail("index must be a number");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : rows) {
            if (courseIds.contains(r.getString("course_id")) && (topic.isEmpty()
                    ? subjects.contains(r.getString("subject_id")) : topic.equals(r.optString("topic_id")))) {
                found.add(r);
            }
        }
        return pageNumber(found, page, 20, what, out);
    }

    /** Records a PENDING order when the item exists and amount equals its price; answers a token. */
    private JSONObject generateToken(Map<String, String> p) throws JSONException {
        String orderId = v(p, "order_id"), type = v(p, "type"), id = v(p, "course_id"), amount = v(p, "amount");
        if (orderId.isEmpty()) return error("order_id is required");
        if (find(orders, "order_id", orderId) != null) return error("This order id is already used");
        JSONObject u = user(p);
        if (u == null) return error("User not found");
        JSONObject item = type.equals("course") ? find(courses, "id", id) : type.equals("test") ? find(tests, "id", id) : null;
        if (item == null) return error(type.equals("course") || type.equals("test") ? "Item not found" : "type must be course or test");
        if (isFree(item.getString("price"))) return error("This item is free");
        if (!sameAmount(amount, item.getString("price"))) return error("Amount does not match the price");
        orders.add(obj("order_id", orderId, "user_id", u.getString("user_id"), "course_id", id, "type", type,
                "amount", amount, "status", "PENDING"));
        byte[] token = new byte[24];
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) hex.append(String.format("%02x", b));
        return obj("status", "OK", "message", "Token generated", "cftoken", hex.toString(), "order_id", orderId);
    }

    private JSONObject orderResponse(Map<String, String> p) throws JSONException {
        JSONObject o = find(orders, "order_id", v(p, "order_id"));
        if (o == null) return fail("Order not found");
        if (!v(p, "status").equalsIgnoreCase("SUCCESS")) return fail("Payment was not successful");
        if (o.getString("status").equals("CANCELLED")) return fail("This order was cancelled");
        o.put("status", "SUCCESS").put("transaction_id", v(p, "transaction_id")).put("referral_id", v(p, "referral_id"));
        return ok("Payment successful, you can now open it", null);
    }

    private JSONObject cancelPayment(Map<String, String> p) throws JSONException {
        JSONObject o = find(orders, "order_id", v(p, "order_id"));
        if (o == null) return fail("Order not found");
        if (o.getString("status").equals("SUCCESS")) return fail("This order is already paid");
        o.put("status", "CANCELLED");
        return ok("Payment cancelled", null);
    }

    // ---------------------------------------------------------------- answered rows

    private JSONObject userOut(JSONObject u) throws JSONException {
        JSONObject o = pick(u, "user_id", "name", "email", "mobile", "state", "college", "image", "code",
                "school_name", "registration_id");
        return o.put("image", abs(u.optString("image")));
    }

    private JSONObject courseOut(JSONObject c, String userId) throws JSONException {
        return copy(c).put("school_detail", c.getJSONArray("school_detail").toString())
                .put("access", access(userId, "course", c.getString("id"), c.getString("price")));
    }

    private JSONObject postOut(JSONObject post, String userId) throws JSONException {
        JSONObject o = pick(post, "id", "timestamp", "view", "uid", "posttype", "groupid", "field_type", "status",
                "posturl", "post_description", "course_id", "subject_id", "topic_id");
        JSONArray likes = post.getJSONArray("liked_by");
        int count = 0;
        for (JSONObject c : comments) {
            if (c.getString("postid").equals(post.getString("id"))
                    && c.optString("posttype").equals(post.optString("posttype"))) count++;
        }
        return o.put("jsondata", obj("title", post.getString("title"), "link", abs(post.getString("link")),
                        "add_comment", post.optString("add_comment")).toString())
                .put("likes", likes.length()).put("comment", count)
                .put("likestatus", !userId.isEmpty() && position(likes, userId) >= 0 ? "like" : "unlike")
                .put("access", access(userId, "course", post.getString("course_id"), priceOf(post)));
    }

    private JSONObject commentOut(JSONObject c) throws JSONException {
        JSONObject u = find(users, "user_id", c.getString("user_id"));
        return pick(c, "id", "user_id", "comment", "timestamp", "postid", "posttype")
                .put("user_name", u == null ? "" : u.optString("name"))
                .put("reply", c.getJSONArray("reply").toString());
    }

    /** A video's or post's own price when it has one ("0" = free sample), else its course's price. */
    private String priceOf(JSONObject row) {
        if (row.has("price")) return row.optString("price");
        JSONObject c = find(courses, "id", row.optString("course_id"));
        return c == null ? "" : c.optString("price");
    }

    private String access(String userId, String type, String id, String price) {
        return isFree(price) || owns(userId, type, id) ? "true" : "false";
    }

    private boolean owns(String userId, String type, String id) {
        for (JSONObject o : orders) {
            if (o.optString("user_id").equals(userId) && o.optString("type").equals(type)
                    && o.optString("course_id").equals(id) && o.optString("status").equals("SUCCESS")) return true;
        }
        return false;
    }

    private String abs(String rel) {
        return rel.isEmpty() || rel.matches("^[a-zA-Z]+://.*") ? rel : baseUrl() + "files/" + rel;
    }

    private JSONObject user(Map<String, String> p) {
        return find(users, "user_id", v(p, "user_id"));
    }

    /** Courses whose id or name equals one of the non-empty keys. */
    private List<JSONObject> matchCourses(String... keys) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : courses) if (matches(c, keys)) found.add(c);
        return found;
    }

    /** Ids of those courses' subjects whose id or name equals one of the non-empty keys. */
    private static Set<String> subjectIds(List<JSONObject> cs, String... keys) throws JSONException {
        Set<String> ids = new HashSet<>();
        for (JSONObject c : cs) {
            JSONArray s = c.getJSONArray("school_detail");
            for (int i = 0; i < s.length(); i++) if (matches(s.getJSONObject(i), keys)) ids.add(s.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static boolean matches(JSONObject row, String... keys) {
        for (String k : keys) {
            if (!k.isEmpty() && (k.equals(row.optString("id")) || k.equals(row.optString("name")))) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- paging and JSON helpers

    /** Newest first; the rows with an id below last (all when last is 0), 20 a page. */
    private static JSONObject pageAfter(List<JSONObject> rows, int last, String what, Out out) throws JSONException {
        JSONArray page = new JSONArray();
        for (JSONObject r : newest(rows)) {
            if (page.length() < 20 && (last == 0 || num(r) < last)) page.put(out.of(r));
        }
        if (page.length() == 0 && last == 0) return fail("No " + what + " found");
        return ok(page.length() == 0 ? "No more " + what : page.length() + " " + what, page);
    }

    /** Newest first; page number page (0, 1, 2 ...) of the given size. */
    private static JSONObject pageNumber(List<JSONObject> rows, int page, int size, String what, Out out)
            throws JSONException {
        List<JSONObject> sorted = newest(rows);
        JSONArray data = new JSONArray();
        for (int i = page * size; i < Math.min(sorted.size(), (page + 1) * size); i++) data.put(out.of(sorted.get(i)));
        if (data.length() == 0 && page == 0) return fail("No " + what + " found");
        return ok(data.length() == 0 ? "No more " + what : data.length() + " " + what, data);
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt(StubServer::num).reversed());
        return sorted;
    }

    private static int num(JSONObject row) {
        try {
            return Integer.parseInt(row.optString("id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The index field: 0 when absent, -1 when not a number >= 0. */
    private static int index(Map<String, String> p) {
        try {
            return v(p, "index").isEmpty() ? 0 : Math.max(-1, Integer.parseInt(v(p, "index")));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String nextId(List<JSONObject> rows, String key) {
        int max = 0;
        for (JSONObject r : rows) {
            try {
                max = Math.max(max, Integer.parseInt(r.optString(key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    private static boolean isFree(String price) {
        try {
            return new BigDecimal(price.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int position(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) if (value.equals(a.optString(i))) return i;
        return -1;
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject r : rows) if (value.equals(r.optString(key))) return r;
        return null;
    }

    private static List<JSONObject> rows(JSONObject seed, String key) throws JSONException {
        JSONArray a = seed.getJSONArray(key);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) rows.add(a.getJSONObject(i));
        return rows;
    }

    private static JSONArray array(List<JSONObject> rows, Out out) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(out.of(r));
        return a;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject pick(JSONObject o, String... names) throws JSONException {
        return new JSONObject(o, names);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject ok(String message, Object data) {
        return obj("status", "success", "message", message, "data", data);
    }

    private static JSONObject fail(String message) {
        return obj("status", "failed", "message", message);
    }

    private static JSONObject error(String message) {
        return obj("status", "ERROR", "message", message);
    }
}
