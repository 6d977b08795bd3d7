// Stand-in for the app's REST server (app/network/ApiService.kt), used by the Robolectric tests and
// the start command; never part of the app. Start it with StubServer.start(), add accounts with
// addAccount(...), point the app's saved server URL (com.obveren.attendance.SHARED_PREF_URL) at
// url(), and stop() it at the end.
// This file is the HTTP side: routing, bearer tokens, JSON and raw replies. Store holds the rules.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** A reply that is not JSON, or JSON with another status. */
    private record Raw(int status, String contentType, byte[] body) {
    }

    private interface Handler {
        Object handle(Req r);
    }

    /** pattern: path segments, "{}" for a path value; open routes need no bearer token. */
    private record Route(String method, String[] pattern, boolean open, Handler handler) {
    }

    private static final String CSV = "text/csv; charset=utf-8";
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        routes();
    }

    /** A started server on 127.0.0.1 at a free port. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/", the base URL Retrofit needs (with the trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The CCTV snapshot: a PNG carrying the plate set by setSnapshotPlate. */
    public String snapshotUrl() {
        return url() + "cctv/snapshot.png";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** individual: signs in at v2/api/individual/login (type "individual"), else at v2/api/login ("kiosk"). */
    public void addAccount(String email, String password, boolean individual) {
        synchronized (store) {
            store.addAccount(email, password, individual);
        }
    }

    /** The CollectionConfigData JSON that GET v2/api/configurations returns to this account. */
    public void setConfig(String email, String collectionConfigJson) {
        synchronized (store) {
            store.account(email).config = JsonParser.parseString(collectionConfigJson);
        }
    }

    /** Members the account may have across its collections; creating one more answers 481. */
    public void setMemberLimit(String email, int limit) {
        synchronized (store) {
            store.account(email).memberLimit = limit;
        }
    }

    /** The plate the next snapshot carries; null: a snapshot without a plate (search answers 480). */
    public void setSnapshotPlate(String plate) {
        synchronized (store) {
            store.snapshotPlate = plate;
        }
    }

    /** Runs the action with every reply held back: requests are answered under the store's lock. */
    public void holdReplies(Runnable action) {
        synchronized (store) {
            action.run();
        }
    }

    private void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, path.split("/"), open, handler));
    }

    private void routes() {
        Store s = store;
        route("POST", "v2/api/login", true, r -> s.login(r.json(), false));
        route("POST", "v2/api/individual/login", true, r -> s.login(r.json(), true));
        route("GET", "v2/api/forgot-password", true, r -> s.forgotPassword(r.param("email")));
        route("GET", "cctv/snapshot.png", true, r -> new Raw(200, "image/png", Png.snapshot(s.snapshotPlate)));
        route("GET", "photos/{}", true, r -> {
            byte[] photo = s.photos.get(r.pathValue(0).replaceFirst("\\.jpg$", ""));
            if (photo == null) throw new Store.Fail(404, "Photo not found");
            return new Raw(200, photo.length > 0 && photo[0] == (byte) 0x89 ? "image/png" : "image/jpeg", photo);
        });
        route("GET", "v2/api/configurations", false, r -> Store.result("Configurations", r.account.config));

        route("GET", "v2/api/collections", false, r -> Store.result("Collections", s.collections(r.account, r.param("date"))));
        route("POST", "v2/api/collections", false, r -> s.createCollection(r.account, r.json()));
        route("GET", "v2/api/collections/export/xlsx", false, r -> new Raw(200, XLSX,
                Xlsx.write("Attendance", s.memberRows(r.account, r.param("collectionId"), null))));
        route("GET", "v2/api/collections/export/csv", false, r -> new Raw(200, CSV,
                Csv.write(s.memberRows(r.account, r.param("collectionId"), r.param("memberId"))).getBytes(StandardCharsets.UTF_8)));
        route("POST", "v2/api/collections/import/csv", false, 
                r -> s.importCsv(r.account, r.form().filenames.get("file"), r.form().file("file")));
        route("PATCH", "v2/api/collections/{}", false, r -> s.renameCollection(r.account, r.pathValue(0), r.json()));
        route("DELETE", "v2/api/collections/{}", false, r -> {
            s.deleteCollection(r.account, r.pathValue(0));
            return Store.result("Collection deleted", null);
        });
        route("GET", "v2/api/individual/collections", false,
                r -> Store.result("Collections", s.individualCollections(r.account, r.param("date"))));
        route("PATCH", "v2/api/individual/collections/{}/members/{}", false, r -> photoPatch(r,
                s.linkedMember(r.account, r.pathValue(0), r.pathValue(1))));

        route("GET", "v2/api/sessions/{}", false, r -> s.session(r.account, r.pathValue(0)));
        route("POST", "v2/api/sessions/{}", false,
                r -> s.createSession(r.account, r.pathValue(0), r.param("expiresIn"), r.param("allowEnroll")));
        route("DELETE", "v2/api/sessions/{}", false, r -> {
            s.deleteSession(r.account, r.pathValue(0));
            return Store.result("Session ended", null);
        });

        route("GET", "v2/api/members/search", false, r -> Store.result("Members",
                s.searchByPhone(r.account, r.param("phone"), r.param("date"), r.param("collectionId"))));
        route("GET", "v2/api/members/autocomplete", false, r -> Store.result("Members",
                s.autocomplete(r.account, r.param("name"), r.param("collectionId"), r.param("limit"))));
        route("GET", "v2/api/collections/{}/members", false, r -> Store.result("Members", s.members(r.account,
                r.pathValue(0), r.param("date"), r.param("visitor") == null ? null : Boolean.parseBoolean(r.param("visitor")))));
        route("POST", "v2/api/collections/{}/members", false, r -> {
            boolean multipart = r.multipart();
            Map<String, String> fields = multipart ? r.form().fields : r.fields();
            Store.Member m = s.createMember(r.account, r.pathValue(0), fields, multipart ? r.form().file("image", "file") : null);
            return Store.result("Member created", s.memberJson(m, Store.day(fields.get("date"))));
        });
        route("GET", "v2/api/collections/{}/members/{}", false, r -> Store.result("Member",
                s.profileJson(s.member(r.account, r.pathValue(0), r.pathValue(1)), r.param("date"))));
        route("PATCH", "v2/api/collections/{}/members/{}", false, r -> {
            Store.Member m = s.member(r.account, r.pathValue(0), r.pathValue(1));
            if (r.multipart()) return photoPatch(r, m);
            return Store.result("Member updated", s.memberJson(s.patchMember(m, r.fields(), null), Store.day(null)));
        });
        route("DELETE", "v2/api/collections/{}/members/{}", false, r -> {
            s.deleteMember(r.account, r.pathValue(0), r.pathValue(1));
            return Store.result("Member deleted", null);
        });

        route("GET", "v2/api/viewers", false, r -> Store.result("Viewers", s.viewers(r.account)));
        route("POST", "v2/api/viewers", false, r -> {
            s.addViewer(r.account, r.json());
            return Store.result("Viewer created", null);
        });
        route("DELETE", "v2/api/viewers", false, r -> {
            s.deleteViewers(r.account);
            return Store.result("Viewers deleted", null);
        });

        route("POST", "v2/api/attendances/{}", false, r -> {
            s.markAll(r.account, r.pathValue(0), r.json());
            return Store.result("Attendance marked", null);
        });
        route("POST", "v2/api/attendances/{}/{}", false,
                r -> Store.result("Attendance marked", s.mark(r.account, r.pathValue(0), r.pathValue(1), r.json())));

        route("GET", "v2/api/vehicles/export/csv", false, r -> new Raw(200, CSV,
                Csv.write(s.vehicleRows(r.account, r.param("collectionId"))).getBytes(StandardCharsets.UTF_8)));
        route("GET", "v2/api/vehicles/{}/members", false,
                r -> Store.result("Vehicles", s.vehicles(r.account, r.pathValue(0), r.param("date"))));
        route("POST", "v2/api/vehicles/{}/members", false, r -> s.saveVehicle(
                new Store.Vehicle(s.col(r.account, r.pathValue(0))), r.form().fields, r.form().file("image", "file")));
        route("GET", "v2/api/vehicles/{}/members/{}", false, r -> Store.result("Vehicle",
                s.vehicleJson(s.vehicle(r.account, r.pathValue(0), r.pathValue(1)), r.param("date"))));
        route("PATCH", "v2/api/vehicles/{}/members/{}", false, r -> {
            Store.Vehicle v = s.vehicle(r.account, r.pathValue(0), r.pathValue(1));
            return r.multipart() ? s.saveVehicle(v, r.form().fields, r.form().file("image", "file"))
                    : s.saveVehicle(v, r.fields(), null);
        });
        route("DELETE", "v2/api/vehicles/{}/members/{}", false, r -> {
            Store.Vehicle v = s.vehicle(r.account, r.pathValue(0), r.pathValue(1));
            v.col.vehicles.remove(v.id);
            return Store.result("Vehicle deleted", null);
        });
        route("POST", "v2/api/vehicles/{}/attendances/{}", false, r -> Store.result("Attendance marked",
                s.vehicleAttendance(r.account, r.pathValue(0), r.pathValue(1), r.json())));
        route("POST", "v2/api/vehicles/{}/search", false, r -> s.searchVehicle(r.account, r.pathValue(0), r.json()));
    }

    /** Multipart member PATCH: part "image" (or "file") sets the photo, field removePhoto=true drops it. */
    private Object photoPatch(Req r, Store.Member m) {
        Multipart form = r.form();
        store.patchMember(m, form.fields, form.file("image", "file"));
        return Store.result("Photo updated", Store.obj("photoUrl", m.photoUrl));
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            Object out;
            try {
                out = dispatch(ex);
            } catch (Store.Fail f) {
                out = error(f.status, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = error(500, "Server error: " + e);
            }
            Raw raw = out instanceof Raw x ? x
                    : new Raw(200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.contentType());
            ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body());
            }
        }
    }

    private Raw error(int status, String message) {
        String json = gson.toJson(Store.obj("message", message, "statusCode", status, "data", null));
        return new Raw(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        // LoginFragment's base URL ends in "//v1/api/": a path that begins "//" parses as an authority.
        String raw = Objects.toString(ex.getRequestURI().getRawAuthority(), "") + ex.getRequestURI().getRawPath();
        String[] path = Arrays.stream(raw.split("/")).filter(p -> !p.isEmpty())
                .map(p -> URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8)).toArray(String[]::new);
        // ... and puts v1/api before the app's v2/api paths.
        if (path.length > 2 && path[0].equals("v1") && path[1].equals("api")) path = Arrays.copyOfRange(path, 2, path.length);
        for (Route route : routes) {
            List<String> params = match(route.pattern(), path);
            if (params == null || !route.method().equals(ex.getRequestMethod())) continue;
            Req r = new Req(ex, params, ex.getRequestBody().readAllBytes());
            synchronized (store) {
                if (!route.open()) r.account = store.auth(ex.getRequestHeaders().getFirst("Authorization"));
                return route.handler().handle(r);
            }
        }
        throw new Store.Fail(404, "No such endpoint: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    }

    private static List<String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) return null;
        List<String> params = new ArrayList<>();
        for (int i = 0; i < path.length; i++) {
            if (pattern[i].equals("{}")) params.add(path[i]);
            else if (!pattern[i].equals(path[i])) return null;
        }
        return params;
    }

    /** One request: path values, query, body and the signed-in account. */
    private static final class Req {
        final List<String> params;
        final Map<String, String> query = new HashMap<>();
        final String contentType;
        final byte[] body;
        Store.Account account;
        private Multipart form;

        Req(HttpExchange ex, List<String> params, byte[] body) {
            this.params = params;
            this.body = body;
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = ct == null ? "" : ct;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String pathValue(int i) {
            return params.get(i);
        }

        String param(String name) {
            return query.get(name);
        }

        boolean multipart() {
            return contentType.startsWith("multipart/");
        }

        Multipart form() {
            if (!multipart()) throw new Store.Fail(400, "Expected multipart/form-data");
            if (form == null) form = Multipart.parse(contentType, body);
            return form;
        }

        JsonObject json() {
            if (body.length == 0) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonNull()) return new JsonObject();
                if (!e.isJsonObject()) throw new Store.Fail(400, "Expected a JSON object");
                return e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new Store.Fail(400, "Bad JSON: " + e.getMessage());
            }
        }

        /** The JSON body's non-null scalar fields as strings. */
        Map<String, String> fields() {
            Map<String, String> f = new HashMap<>();
            json().entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                    .forEach(e -> f.put(e.getKey(), e.getValue().getAsString()));
            return f;
        }
    }
}
