// Stand-in for the app's REST server (app/network/ApiService.kt), used by the Robolectric tests and
// the start command; never part of the app. Start it with StubServer.start().
// This file holds the data, all in memory, and the rules of every endpoint. Replies are maps and
// lists that Gson writes with the app's serialized field names.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

final class Store {
    /** An API error: the HTTP status and the message of the JSON error body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Account {
        final String id = newId(), email, password;
        final boolean individual;
        /** CollectionConfigData with its Kotlin defaults; the other fields are absent, i.e. null. */
        JsonElement config = JsonParser.parseString(
                "{\"showAd\":false,\"autoUpdate\":false,\"allowClockInWithoutHost\":false,\"disableHostSelection\":false}");
        int memberLimit = -1; // negative: no limit
        final Map<String, String> viewers = new LinkedHashMap<>(); // viewerId -> password

        Account(String email, String password, boolean individual) {
            this.email = email;
            this.password = password;
            this.individual = individual;
        }
    }

    static final class Col {
        final String id = newId();
        final Account owner;
        String name;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
        String sessionCode; // the attendance session, live while the clock is before sessionEnd
        boolean allowEnroll;
        long sessionEnd;

        Col(Account owner, String name) {
            this.owner = owner;
            this.name = name;
        }
    }

    static final class Member {
        final String id = newId();
        final Col col;
        final boolean visitor;
        String name, localId, email, mobile, photoUrl;
        final Map<String, Visit> days = new TreeMap<>(); // "yyyy-MM-dd" -> attendance; absent days have none
        final Map<String, String> dayPhotos = new HashMap<>(); // "yyyy-MM-dd" -> attendanceUrl

        Member(Col col, boolean visitor) {
            this.col = col;
            this.visitor = visitor;
        }
    }

    /** One day's attendance of a member or a vehicle (memberId: the vehicle's driver at clock-in). */
    static final class Visit {
        String memberId, clockIn, clockOut, meetingWith, meetingWithMember, purposeOfVisit;
        JsonElement geoIn, geoOut;
    }

    private static Visit visit(String clockIn) {
        Visit v = new Visit();
        v.clockIn = clockIn;
        return v;
    }

    static final class Vehicle {
        final String id = newId();
        final Col col;
        String plate, brand, photoUrl, associateId;
        final Map<String, Visit> days = new TreeMap<>();

        Vehicle(Col col) {
            this.col = col;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>(); // by lower-case email
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Col> cols = new LinkedHashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    String snapshotPlate;

    static String newId() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The ApiResult envelope. */
    static Map<String, Object> result(String message, Object data) {
        return obj("message", message, "statusCode", 200, "data", data);
    }

    /** The app sends "yyyy-MM-dd" or an ISO timestamp; the day is its first 10 characters. */
    static String day(String s) {
        return s == null || s.isBlank() ? LocalDate.now().toString() : s.substring(0, Math.min(10, s.length()));
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    // ---------------- accounts ----------------

    void addAccount(String email, String password, boolean individual) {
        accounts.put(email.toLowerCase(Locale.ROOT), new Account(email, password, individual));
    }

    Account account(String email) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        return a;
    }

    /**
     * Kiosk accounts sign in at v2/api/login, individual ones at v2/api/individual/login. A viewer
     * signs in with its id and password to its owner's account, in the read-only mode "r".
     */
    Map<String, Object> login(JsonObject body, boolean individualEndpoint) {
        String userId = str(body, "userId", "");
        Account a = accounts.get(userId.toLowerCase(Locale.ROOT));
        Map.Entry<Account, String> viewer = a == null ? viewer(userId) : null;
        if (viewer != null) a = viewer.getKey();
        String password = viewer != null ? viewer.getValue() : a == null ? null : a.password;
        if (a == null || !password.equals(str(body, "password", null)) || a.individual != individualEndpoint)
            throw new Fail(401, "Invalid user id or password");
        String token = newId() + newId();
        tokens.put(token, a);
        return obj("id", a.id, "token", token, "type", a.individual ? "individual" : "kiosk", "mode", viewer == null ? "rw" : "r");
    }

    /** The account holding the viewer id (ignoring case, as the app lowercases it) and its password; null: none. */
    private Map.Entry<Account, String> viewer(String viewerId) {
        for (Account a : accounts.values())
            for (Map.Entry<String, String> v : a.viewers.entrySet())
                if (v.getKey().equalsIgnoreCase(viewerId)) return Map.entry(a, v.getValue());
        return null;
    }

    Account auth(String header) {
        Account a = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7).trim()) : null;
        if (a == null) throw new Fail(401, "Unauthorized");
        return a;
    }

    Map<String, Object> forgotPassword(String email) {
        if (email == null || !(email.equalsIgnoreCase("admin") || accounts.containsKey(email.toLowerCase(Locale.ROOT))))
            throw new Fail(404, "No account with this email");
        return result("Passcode sent", null);
    }

    // ---------------- collections ----------------

    /**
     * A kiosk account sees the collections it owns. An individual account is linked to every
     * member whose email equals the account's email (ignoring case), in any account's collection,
     * and sees the collections holding such a member.
     */
    private boolean visible(Account a, Col c) {
        return a.individual ? ownMember(a, c) != null : c.owner == a;
    }

    private Member ownMember(Account a, Col c) {
        return c.members.values().stream().filter(m -> a.email.equalsIgnoreCase(m.email)).findFirst().orElse(null);
    }

    private List<Col> cols(Account a) {
        return cols.values().stream().filter(c -> visible(a, c)).toList();
    }

    Col col(Account a, String id) {
        Col c = id == null ? null : cols.get(id);
        if (c == null || !visible(a, c)) throw new Fail(404, "Collection not found");
        return c;
    }

    /** The days up to the given one on which anyone in the collection was present. */
    private static TreeSet<String> classDays(Col c, String day) {
        TreeSet<String> days = new TreeSet<>();
        for (Member m : c.members.values()) days.addAll(m.days.keySet());
        return new TreeSet<>(days.headSet(day, true));
    }

    private static double percentPresent(Col c, String day) {
        long present = c.members.values().stream().filter(m -> m.days.containsKey(day)).count();
        return c.members.isEmpty() ? 0 : 100.0 * present / c.members.size();
    }

    private Map<String, Object> collectionJson(Col c, String day) {
        TreeSet<String> days = classDays(c, day);
        float avg = (float) days.stream().mapToDouble(d -> percentPresent(c, d)).average().orElse(0);
        return obj("name", c.name, "_id", c.id, "totalClasses", (long) days.size(), "avgAttendance", avg,
                "todayAttendancePercentage", percentPresent(c, day));
    }

    List<Map<String, Object>> collections(Account a, String date) {
        return cols(a).stream().map(c -> collectionJson(c, day(date))).toList();
    }

    private void checkCollectionName(Account a, String name, Col self) {
        if (blank(name)) throw new Fail(400, "Name is required");
        for (Col c : cols.values())
            if (c.owner == a && c != self && c.name.equalsIgnoreCase(name.trim()))
                throw new Fail(403, "Collection name already exists");
    }

    /** copyFrom names a collection whose members (details and photo, not attendance) are copied. */
    Map<String, Object> createCollection(Account a, JsonObject body) {
        String name = str(body, "name", null);
        checkCollectionName(a, name, null);
        String copyFrom = str(body, "copyFrom", null);
        Col source = copyFrom == null ? null : col(a, copyFrom);
        if (source != null && a.memberLimit >= 0 && memberCount(a) + source.members.size() > a.memberLimit)
            throw new Fail(481, "Maximum member limit reached");
        Col c = new Col(a, name.trim());
        cols.put(c.id, c);
        if (source != null) {
            for (Member s : source.members.values()) {
                Member m = addMember(c, s.visitor);
                m.name = s.name;
                m.localId = s.localId;
                m.email = s.email;
                m.mobile = s.mobile;
                m.photoUrl = s.photoUrl;
            }
        }
        return result("Collection created", collectionJson(c, day(null)));
    }

    Map<String, Object> renameCollection(Account a, String id, JsonObject body) {
        Col c = col(a, id);
        String name = str(body, "name", null);
        checkCollectionName(a, name, c);
        c.name = name.trim();
        return result("Collection updated", collectionJson(c, day(null)));
    }

    void deleteCollection(Account a, String id) {
        Col c = col(a, id);
        cols.remove(c.id);
        members.values().removeAll(c.members.values());
    }

    List<Map<String, Object>> individualCollections(Account a, String date) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Col c : cols.values()) {
            Member m = ownMember(a, c);
            if (m != null) out.add(obj("_id", c.id, "name", c.name, "member", memberJson(m, day(date))));
        }
        return out;
    }

    // ---------------- members ----------------

    Member member(Account a, String colId, String memberId) {
        Member m = col(a, colId).members.get(memberId);
        if (m == null) throw new Fail(404, "Member not found");
        return m;
    }

    /** The member of an individual account's own PATCH: only its linked member. */
    Member linkedMember(Account a, String colId, String memberId) {
        Member m = member(a, colId, memberId);
        if (!a.email.equalsIgnoreCase(m.email)) throw new Fail(403, "Not your member record");
        return m;
    }

    private long memberCount(Account owner) {
        return members.values().stream().filter(m -> m.col.owner == owner).count();
    }

    private Member addMember(Col c, boolean visitor) {
        Member m = new Member(c, visitor);
        c.members.put(m.id, m);
        members.put(m.id, m);
        return m;
    }

    private Map<String, Object> attendanceJson(Member m, String day) {
        Visit v = m.days.getOrDefault(day, new Visit());
        return obj("memberId", m.id, "clockIn", v.clockIn, "clockOut", v.clockOut, "host", host(v),
                "purposeOfVisit", v.purposeOfVisit, "geoIn", v.geoIn, "geoOut", v.geoOut,
                "attendanceCount", m.days.keySet().stream().filter(d -> d.compareTo(day) <= 0).count(),
                "classCount", classDays(m.col, day).size());
    }

    /** The host: the member named by meetingWithMember, else the free-text meetingWith. */
    private Map<String, Object> host(Visit v) {
        Member h = v.meetingWithMember == null ? null : members.get(v.meetingWithMember);
        if (h != null) return obj("name", h.name, "mobileNumber", h.mobile);
        return v.meetingWith == null ? null : obj("name", v.meetingWith, "mobileNumber", null);
    }

    Map<String, Object> memberJson(Member m, String day) {
        return obj("_id", m.id, "collectionId", m.col.id, "name", m.name, "email", m.email, "localId", m.localId,
                "mobileNumber", m.mobile, "photoUrl", m.photoUrl, "attendanceUrl", m.dayPhotos.get(day),
                "attendance", attendanceJson(m, day));
    }

    Map<String, Object> profileJson(Member m, String date) {
        Map<String, Object> p = memberJson(m, day(date));
        Map<?, ?> att = (Map<?, ?>) p.get("attendance");
        p.put("collectionName", m.col.name);
        p.put("attendance", obj("memberId", m.id, "clockIn", att.get("clockIn"),
                "attendanceCount", att.get("attendanceCount"), "classCount", att.get("classCount")));
        return p;
    }

    /** visitor=true keeps visitors only, false non-visitors only, null everyone. */
    List<Map<String, Object>> members(Account a, String colId, String date, Boolean visitor) {
        return col(a, colId).members.values().stream().filter(m -> visitor == null || m.visitor == visitor)
                .map(m -> memberJson(m, day(date))).toList();
    }

    /**
     * Creates a member from the fields name, localId, email, mobileNumber and an optional photo.
     * A visitor is a member created in a collection named "visitors" or with a "date" field (the
     * visitor enroll form sends it); that day's attendanceUrl is then the uploaded photo.
     */
    Member createMember(Account a, String colId, Map<String, String> f, byte[] photo) {
        Col c = col(a, colId);
        String name = f.get("name");
        checkMemberName(c, name, null);
        if (c.owner.memberLimit >= 0 && memberCount(c.owner) >= c.owner.memberLimit)
            throw new Fail(481, "Maximum member limit reached");
        Member m = addMember(c, c.name.equalsIgnoreCase("visitors") || f.containsKey("date"));
        m.name = name.trim();
        m.localId = f.get("localId");
        m.email = f.get("email");
        m.mobile = f.get("mobileNumber");
        if (photo != null) {
            m.photoUrl = savePhoto(photo);
            if (f.containsKey("date")) m.dayPhotos.put(day(f.get("date")), m.photoUrl);
        }
        return m;
    }

    private static void checkMemberName(Col c, String name, Member self) {
        if (blank(name)) throw new Fail(400, "Name is required");
        for (Member m : c.members.values())
            if (m != self && m.name.equalsIgnoreCase(name.trim())) throw new Fail(403, "Member name already exists");
    }

    /** Sets the given fields (name, localId, email, mobileNumber); removePhoto=true drops the photo. */
    Member patchMember(Member m, Map<String, String> f, byte[] photo) {
        if (f.containsKey("name")) {
            checkMemberName(m.col, f.get("name"), m);
            m.name = f.get("name").trim();
        }
        if (f.containsKey("localId")) m.localId = f.get("localId");
        if (f.containsKey("email")) m.email = f.get("email");
        if (f.containsKey("mobileNumber")) m.mobile = f.get("mobileNumber");
        if ("true".equals(f.get("removePhoto"))) m.photoUrl = null;
        if (photo != null) m.photoUrl = savePhoto(photo);
        return m;
    }

    void deleteMember(Account a, String colId, String memberId) {
        Member m = member(a, colId, memberId);
        m.col.members.remove(m.id);
        members.remove(m.id);
    }

    private List<Member> findMembers(Account a, String colId, Predicate<Member> test) {
        List<Col> scope = colId == null ? cols(a) : List.of(col(a, colId));
        return scope.stream().flatMap(c -> c.members.values().stream()).filter(test).toList();
    }

    /** Members whose mobile number contains the given digits. */
    List<Map<String, Object>> searchByPhone(Account a, String phone, String date, String colId) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.isEmpty()) throw new Fail(400, "Phone is required");
        return findMembers(a, colId, m -> m.mobile != null && m.mobile.replaceAll("\\D", "").contains(digits))
                .stream().map(m -> memberJson(m, day(date))).toList();
    }

    /** Members whose name contains the given text (ignoring case), at most limit of them. */
    List<Map<String, Object>> autocomplete(Account a, String name, String colId, String limit) {
        String part = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        int max = limit != null && limit.matches("\\d+") ? Integer.parseInt(limit) : Integer.MAX_VALUE;
        return findMembers(a, colId, m -> m.name.toLowerCase(Locale.ROOT).contains(part)).stream().limit(max)
                .map(m -> obj("_id", m.id, "collectionName", m.col.name, "name", m.name, "mobileNumber", m.mobile,
                        "photoUrl", m.photoUrl))
                .toList();
    }

    private String savePhoto(byte[] bytes) {
        String id = newId();
        photos.put(id, bytes);
        return "/photos/" + id + ".jpg";
    }

    // ---------------- attendance ----------------

    /** A clock marks every member present that day (kept if already present); no clock marks all absent. */
    void markAll(Account a, String colId, JsonObject body) {
        String day = day(str(body, "date", null)), clock = str(body, "clock", null);
        for (Member m : col(a, colId).members.values()) {
            if (clock == null) m.days.remove(day);
            else if (!m.days.containsKey(day)) m.days.put(day, visit(clock));
        }
    }

    /** The first post of a day clocks in, later ones clock out; no clock clears the day. */
    List<Map<String, Object>> mark(Account a, String colId, String memberId, JsonObject body) {
        Member m = member(a, colId, memberId);
        String day = day(str(body, "date", null)), clock = str(body, "clock", null);
        Visit v = m.days.get(day);
        if (clock == null) m.days.remove(day);
        else if (v == null) {
            v = visit(clock);
            v.geoIn = body.get("geoIn");
            m.days.put(day, v);
        } else {
            v.clockOut = clock;
            v.geoOut = body.has("geoOut") ? body.get("geoOut") : body.get("geoIn");
        }
        if (clock != null) {
            v.meetingWith = str(body, "meetingWith", v.meetingWith);
            v.meetingWithMember = str(body, "meetingWithMember", v.meetingWithMember);
            v.purposeOfVisit = str(body, "purposeOfVisit", v.purposeOfVisit);
        }
        return List.of(obj("name", m.name, "memberId", m.id, "clockIn", clock == null ? null : v.clockIn));
    }

    // ---------------- sessions ----------------

    private static boolean isLive(Col c) {
        return c.sessionCode != null && System.currentTimeMillis() < c.sessionEnd;
    }

    private static Col live(Col c) {
        if (!isLive(c)) throw new Fail(481, "No session or session expired");
        return c;
    }

    private static Map<String, Object> sessionJson(Col c) {
        long secs = Math.max(0, (c.sessionEnd - System.currentTimeMillis() + 999) / 1000);
        return obj("collectionId", c.id, "code", c.sessionCode, "allowEnroll", c.allowEnroll, "expiresInSecs", secs);
    }

    Map<String, Object> session(Account a, String colId) {
        return result("Session", sessionJson(live(col(a, colId))));
    }

    /** expiresIn is in minutes; 482 while a session of the collection is still live. */
    Map<String, Object> createSession(Account a, String colId, String expiresIn, String allowEnroll) {
        Col c = col(a, colId);
        if (isLive(c)) throw new Fail(482, "Session already exists");
        if (expiresIn == null || !expiresIn.trim().matches("\\d{1,6}")) throw new Fail(400, "Invalid expiresIn");
        c.sessionCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.allowEnroll = Boolean.parseBoolean(allowEnroll);
        c.sessionEnd = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 60_000;
        return result("Session created", sessionJson(c));
    }

    void deleteSession(Account a, String colId) {
        live(col(a, colId)).sessionCode = null;
    }

    // ---------------- viewers ----------------

    List<Map<String, Object>> viewers(Account a) {
        return a.viewers.entrySet().stream().map(e -> obj("viewerId", e.getKey(), "password", e.getValue())).toList();
    }

    /** Adds a viewer; the account's own viewer id again sets its password. 403: another account holds the id. */
    void addViewer(Account a, JsonObject body) {
        String id = str(body, "viewerId", null), password = str(body, "password", null);
        if (blank(id) || blank(password)) throw new Fail(400, "viewerId and password are required");
        Map.Entry<Account, String> held = viewer(id);
        if (held != null && held.getKey() != a || accounts.containsKey(id.toLowerCase(Locale.ROOT)))
            throw new Fail(403, "Viewer already exists");
        a.viewers.keySet().removeIf(id::equalsIgnoreCase);
        a.viewers.put(id, password);
    }

    void deleteViewers(Account a) {
        if (a.viewers.isEmpty()) throw new Fail(430, "No viewers to delete");
        a.viewers.clear();
    }

    // ---------------- vehicles ----------------

    Vehicle vehicle(Account a, String colId, String vehicleId) {
        Vehicle v = col(a, colId).vehicles.get(vehicleId);
        if (v == null) throw new Fail(404, "Vehicle not found");
        return v;
    }

    Map<String, Object> vehicleJson(Vehicle v, String date) {
        Visit t = v.days.get(day(date));
        Member driver = v.associateId == null ? null : members.get(v.associateId);
        return obj("_id", v.id, "collectionId", v.col.id, "plateNumber", v.plate, "brand", v.brand,
                "photoUrl", v.photoUrl,
                "attendance", t == null ? null : vehicleAttendanceJson(t),
                "associates", driver == null ? List.of() : List.of(obj("memberId", driver.id,
                        "photoUrl", driver.photoUrl, "mobileNumber", driver.mobile, "name", driver.name)));
    }

    private static Map<String, Object> vehicleAttendanceJson(Visit t) {
        return obj("memberId", t.memberId, "clockIn", t.clockIn, "clockOut", t.clockOut, "geoIn", t.geoIn,
                "geoOut", t.geoOut);
    }

    List<Map<String, Object>> vehicles(Account a, String colId, String date) {
        return col(a, colId).vehicles.values().stream().map(v -> vehicleJson(v, date)).toList();
    }

    /**
     * Sets plateNumber, brand and the driver ("associate", a member id; left out: no driver), as
     * the enroll and edit forms send them, and the photo when one is given; 470 when another
     * vehicle of the collection has the plate (plateKey).
     */
    Map<String, Object> saveVehicle(Vehicle v, Map<String, String> f, byte[] photo) {
        String plate = f.getOrDefault("plateNumber", v.plate), driver = f.get("associate");
        if (blank(plate)) throw new Fail(400, "plateNumber is required");
        if (v.col.vehicles.values().stream().anyMatch(x -> x != v && plateKey(x.plate).equals(plateKey(plate))))
            throw new Fail(470, "Vehicle already exist");
        if (driver != null && !members.containsKey(driver)) throw new Fail(404, "Associate not found");
        v.plate = plate.trim();
        v.brand = f.getOrDefault("brand", v.brand);
        v.associateId = driver;
        if (photo != null) v.photoUrl = savePhoto(photo);
        v.col.vehicles.put(v.id, v);
        return result("Vehicle saved", obj("_id", v.id));
    }

    /** The first post of a day clocks the vehicle in (with its current driver), later ones out. */
    List<Map<String, Object>> vehicleAttendance(Account a, String colId, String vehicleId, JsonObject body) {
        Vehicle v = vehicle(a, colId, vehicleId);
        String clock = str(body, "clock", null);
        if (blank(clock)) throw new Fail(400, "clock is required");
        String day = day(str(body, "date", null));
        Visit t = v.days.get(day);
        if (t == null) {
            t = visit(clock);
            t.memberId = v.associateId;
            v.days.put(day, t);
        } else t.clockOut = clock;
        return List.of(vehicleAttendanceJson(t));
    }

    /**
     * The plate reader stand-in: the plate is the PNG tEXt chunk "plate" of the Base64 image in
     * "text". Answers the collection's vehicle with that plate (plateKey), or a
     * null _id when there is none.
     */
    Map<String, Object> searchVehicle(Account a, String colId, JsonObject body) {
        Col c = col(a, colId);
        String plate;
        try {
            plate = Png.plate(Base64.getMimeDecoder().decode(str(body, "text", "")));
        } catch (IllegalArgumentException e) {
            plate = null;
        }
        if (blank(plate)) throw new Fail(480, "Number plate not recognized");
        String key = plateKey(plate);
        Vehicle v = c.vehicles.values().stream().filter(x -> plateKey(x.plate).equals(key)).findFirst().orElse(null);
        return result("Plate found", obj("_id", v == null ? null : v.id, "plateNumber", plate));
    }

    /** A plate as it is matched: spaces and letter case aside. */
    private static String plateKey(String plate) {
        return plate.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    // ---------------- export and import ----------------

    /** One row per member and day present (a member never present gets one row without a day). */
    List<List<String>> memberRows(Account a, String colId, String memberId) {
        List<List<String>> rows = new ArrayList<>();
        rows.add(List.of("Collection", "Name", "ID", "Email", "Mobile", "Date", "Clock In", "Clock Out"));
        for (Member m : findMembers(a, colId, m -> memberId == null || m.id.equals(memberId))) {
            List<String> who = List.of(m.col.name, m.name, orEmpty(m.localId), orEmpty(m.email), orEmpty(m.mobile));
            if (m.days.isEmpty()) rows.add(concat(who, List.of("", "", "")));
            m.days.forEach((d, v) -> rows.add(concat(who, List.of(d, orEmpty(v.clockIn), orEmpty(v.clockOut)))));
        }
        if (memberId != null && rows.size() == 1) throw new Fail(404, "Member not found");
        return rows;
    }

    List<List<String>> vehicleRows(Account a, String colId) {
        List<List<String>> rows = new ArrayList<>();
        rows.add(List.of("Collection", "Plate Number", "Driver", "Date", "Clock In", "Clock Out"));
        for (Col c : colId == null ? cols(a) : List.of(col(a, colId))) {
            for (Vehicle v : c.vehicles.values()) {
                Member driver = v.associateId == null ? null : members.get(v.associateId);
                List<String> what = List.of(c.name, v.plate, driver == null ? "" : driver.name);
                if (v.days.isEmpty()) rows.add(concat(what, List.of("", "", "")));
                v.days.forEach((d, t) -> rows.add(concat(what, List.of(d, orEmpty(t.clockIn), orEmpty(t.clockOut)))));
            }
        }
        return rows;
    }

    /**
     * The app's CSV format (CollectionFragment's import dialog): rows of ID,NAME,EMAIL ID,MOBILE NO,
     * an optional header row, into the collection named as the file without its extension (created
     * when missing). Members already there (same name) are skipped. 480 when the file is malformed.
     */
    Map<String, Object> importCsv(Account a, String filename, byte[] file) {
        if (file == null || blank(filename)) throw new Fail(480, "Invalid format: no file");
        List<List<String>> rows = new ArrayList<>(Csv.parse(new String(file, StandardCharsets.UTF_8).replace("\uFEFF", "")));
        if (!rows.isEmpty() && rows.get(0).size() > 1 && rows.get(0).get(1).trim().equalsIgnoreCase("name")) rows.remove(0);
        if (rows.isEmpty()) throw new Fail(480, "Invalid format: no members");
        for (List<String> r : rows)
            if (r.size() != 4 || blank(r.get(1))) throw new Fail(480, "Invalid format: bad row " + r);
        String colName = filename.replaceFirst("\\.[^.]*$", "").trim();
        Col c = cols.values().stream().filter(x -> x.owner == a && x.name.equalsIgnoreCase(colName)).findFirst()
                .orElseGet(() -> {
                    Col n = new Col(a, colName);
                    cols.put(n.id, n);
                    return n;
                });
        int added = 0;
        for (List<String> r : rows) {
            if (c.members.values().stream().anyMatch(m -> m.name.equalsIgnoreCase(r.get(1).trim()))) continue;
            createMember(a, c.id, Map.of("localId", r.get(0), "name", r.get(1), "email", r.get(2), "mobileNumber", r.get(3)), null);
            added++;
        }
        return result("Imported " + added + " members", null);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /** A string field of a JSON body; null and absent give the fallback. */
    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }
}
