// Stand-in for the app's backend: the API itself. Every answer is computed from the request and
// what the server holds: users and page documents (src/main/resources), sessions and uploads (memory).
package nl.brileto.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.brileto.server.StandInServer.Reply;
import nl.brileto.server.StandInServer.Request;

final class Api {
    private static final Set<String> DEFAULT_ARGS = Set.of("version", "os-version", "lang", "usertype", "uuid", "timezone", "token", "refresh", "no_logging", "verbose");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{([a-z_]+)(?::([^}]*))?\\}\\}");
    private static final Pattern POSTAL_CODE = Pattern.compile("[1-9][0-9]{3} ?(?!SA|SD|SS)[A-Z]{2}");
    private static final Locale NL = new Locale("nl", "NL");
    private static final int PAGE_SIZE = 10;

    /** What the server holds for one logged-in user (or guest) of the app. */
    static final class Session {
        String name, username, theme = "default";
        final String key;
        final Map<String, String> form = Collections.synchronizedMap(new LinkedHashMap<>());
        final Set<String> deleted = ConcurrentHashMap.newKeySet(), liked = ConcurrentHashMap.newKeySet(), disliked = ConcurrentHashMap.newKeySet();
        final Map<String, String> coupons = new ConcurrentHashMap<>(), couponLabels = new ConcurrentHashMap<>();
        final List<String> pushIds = Collections.synchronizedList(new ArrayList<>());
        final List<Map<String, Object>> invited = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> uploads = Collections.synchronizedList(new ArrayList<>());
        volatile List<Map<String, Object>> synced = List.of();
        volatile boolean extraTab, messagesSeen;

        Session(String key, String name, String username) { this.key = key; this.name = name; this.username = username; }
    }

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, Object[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextUpload = new AtomicInteger(100);
    private final Map<String, Set<String>> wallLikes = new ConcurrentHashMap<>();
    /** Coupons with a limited stock shared by all users, and coupons with a last day. */
    private final Map<String, AtomicInteger> couponStock = new ConcurrentHashMap<>(Map.of("3", new AtomicInteger(1)));
    private static final Map<String, LocalDate> COUPON_LAST_DAY = Map.of("4", LocalDate.of(2023, 12, 31));
    private final List<Object> users, catalog, persons;
    private final Map<String, Object> app;

    Api(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        users = list(resource("/data/users.json"));
        catalog = list(resource("/data/catalog.json"));
        persons = list(resource("/data/persons.json"));
        app = map(resource("/data/app.json"));
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    private static Object resource(String name) throws IOException {
        InputStream in = Api.class.getResourceAsStream(name);
        return in == null ? null : Json.parse(new String(StandInServer.readAll(in), StandardCharsets.UTF_8));
    }

    private static Reply error(String message) { return Reply.json(Json.obj("status", 2, "message", message)); }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("status", 1);
        m.putAll(Json.obj(kv));
        return m;
    }

    private static String time() { return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")); }

    private static String or(String s, String d) { return s == null ? d : s; }

    /** The form fields of a request: every parameter except the app's default arguments. */
    private static Map<String, String> fields(Request r) {
        Map<String, String> f = new LinkedHashMap<>();
        r.params.forEach((k, v) -> { if (!DEFAULT_ARGS.contains(k)) f.put(k, String.join(", ", v)); });
        return f;
    }

    private String newToken(Session s) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        sessions.put(t.toString(), s);
        return t.toString();
    }

    private Map<String, Object> user(String field, String value) {
        for (Object u : users)
            if (value != null && map(u).get(field) != null && value.equalsIgnoreCase(map(u).get(field).toString())) return map(u);
        return null;
    }

    private String img(String name) { return base + "img/" + name + ".png"; }

    // ---- dispatch ----

    Reply handle(Request r) throws IOException {
        String p = r.path;
        String[] seg = p.split("/");
        String last = seg[seg.length - 1];
        if (p.startsWith("img/")) {
            int w = Integer.parseInt(or(r.get("w"), p.contains("banner") ? "360" : "96")), h = Integer.parseInt(or(r.get("h"), p.contains("banner") ? "180" : "96"));
            return new Reply(200, "image/png", Media.png(last, Math.min(w, 1200), Math.min(h, 1200)));
        }
        if (p.startsWith("icons/")) return new Reply(200, "image/svg+xml", Media.svg(last));
        if (p.startsWith("media/") && p.endsWith(".wav")) return new Reply(200, "audio/wav", Media.wav(last));
        if (p.startsWith("media/") && p.endsWith(".pdf")) return new Reply(200, "application/pdf", Media.pdf("Stand-in document " + last));
        if (p.startsWith("web/")) return new Reply(200, "text/html; charset=utf-8",
                ("<html><body><h1>" + last.replaceAll("[^A-Za-z0-9 -]", "") + "</h1><p>Webpagina van de stand-in server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        if (p.startsWith("uploads/")) {
            Object[] f = uploads.get(parseInt(last.replaceAll("\\..*", "")));
            return f == null ? new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)) : new Reply(200, (String) f[1], (byte[]) f[0]);
        }
        if (p.equals("v3/view/authenticate") || p.equals("v3/view/resetpassword")) return authenticate(r);

        String token = r.get("token");
        Session s = token == null ? null : sessions.get(token);
        if (s == null) return error(token == null ? "Niet ingelogd: log eerst in" : "Je sessie is verlopen of onbekend; log opnieuw in");

        if (p.equals("GCM_STORE")) {
            String id = r.get("regid");
            if (id == null || id.isBlank()) return error("Geen push-token (regid) ontvangen");
            if (!s.pushIds.contains(id)) s.pushIds.add(id);
            return Reply.json(ok("message", "Push-token opgeslagen (" + s.pushIds.size() + " apparaat/apparaten)"));
        }
        if (p.startsWith("v3/upload/")) return upload(r, s, last);
        if (p.startsWith("v3/form/")) return submit(r, s, last);
        if (p.startsWith("v3/callback/")) {
            Map<String, String> f = fields(r);
            s.form.putAll(f);
            return Reply.json(ok("message", f.isEmpty() ? "Niets ontvangen" : "Opgeslagen: " + describe(f),
                    "actions", List.of(Json.obj("pattern", "v3/view/profile", "link", "intern-action:refresh"))));
        }
        if (p.startsWith("v3/widget/")) return rebuildWidget(r, s, last);
        if (p.startsWith("v3/items/")) return deleteItem(r, s, last);
        if (p.startsWith("v3/load/")) return Reply.json(ok("groups", List.of(loadGroup(last, fields(r))), "actions", List.of()));
        if (p.startsWith("v3/list/more/")) return loadMore(parseInt(last));
        if (p.startsWith("v3/view/item/")) {
            int n = parseInt(last);
            return n < 1 || n > catalog.size() ? error("Onbekend artikel " + last) : Reply.json(ok("page", styled(itemPage(n))));
        }
        if (p.equals("v3/dating/batch")) return datingBatch(r, s);
        if (p.startsWith("v3/dating/")) return datingVote(s, seg[2], last);
        if (p.startsWith("v3/coupon/")) return coupon(s, last);
        if (p.equals("v3/calendar")) return Reply.json(ok("calendar_particles", week(parseInt(or(r.get("week"), "0")))));
        if (p.startsWith("v3/wall/")) return wallLike(s, seg[2]);
        if (p.startsWith("v3/contacts/")) return contacts(r, s, last);

        Map<String, Object> doc = document(p);
        if (doc == null) return error("Pagina niet gevonden: " + p);
        Map<String, Object> out = doc.containsKey("page") ? map(render(doc, s, r)) : ok("page", render(doc, s, r));
        styled(out.get("page"));
        out.putIfAbsent("status", 1);
        if (p.equals("v3/view/messages")) s.messagesSeen = true;
        return Reply.json(out);
    }

    private static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** Gives a page the app's style (data/app.json) under its own: the page's own style keys win. */
    private Map<String, Object> styled(Object page) {
        Map<String, Object> style = new LinkedHashMap<>(map(app.get("style")));
        if (map(page).get("style") instanceof Map) style.putAll(map(map(page).get("style")));
        map(page).put("style", style);
        return map(page);
    }

    private Map<String, Object> document(String path) throws IOException {
        if (!path.matches("[a-z0-9_/-]+") || path.contains("//")) return null;
        Object o = resource("/pages/" + path + ".json");
        return o == null ? null : map(o);
    }

    // ---- authentication ----

    private Reply authenticate(Request r) throws IOException {
        String type = or(r.get("logintype"), "");
        Session s;
        switch (type) {
            case "": {
                String token = r.get("token");
                s = token == null ? null : sessions.get(token);
                if (s == null) return error(token == null ? "Geen sessie om mee in te loggen" : "Je sessie is verlopen; log opnieuw in");
                break;
            }
            case "user": {
                String name = or(r.get("username"), "").trim(), pass = or(r.get("password"), "");
                if (name.isEmpty() || pass.isEmpty()) return error("Vul je gebruikersnaam en wachtwoord in");
                Map<String, Object> u = user("username", name);
                if (u == null || !pass.equals(u.get("password"))) return error("Onjuiste gebruikersnaam of wachtwoord");
                s = userSession(u);
                break;
            }
            case "guest":
                s = new Session("guest-" + random.nextInt(1_000_000), "Gast", "");
                break;
            case "citizen": {
                String code = or(r.get("username"), "").trim().toUpperCase(Locale.ROOT);
                if (!POSTAL_CODE.matcher(code).matches()) return error("Geen geldige postcode (bijvoorbeeld 1234AB)");
                code = code.replace(" ", "");
                s = new Session("citizen-" + code, "Inwoner " + code, code);
                break;
            }
            case "facebook": {
                Map<String, Object> u = user("facebook_id", r.get("userid"));
                if (u == null) return error("Dit Facebook-account is niet bekend");
                if (or(r.get("authtoken"), "").isBlank()) return error("Facebook-login zonder toegangstoken");
                s = userSession(u);
                break;
            }
            default:
                return error("Onbekend logintype: " + type);
        }
        String first = r.path.equals("v3/view/resetpassword") ? "v3/view/password-reset" : (String) app.get("first_page");
        return Reply.json(login(s, first, r));
    }

    private Session userSession(Map<String, Object> u) {
        Session s = new Session("user-" + u.get("username"), (String) u.get("name"), (String) u.get("username"));
        if (u.get("theme") != null) s.theme = (String) u.get("theme");
        return s;
    }

    private Map<String, Object> login(Session s, String firstPage, Request r) throws IOException {
        Map<String, Object> res = ok("session", Json.obj("token", newToken(s)), "theme", s.theme, "style", app.get("style"), "tabs", tabs(s, r));
        res.put("navigation", pageOf(app.get("navigation").toString(), s, r));
        res.put("page", pageOf(firstPage, s, r));
        return res;
    }

    private Object pageOf(String path, Session s, Request r) throws IOException {
        Map<String, Object> doc = document(path);
        if (doc == null) throw new IOException("missing page document " + path);
        return styled(doc.containsKey("page") ? map(render(doc, s, r)).get("page") : render(doc, s, r));
    }

    private Object tabs(Session s, Request r) {
        List<Object> tabs = new ArrayList<>(list(app.get("tabs")));
        if (s.extraTab) tabs.add(app.get("extra_tab"));
        return render(tabs, s, r);
    }

    // ---- page documents: placeholders and generated widget lists ----

    private Object render(Object node, Session s, Request r) {
        if (node instanceof String) return substitute((String) node, s, r);
        if (node instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            map(node).forEach((k, v) -> m.put(k, render(v, s, r)));
            return m;
        }
        if (node instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : list(node)) {
                if (o instanceof Map && map(o).containsKey("generate")) l.addAll(generate((String) map(o).get("generate"), s, r));
                else l.add(render(o, s, r));
            }
            return l;
        }
        return node;
    }

    private Object substitute(String text, Session s, Request r) {
        Matcher m = PLACEHOLDER.matcher(text);
        if (m.matches()) return value(m.group(1), or(m.group(2), ""), s, r);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf(value(m.group(1), or(m.group(2), ""), s, r))));
        m.appendTail(b);
        return b.toString();
    }

    private Object value(String name, String arg, Session s, Request r) {
        switch (name) {
            case "base": return base;
            case "name": return s.name;
            case "user": return s.username;
            case "time": return time();
            case "q": return or(r.get("q"), "");
            case "form": return s.form.getOrDefault(arg, "");
            case "likes": return (long) wallLikes.getOrDefault(arg, Set.of()).size();
            case "liked": return wallLikes.getOrDefault(arg, Set.of()).contains(s.key);
            case "coupon": return s.coupons.getOrDefault(arg, "INACTIVE");
            case "coupon_label": return s.couponLabels.getOrDefault(arg, "");
            case "avatar": return s.uploads.isEmpty() ? img("avatar") : uploadUrl(s.uploads.get(s.uploads.size() - 1));
            case "push_devices": return String.valueOf(s.pushIds.size());
            case "unread": return s.messagesSeen ? "" : String.valueOf(unread());
            case "day": return String.valueOf(LocalDate.now().plusDays(parseInt(arg)).getDayOfMonth());
            case "month": return LocalDate.now().plusDays(parseInt(arg)).getMonth().getDisplayName(java.time.format.TextStyle.SHORT, NL);
            case "date": return LocalDate.now().plusDays(parseInt(arg)).toString();
            default: return "{{" + name + "}}";
        }
    }

    private int unread() {
        try {
            int n = 0;
            for (Object g : list(document("v3/view/messages").get("groups")))
                for (Object w : list(map(g).get("widgets"))) if (Boolean.FALSE.equals(map(w).get("seen"))) n++;
            return n;
        } catch (IOException e) { return 0; }
    }

    private List<Object> generate(String what, Session s, Request r) {
        List<Object> out = new ArrayList<>();
        switch (what) {
            case "items":
                for (int i = 1; i <= 5; i++)
                    if (!s.deleted.contains(String.valueOf(i)))
                        out.add(Json.obj("widget-type", "group_row_widget", "title", catalog.get(i - 1), "sub_title", "Tik om te verwijderen", "category", "Item " + i,
                                "image", img("item" + i), "link", "intern-widget-delete:v3/items/delete/" + i));
                out.add(Json.obj("widget-type", "group_row_widget", "title", "Vergrendeld item", "sub_title", "De server weigert dit te verwijderen", "icon", "md-lock",
                        "link", "intern-widget-delete:v3/items/locked/9"));
                break;
            case "list":
                for (int i = 0; i < Math.min(PAGE_SIZE, catalog.size()); i++) out.add(row(i));
                break;
            case "search": {
                String q = or(r.get("q"), "").toLowerCase(Locale.ROOT).trim();
                for (int i = 0; i < catalog.size(); i++) {
                    String t = catalog.get(i).toString().toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String word : q.split("\\s+")) all &= t.contains(word);
                    if (all) out.add(row(i));
                }
                if (out.isEmpty()) out.add(Json.obj("widget-type", "alert_widget", "icon", "md-search", "text", "Niets gevonden voor \"" + q + "\""));
                break;
            }
            case "form":
                synchronized (s.form) {
                    s.form.forEach((k, v) -> out.add(Json.obj("widget-type", "information_row_widget", "key", k, "value", Json.obj("name", v, "icon", "md-check"))));
                }
                if (out.isEmpty()) out.add(Json.obj("widget-type", "text_field_widget", "text", "Nog niets opgeslagen."));
                break;
            case "contacts":
                for (Map<String, Object> c : new ArrayList<>(s.invited))
                    out.add(Json.obj("widget-type", "my_members_row_widget", "title", c.get("nickname"), "sub_title", String.join(", ", strings(c.get("phone"))), "image", img("contact")));
                out.add(Json.obj("widget-type", "text_field_widget", "text", s.invited.size() + " contact(en) uitgenodigd, " + s.synced.size() + " gesynchroniseerd."));
                for (Map<String, Object> c : s.synced)
                    out.add(Json.obj("widget-type", "information_row_widget", "key", String.join(", ", strings(c.get("phone"))), "value", Json.obj("name", String.join(", ", strings(c.get("email"))), "icon", "md-sync")));
                break;
            case "uploads":
                for (int id : new ArrayList<>(s.uploads)) out.add(Json.obj("widget-type", "image_widget", "image", uploadUrl(id)));
                if (out.isEmpty()) out.add(Json.obj("widget-type", "text_field_widget", "text", "Nog geen foto's geüpload."));
                break;
            case "matches":
                for (Object o : persons) {
                    Map<String, Object> p = map(o);
                    if (s.liked.contains(String.valueOf(p.get("player_id"))) && Boolean.TRUE.equals(p.get("likes_back")))
                        out.add(Json.obj("widget-type", "my_members_row_widget", "title", p.get("name"), "sub_title", p.get("year"), "image", img("person" + p.get("player_id"))));
                }
                if (out.isEmpty()) out.add(Json.obj("widget-type", "text_field_widget", "text", "Nog geen matches."));
                break;
            default:
                out.add(Json.obj("widget-type", "text_field_widget", "text", "Onbekende lijst " + what));
        }
        return out;
    }

    private static List<String> strings(Object o) {
        List<String> l = new ArrayList<>();
        if (o instanceof List) for (Object x : list(o)) l.add(String.valueOf(x));
        else if (o != null) l.add(String.valueOf(o));
        return l;
    }

    private Map<String, Object> row(int i) {
        String t = catalog.get(i).toString();
        return Json.obj("widget-type", "product_row_widget", "title", t, "sub_title", "Artikel " + (i + 1), "more_info", "Meer info",
                "image", img("item" + (i + 1)), "search_string", t, "link", "intern-link:v3/view/item/" + (i + 1));
    }

    private Map<String, Object> itemPage(int n) {
        String t = catalog.get(n - 1).toString();
        return Json.obj("title", t, "url", "v3/view/item/" + n, "groups", List.of(Json.obj("name", t, "widgets", List.of(
                Json.obj("widget-type", "product_header_widget", "image", base + "img/banner" + n + ".png",
                        "items", List.of(Json.obj("key", "Artikel", "value", String.valueOf(n)), Json.obj("key", "Naam", "value", t))),
                Json.obj("widget-type", "product_price_widget", "title", t, "price", String.format(NL, "€ %.2f", 0.75 * n), "description", "Prijs per stuk", "icon", "md-shopping-cart",
                        "link", "intern-submit:v3/form/order-" + n)))));
    }

    // ---- forms ----

    private static String describe(Map<String, String> f) {
        StringBuilder b = new StringBuilder();
        f.forEach((k, v) -> b.append(b.length() > 0 ? ", " : "").append(k).append('=').append(v));
        return b.toString();
    }

    private Map<String, Object> resultGroup(String title, Map<String, String> f) {
        List<Object> w = new ArrayList<>();
        w.add(Json.obj("widget-type", "alert_widget", "icon", "md-check", "text", f.size() + " veld(en) ontvangen om " + time()));
        f.forEach((k, v) -> w.add(Json.obj("widget-type", "information_row_widget", "key", k, "value", Json.obj("name", v))));
        return Json.obj("identifier", "form_result", "replace_identifier", "form_result", "name", title, "widgets", w);
    }

    private Reply submit(Request r, Session s, String name) throws IOException {
        Map<String, String> f = fields(r);
        String email = f.get("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Ongeldig e-mailadres: " + email);
        Map<String, Object> res = ok();
        switch (name) {
            case "resetpassword": {
                Map<String, Object> u = user("username", f.get("username"));
                if (u == null) return error("Onbekende gebruiker");
                String mail = String.valueOf(u.get("email"));
                f.put("email", mail.charAt(0) + "***" + mail.substring(mail.indexOf('@')));
                res.put("message", "Er is een e-mail met instructies verstuurd");
                break;
            }
            case "switch-user": {
                Map<String, Object> u = user("username", f.get("username"));
                if (u == null || !String.valueOf(u.get("password")).equals(f.get("password"))) return error("Onjuiste gebruikersnaam of wachtwoord");
                return Reply.json(login(userSession(u), (String) app.get("first_page"), r));
            }
            case "settings":
                s.extraTab = "true".equals(f.get("extra_tab")) || "1".equals(f.get("extra_tab"));
                res.put("tabs", tabs(s, r));
                break;
            default:
        }
        f.remove("password");
        s.form.putAll(f);
        Map<String, Object> group = resultGroup("Ontvangen", f);
        res.putIfAbsent("message", "Opgeslagen");
        // Open pages that show stored form values are refreshed; an inline submit changes groups in place.
        res.put("actions", List.of(Json.obj("pattern", "v3/view/profile", "link", "intern-action:refresh")));
        res.put("groups", List.of(group));
        if (name.startsWith("inline")) return Reply.json(res);
        res.put("page", styled(Json.obj("title", "Verstuurd", "url", "v3/form/" + name, "groups", List.of(group,
                Json.obj("name", "", "header_type", "none", "widgets", List.of(Json.obj("widget-type", "button_widget", "name", "Terug", "icon", "md-arrow-back", "link", "intern-action:back")))))));
        return Reply.json(res);
    }

    private Reply rebuildWidget(Request r, Session s, String type) {
        Map<String, String> f = fields(r);
        if (f.isEmpty()) return error("Geen widgetgegevens ontvangen");
        Map.Entry<String, String> e = f.entrySet().iterator().next();
        s.form.putAll(f);
        String v = e.getValue();
        Object typed = "true".equals(v) ? (Object) Boolean.TRUE : "false".equals(v) ? (Object) Boolean.FALSE : v;
        String state = typed instanceof Boolean ? ((Boolean) typed ? "aan" : "uit") : v;
        return Reply.json(ok("widget", Json.obj("widget-type", type, "submit_name", e.getKey(), "value", typed,
                "title", e.getKey() + ": " + state, "subtitle", "Bijgewerkt door de server om " + time(), "onchange", "intern-widget:v3/widget/" + type)));
    }

    private Reply deleteItem(Request r, Session s, String id) {
        if (!r.method.equals("DELETE")) return error("Verwijderen gaat met DELETE");
        if (r.path.contains("locked")) return error("Dit item is vergrendeld en kan niet verwijderd worden");
        int n = parseInt(id);
        if (n < 1 || n > 5 || !s.deleted.add(id)) return error("Item " + id + " bestaat niet (meer)");
        return Reply.json(ok("message", "Item " + id + " verwijderd"));
    }

    private Map<String, Object> loadGroup(String identifier, Map<String, String> f) {
        List<Object> w = new ArrayList<>();
        w.add(Json.obj("widget-type", "text_field_widget", "text", "Door de server vernieuwd om " + time() + "; " + f.size() + " formulierveld(en) ontvangen."));
        f.forEach((k, v) -> w.add(Json.obj("widget-type", "information_row_widget", "key", k, "value", Json.obj("name", v))));
        return Json.obj("replace_identifier", identifier, "identifier", identifier, "name", "Bijgewerkt " + time(), "widgets", w);
    }

    private Reply loadMore(int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= catalog.size()) return error("Geen pagina " + page);
        List<Object> rows = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE_SIZE, catalog.size()); i++) rows.add(row(i));
        Map<String, Object> res = ok("groups", List.of(Json.obj("identifier", "list_" + page, "name", "Pagina " + page, "widgets", rows)), "actions", List.of());
        if (from + PAGE_SIZE < catalog.size()) res.put("load_more_link", "intern-load-more:v3/list/more/" + (page + 1));
        return Reply.json(res);
    }

    // ---- uploads and contacts ----

    private String uploadUrl(int id) {
        Object[] f = uploads.get(id);
        return base + "uploads/" + id + (f == null ? "" : (String) f[2]);
    }

    private Reply upload(Request r, Session s, String kind) {
        if (r.file == null || r.file.length == 0) return error("Geen bestand ontvangen");
        int id = nextUpload.incrementAndGet();
        String name = or(r.fileName, "upload"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String type = r.fileType != null && r.fileType.startsWith("image/") ? r.fileType : ext.equals(".png") ? "image/png" : "image/jpeg";
        uploads.put(id, new Object[]{r.file, type, ext});
        s.uploads.add(id);
        return Reply.json(Json.obj("upload", kind.equals("id") ? String.valueOf(id) : uploadUrl(id), "image_id", id));
    }

    private Reply contacts(Request r, Session s, String kind) {
        List<Map<String, Object>> got = new ArrayList<>();
        for (Map.Entry<String, String> e : fields(r).entrySet()) {
            if (!e.getValue().trim().startsWith("[")) continue;
            for (Object c : list(Json.parse(e.getValue()))) got.add(map(c));
        }
        if (kind.equals("sync")) {
            s.synced = got;
            return Reply.json(ok("message", got.size() + " contact(en) gesynchroniseerd"));
        }
        s.invited.addAll(got);
        List<Object> w = new ArrayList<>();
        for (Map<String, Object> c : got)
            w.add(Json.obj("widget-type", "my_members_row_widget", "title", c.get("nickname"), "sub_title", String.join(", ", strings(c.get("phone"))), "image", img("contact")));
        w.add(Json.obj("widget-type", "alert_widget", "icon", "md-check", "text", got.size() + " uitnodiging(en) verstuurd"));
        return Reply.json(ok("page", styled(Json.obj("title", "Uitgenodigd", "url", "v3/contacts/invite", "groups", List.of(Json.obj("name", "Uitgenodigd", "widgets", w))))));
    }

    // ---- widgets that talk to the server ----

    private Map<String, Object> person(Map<String, Object> p) {
        Object id = p.get("player_id");
        return Json.obj("player_id", id, "name", p.get("name"), "year", p.get("year"), "image", img("person" + id),
                "like_link", "intern-link:v3/dating/like/" + id, "dislike_link", "intern-link:v3/dating/dislike/" + id);
    }

    private Reply datingBatch(Request r, Session s) {
        Set<String> excluded = new LinkedHashSet<>(List.of(or(r.get("excluded"), "").split(",")));
        List<Object> out = new ArrayList<>();
        for (Object o : persons) {
            String id = String.valueOf(map(o).get("player_id"));
            if (!excluded.contains(id) && !s.liked.contains(id) && !s.disliked.contains(id) && out.size() < 3) out.add(person(map(o)));
        }
        return Reply.json(ok("persons", out));
    }

    private Reply datingVote(Session s, String vote, String id) {
        Map<String, Object> p = null;
        for (Object o : persons) if (id.equals(String.valueOf(map(o).get("player_id")))) p = map(o);
        if (p == null) return error("Onbekende persoon " + id);
        if (vote.equals("like")) {
            s.liked.add(id); s.disliked.remove(id);
            if (Boolean.TRUE.equals(p.get("likes_back")))
                return Reply.json(ok("notification_title", "Match!", "notification_message", "Jij en " + p.get("name") + " vinden elkaar leuk.",
                        "notification_close_button", "Sluiten", "notification_action_button", "Bekijk matches", "notification_link", "intern-link:v3/view/matches"));
            return Reply.json(ok("message", "Like opgeslagen"));
        }
        if (!vote.equals("dislike")) return error("Onbekende keuze " + vote);
        s.disliked.add(id); s.liked.remove(id);
        return Reply.json(ok("message", "Dislike opgeslagen"));
    }

    private Reply coupon(Session s, String id) {
        String now = s.coupons.getOrDefault(id, "INACTIVE");
        String next = now.equals("INACTIVE") ? "ACTIVE" : now.equals("ACTIVE") ? "USED" : "COUPON_MAX_USED";
        if (next.equals("ACTIVE") && LocalDate.now().isAfter(COUPON_LAST_DAY.getOrDefault(id, LocalDate.MAX))) next = "COUPON_INVALID_DATE";
        else if (next.equals("ACTIVE") && couponStock.containsKey(id) && couponStock.get(id).getAndUpdate(n -> Math.max(n - 1, 0)) == 0) next = "NO_COUPON_AVAILABLE";
        if (next.equals("ACTIVE")) s.couponLabels.put(id, String.format("C%s-%04d", id, random.nextInt(10000)));
        if (next.equals("ACTIVE") || next.equals("USED")) s.coupons.put(id, next);
        return Reply.json(ok("response", next, "label", s.couponLabels.getOrDefault(id, "")));
    }

    private List<Object> week(int offset) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(offset);
        int weekNo = monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        List<Object> out = new ArrayList<>();
        String[] lessons = {"Trekkerrijden", "Bodemkunde", "Melkveehouderij"};
        for (int d = 0; d < 5; d += 2) {
            LocalDate day = monday.plusDays(d);
            int free = Math.floorMod(weekNo * 7 + d, 9);
            out.add(Json.obj("title", lessons[d / 2] + " " + day.format(DateTimeFormatter.ofPattern("EEEE d MMMM", NL)),
                    "subtitle", (18 + d / 2) + ":00 - " + (19 + d / 2) + ":30", "line1", "Week " + weekNo, "image", img("lesson" + d),
                    "state", !day.isBefore(LocalDate.now()),
                    "badges", List.of(Json.obj("title", free == 0 ? "Vol" : free + " plekken", "background_color", free == 0 ? "#C62828" : "#2E7D32", "text_color", "#FFFFFF")),
                    "icons", List.of(Json.obj("icon", "md-event", "color", "#FFFFFF", "background_color", "#1E88E5"))));
        }
        return out;
    }

    private Reply wallLike(Session s, String id) {
        Set<String> likes = wallLikes.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
        boolean active = likes.add(s.key) || !likes.remove(s.key);
        return Reply.json(ok("likes_number", likes.size(), "likes_active", active));
    }
}
