/*
 * Stand-in for the app's backend server (not available): the endpoints of shared/PROTOCOL.md over an in-memory
 * store (accounts, sign-in tokens, SMS codes, journeys, information items, read marks), started from
 * stubs/seed.json (notices, banners, field tree, points, about text, help page, a few items); city and province
 * names come from the app's own city database (src/main/assets/china_city_name.db). Server does the
 * HTTP and the 3DES; here params arrive decoded and replies leave as plain text / JSON.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Backend {

    record Reply(String status, String info, String data) {}

    static Reply fail(String status, String info) {
        return new Reply(status, info, "");
    }

    static Reply ok(String info, Object data) {
        return new Reply("1", info, data instanceof String ? (String) data : GSON.toJson(data));
    }

    /** An account; its fields are UserInfo's JSON keys (transient ones stay on the server). */
    static final class User {
        String uid, umail, lname, phone, photo = "", birthday = "", city = "", province = "", zhuliname = "", zhuliphone = "";
        transient String pword;
        transient JsonArray jifen;
        transient final Set<String> read = new HashSet<>();                      // notice ids read
        transient final Map<String, JsonObject> journeys = new LinkedHashMap<>(); // by id
    }

    private static final Gson GSON = new Gson();
    private static final Set<String> SESSION = Set.of("linfo", "agendalists", "agendadetail", "editagenda", "addagenda",
            "itemlist", "adds", "lingyu", "editinfo", "ljifen", "notes", "notestatus", "notedetail", "ss", "feedback");

    private final String host;
    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();  // by e-mail
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> binds = new HashMap<>();        // mark + "|" + openid
    private final Map<String, String> codes = new HashMap<>();      // phone -> SMS code
    private final List<JsonObject> items = new ArrayList<>();       // information items, id = index + 1
    private final Random random = new Random();

    Backend(JsonObject seed, String host) {
        this.seed = seed;
        this.host = host;
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            String photo = i.get("photo").getAsString(); // a seeded file, relative to the host
            addItem(i.get("item").getAsString(), i.get("typeid").getAsString(), i.get("title").getAsString(),
                    i.get("content").getAsString(), photo.isEmpty() ? "" : host + photo, i.get("create_time").getAsLong());
        }
    }

    Reply call(String path, Map<String, String> p) {
        switch (path) {
            case "login": return login(p);
            case "onekey": return onekey(p);
            case "bindq": return bindq(p);
            case "reg": return reg(p);
            case "getcode": return getcode(p);
            case "getpword": return getpword(p);
            case "savepword": return savepword(p);
            case "details": return details(p);
            case "slidepic": return slidepic();
            case "about": return ok("", seed.get("about").getAsString());
        }
        if (!SESSION.contains(path)) return fail("0", "没有这个接口");
        User u = tokens.get(p.getOrDefault("token", ""));
        if (u == null) return fail("0", "登录已过期，请重新登录");
        switch (path) {
            case "linfo": return ok("", userJson(u, p.get("token")));
            case "agendalists": return agendalists(u, p);
            case "agendadetail": {
                JsonObject j = u.journeys.get(p.getOrDefault("id", ""));
                return j == null ? fail("0", "行程不存在") : ok("", j);
            }
            case "editagenda": return saveJourney(u, p, false);
            case "addagenda": return saveJourney(u, p, true);
            case "itemlist": return itemlist(p);
            case "adds": return adds(p);
            case "lingyu": return ok("", seed.get("lingyu"));
            case "editinfo": return editinfo(u, p);
            case "ljifen": return ok("", u.jifen);
            case "notes": return notes(u);
            case "notestatus": {
                JsonObject n = note(u, p.getOrDefault("id", ""));
                if (n == null) return fail("0", "通知不存在");
                u.read.add(n.get("id").getAsString());
                return ok("已读", "");
            }
            case "notedetail": {
                JsonObject n = note(u, p.getOrDefault("id", ""));
                return n == null ? fail("0", "通知不存在") : ok("", n);
            }
            case "ss": {
                JsonObject help = seed.getAsJsonObject("help");
                String type = p.getOrDefault("type", "");
                if (!help.has(type)) return fail("0", "页面不存在");
                return ok("", host.replaceFirst("^[a-zA-Z]+://", "") + help.get(type).getAsString());
            }
            default: { // feedback: the operator reads it in the server's log
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) return fail("0", "请输入反馈内容");
                System.out.println("[server] 反馈 " + u.umail + ": " + content);
                return ok("感谢您的反馈", "");
            }
        }
    }

    // ---- accounts ----

    private Reply login(Map<String, String> p) {
        User u = users.get(p.getOrDefault("uname", "").trim());
        if (u == null) return fail("0", "账号不存在");
        if (!u.pword.equals(p.get("pword"))) return fail("0", "密码错误");
        return ok("登录成功", userJson(u, newToken(u)));
    }

    private Reply onekey(Map<String, String> p) {
        User u = binds.get(p.get("mark") + "|" + p.get("openid"));
        if (u == null) return fail("8", "请绑定账号");
        return ok("登录成功", userJson(u, newToken(u)));
    }

    private Reply bindq(Map<String, String> p) {
        User u = users.get(p.getOrDefault("umail", "").trim());
        if (u == null) return fail("6", "该邮箱未注册");
        if (!u.pword.equals(p.get("pword"))) return fail("-1", "密码错误");
        if (p.getOrDefault("openid", "").isEmpty()) return fail("0", "授权失败");
        binds.put(p.get("mark") + "|" + p.get("openid"), u);
        return ok("绑定成功", userJson(u, newToken(u)));
    }

    private Reply reg(Map<String, String> p) {
        String mail = p.getOrDefault("uname", "").trim(), name = p.getOrDefault("lname", "").trim();
        String phone = p.getOrDefault("phone", "").trim(), pword = p.getOrDefault("pword", "");
        if (mail.isEmpty() || name.isEmpty() || phone.isEmpty() || pword.isEmpty()) return fail("0", "请填写完整的注册信息");
        if (users.containsKey(mail)) return fail("0", "该邮箱已注册");
        if (byPhone(phone) != null) return fail("0", "该手机号已注册");
        if (!codeOk(phone, p)) return fail("0", "验证码错误");
        codes.remove(phone);
        User u = new User();
        u.uid = String.valueOf(users.size() + 1);
        u.umail = mail;
        u.lname = name;
        u.phone = phone;
        u.pword = pword;
        u.jifen = new JsonArray();
        int total = 0;
        for (JsonElement e : seed.getAsJsonArray("jifen")) total += e.getAsJsonObject().get("numb").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("jifen")) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            j.addProperty("jdate", now());
            j.addProperty("jifen", String.valueOf(total));
            u.jifen.add(j);
        }
        users.put(mail, u);
        JsonObject t = new JsonObject();
        t.addProperty("token", newToken(u));
        t.addProperty("lname", u.lname);
        t.addProperty("photo", u.photo);
        return ok("注册成功", t);
    }

    private Reply getcode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (!phone.matches("\\d{11}")) return fail("0", "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[server] 验证码 " + phone + ": " + code); // the SMS gateway's stand-in
        return ok(" 是您的验证码", code);
    }

    private Reply getpword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (!codeOk(phone, p)) return fail("0", "验证码错误");
        User u = byPhone(phone);
        return u == null ? fail("0", "该手机号未注册") : ok("验证成功", u.umail);
    }

    private Reply savepword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (!codeOk(phone, p)) return fail("0", "验证码错误");
        User u = byPhone(phone);
        if (u == null) return fail("0", "该手机号未注册");
        if (p.getOrDefault("pword", "").isEmpty()) return fail("0", "请输入新密码");
        u.pword = p.get("pword");
        codes.remove(phone);
        return ok("密码修改成功", "");
    }

    private Reply editinfo(User u, Map<String, String> p) {
        if (p.containsKey("phone")) {
            String phone = p.get("phone").trim();
            if (!codeOk(phone, p)) return new Reply("0", "验证码错误", phone);
            User other = byPhone(phone);
            if (other != null && other != u) return new Reply("0", "该手机号已注册", phone);
            codes.remove(phone);
            u.phone = phone;
            return new Reply("1", "修改成功", phone);
        }
        if (p.containsKey("photo")) u.photo = p.get("photo");
        else if (p.containsKey("cid")) {
            u.city = placeName("city", "cid", p.get("cid"));
            u.province = placeName("province", "pid", p.getOrDefault("pid", ""));
        } else if (p.containsKey("birthday")) u.birthday = p.get("birthday");
        else return fail("0", "没有要修改的内容");
        return ok("修改成功", "");
    }

    /** The name of a city (cid) or province (pid) in the app's own city database; an unknown code stays as it is. */
    private static String placeName(String column, String codeColumn, String code) {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite::resource:china_city_name.db");
             PreparedStatement q = db.prepareStatement("SELECT " + column + " FROM citys WHERE " + codeColumn + " = ?")) {
            q.setString(1, code);
            ResultSet r = q.executeQuery();
            return r.next() ? r.getString(1) : code;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean codeOk(String phone, Map<String, String> p) {
        String lcode = p.getOrDefault("lcode", "").trim();
        return !lcode.isEmpty() && lcode.equals(codes.get(phone));
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    private static JsonObject userJson(User u, String token) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("token", token);
        return o;
    }

    // ---- journeys ----

    private Reply agendalists(User u, Map<String, String> p) {
        DateTimeFormatter month = DateTimeFormatter.ofPattern("yyyy-M").withZone(ZoneId.systemDefault());
        JsonArray list = new JsonArray();
        u.journeys.values().stream()
                .filter(j -> month.format(Instant.ofEpochSecond(j.get("start_time").getAsLong())).equals(p.get("month")))
                .sorted((a, b) -> Long.compare(a.get("start_time").getAsLong(), b.get("start_time").getAsLong()))
                .forEach(list::add);
        return ok("", list);
    }

    // the journey is what the app sent (its JourneyBean fields); an edit replaces the stored one as a whole
    private Reply saveJourney(User u, Map<String, String> p, boolean add) {
        String id = p.getOrDefault("id", "");
        if (id.isEmpty() || p.getOrDefault("title", "").isEmpty()) return fail("0", "请填写行程标题");
        if (add && u.journeys.containsKey(id)) return fail("0", "行程已存在"); // editagenda also takes a journey first saved offline
        JsonObject j = new JsonObject();
        p.forEach((k, v) -> { if (!"null".equals(v)) j.addProperty(k, v); }); // "null": the app's String.valueOf of an unset field
        j.remove("token");
        j.remove("deviceid");
        u.journeys.put(id, j);
        return ok(add ? "行程已添加" : "行程已修改", "");
    }

    // ---- information items ----

    private void addItem(String item, String typeid, String title, String content, String photo, long time) {
        JsonObject i = new JsonObject();
        String id = String.valueOf(items.size() + 1);
        i.addProperty("id", id);
        i.addProperty("item", item);
        i.addProperty("typename", typeName(typeid));
        i.addProperty("title", title);
        i.addProperty("content", content);
        i.addProperty("photo", photo);
        i.addProperty("picpath", photo.split(",")[0]);
        i.addProperty("create_time", String.valueOf(time));
        i.addProperty("shareurl", host + "info/" + id + ".html");
        items.add(i);
    }

    private String typeName(String typeid) {
        for (JsonElement big : seed.getAsJsonArray("lingyu")) {
            for (JsonElement small : big.getAsJsonObject().getAsJsonArray("xlys")) {
                if (small.getAsJsonObject().get("id").getAsString().equals(typeid)) {
                    return small.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    private Reply adds(Map<String, String> p) {
        String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) return fail("0", "标题和内容不能为空");
        if (p.getOrDefault("item", "").isEmpty() || typeName(p.getOrDefault("typeid", "")) == null) return fail("0", "请选择所属领域");
        addItem(p.get("item"), p.get("typeid"), title, content, p.getOrDefault("picurl", ""), now());
        return ok("发布成功", "");
    }

    // newest first, 10 a page; itemid "start" (or none) = first page, else ids up to itemid
    private Reply itemlist(Map<String, String> p) {
        String type = p.getOrDefault("itemtype", ""), from = p.getOrDefault("itemid", "start");
        int max = from.matches("\\d+") ? Integer.parseInt(from) : items.size();
        JsonArray page = new JsonArray();
        for (int id = Math.min(max, items.size()); id >= 1 && page.size() < 10; id--) {
            JsonObject i = items.get(id - 1);
            if (!i.get("item").getAsString().equals(type)) continue;
            JsonObject row = new JsonObject();
            for (String k : new String[]{"id", "picpath", "title", "create_time", "typename"}) row.add(k, i.get(k));
            page.add(row);
        }
        if (page.size() == 0 && !from.matches("\\d+")) return fail("0", "暂无信息");
        return ok("", page);
    }

    private Reply details(Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        if (!id.matches("\\d+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > items.size()) return fail("0", "信息不存在");
        JsonObject i = items.get(Integer.parseInt(id) - 1);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"title", "typename", "create_time", "content", "photo", "shareurl"}) d.add(k, i.get(k));
        JsonArray a = new JsonArray();
        a.add(d);
        return ok("", a);
    }

    // ---- notices, banners ----

    private Reply notes(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("notes")) list.add(note(u, e.getAsJsonObject().get("id").getAsString()));
        list.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
        JsonObject bean = new JsonObject();
        bean.addProperty("count", list.stream().filter(n -> n.get("rad").getAsString().equals("0")).count());
        bean.add("notes", GSON.toJsonTree(list));
        return ok("", bean);
    }

    // operator side: publishes a notice to every user
    void addNote(String id, String title, String content, long addtime) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("addtime", String.valueOf(addtime));
        seed.getAsJsonArray("notes").add(n);
    }

    // the notice with this user's read mark, or null
    private JsonObject note(User u, String id) {
        for (JsonElement e : seed.getAsJsonArray("notes")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsString().equals(id)) {
                JsonObject copy = n.deepCopy();
                copy.addProperty("rad", u.read.contains(id) ? "1" : "0");
                return copy;
            }
        }
        return null;
    }

    private Reply slidepic() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("slidepic")) {
            JsonObject s = new JsonObject();
            s.addProperty("imgurl", host + e.getAsJsonObject().get("imgurl").getAsString());
            s.addProperty("url", host + e.getAsJsonObject().get("url").getAsString());
            list.add(s);
        }
        return ok("", list);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
