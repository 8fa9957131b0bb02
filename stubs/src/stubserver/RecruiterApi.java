// Part of the stand-in for the app's recruiter API (https://api.example); not the real service.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * The calls under /&lt;yy&gt;/csa/. Accounts and seminars are read from the data folder on each
 * call; sessions, registered events and entries are kept in memory.
 */
public final class RecruiterApi {

    /** A logged-in session for one company, staff member and fiscal year. */
    record Session(String corpId, String staffId, int year) {
    }

    /** A company's own event, stored by registEvent. */
    public record OwnEvent(int eventId, String corpId, int year, String eventName, int eventCtgId,
                           String eventCtgName, String eventSche, int eventRegionCd, String eventRegionName) {
    }

    /** One scanned member sent by registEventEntry. */
    public record Entry(String corpId, String staffId, int year, String eventId, String eventAreaId,
                        String eventDate, String memberId, String entryDateTime) {
    }

    /** An answer: the JSON body and an optional Set-Cookie value. */
    record Reply(JsonObject json, String cookie) {
    }

    static final int MEMBER_LIMIT = 1000;
    private static final String DIGITS = "\\d+";
    private static final String NUMBER = "number_type_check";

    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<OwnEvent> events = new ArrayList<>();
    private final Set<Entry> entries = new LinkedHashSet<>();
    private int nextEventId = 1000000001;

    RecruiterApi(Path dataDir) {
        this.dataDir = dataDir;
    }

    synchronized List<Entry> entries() {
        return new ArrayList<>(entries);
    }

    synchronized List<OwnEvent> events() {
        return new ArrayList<>(events);
    }

    synchronized void expireSessions() {
        sessions.clear();
    }

    /** Answers the call name (e.g. "corp/login") for the fiscal year of the path. */
    synchronized Reply call(String name, int year, List<String> sids, String body) {
        JsonObject req;
        try {
            String json = formField(body, "json");
            req = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply("BAD_JSON_REQUEST", null);
        }
        if (name.equals("corp/login")) {
            return login(year, req);
        }
        if (name.equals("corp/logout")) {
            sids.forEach(sessions::remove);
            return new Reply(status("SUCCESS"), "SID=; Path=/; Max-Age=0");
        }
        Session s = sids.stream().map(sessions::get).filter(x -> x != null && x.year() == year)
                .findFirst().orElse(null);
        if (s == null) {
            return reply("UNAUTHORIZED", null);
        }
        switch (name) {
            case "corp/getRecruiterInfo": {
                JsonObject success = new JsonObject();
                success.addProperty("corpName", str(account(s.corpId(), s.staffId()), "corpName"));
                return reply("SUCCESS", success);
            }
            case "master/registEvent":
                return registEvent(s, req);
            case "master/getEventList":
                return eventList(s, req);
            case "entry/registEventEntry":
                return registEntry(s, req);
            case "seminar/getSeminarInfoList":
                return seminars(s);
            case "corp/createQrCode":
                return qrCode(str(req, "qrCordUrl"));
            default:
                return reply("NOT_FOUND", null);
        }
    }

    /** Checks the fields, then the account and its years; starts a session on success. */
    private Reply login(int year, JsonObject req) {
        JsonArray errors = new JsonArray();
        check(errors, req, "corpId", 9, DIGITS, NUMBER);
        check(errors, req, "empStaffId", 20, "[A-Za-z0-9]+", "alphanumber_check");
        check(errors, req, "password", 32, null, null);
        if (errors.size() > 0) {
            return validationError(errors);
        }
        JsonObject account = account(str(req, "corpId"), str(req, "empStaffId"));
        if (account == null || !str(account, "password").equals(str(req, "password"))
                || !allowsYear(account, year)) {
            return reply("AUTHORIZATION_FAILED", null);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String sid = HexFormat.of().formatHex(bytes);
        sessions.put(sid, new Session(str(req, "corpId"), str(req, "empStaffId"), year));
        return new Reply(status("SUCCESS"), "SID=" + sid + "; Path=/");
    }

    /** Validates and stores a company's own event under a new 10-digit id. */
    private Reply registEvent(Session s, JsonObject req) {
        JsonArray errors = new JsonArray();
        check(errors, req, "corpId", 9, DIGITS, NUMBER);
        check(errors, req, "eventName", 100, null, null);
        check(errors, req, "eventCtgId", 9, DIGITS, NUMBER);
        check(errors, req, "eventCtgName", 50, null, null);
        if (check(errors, req, "eventSche", 8, DIGITS, NUMBER) && !isDate(str(req, "eventSche"))) {
            errors.add(error(NUMBER, "eventSche", null));
        }
        check(errors, req, "eventRegionCd", 9, DIGITS, NUMBER);
        check(errors, req, "eventRegionName", 20, null, null);
        if (errors.size() > 0) {
            return validationError(errors);
        }
        if (!s.corpId().equals(str(req, "corpId"))) {
            return reply("AUTHORIZATION_FAILED", null);
        }
        OwnEvent e = new OwnEvent(nextEventId, s.corpId(), s.year(), str(req, "eventName"),
                Integer.parseInt(str(req, "eventCtgId")), str(req, "eventCtgName"), str(req, "eventSche"),
                Integer.parseInt(str(req, "eventRegionCd")), str(req, "eventRegionName"));
        for (OwnEvent o : events) {
            if (o.corpId().equals(e.corpId()) && o.year() == e.year() && o.eventName().equals(e.eventName())
                    && o.eventSche().equals(e.eventSche()) && o.eventCtgId() == e.eventCtgId()
                    && o.eventRegionCd() == e.eventRegionCd()) {
                return reply("DB_REGIST_ERROR", null);
            }
        }
        events.add(e);
        nextEventId++;
        JsonObject success = new JsonObject();
        success.addProperty("eventId", String.valueOf(e.eventId()));
        return reply("SUCCESS", success);
    }

    /** The events the session's company registered for the session's year. */
    private Reply eventList(Session s, JsonObject req) {
        if (req.has("corpId") && !s.corpId().equals(str(req, "corpId"))) {
            return reply("AUTHORIZATION_FAILED", null);
        }
        JsonArray list = new JsonArray();
        for (OwnEvent e : events) {
            if (e.corpId().equals(s.corpId()) && e.year() == s.year()) {
                JsonObject o = new JsonObject();
                o.addProperty("eventId", e.eventId());
                o.addProperty("eventName", e.eventName());
                o.addProperty("eventCtgId", e.eventCtgId());
                o.addProperty("eventCtgName", e.eventCtgName());
                o.addProperty("eventSche", e.eventSche());
                o.addProperty("eventRegionCd", e.eventRegionCd());
                o.addProperty("eventRegionName", e.eventRegionName());
                list.add(o);
            }
        }
        JsonObject success = new JsonObject();
        success.add("eventList", list);
        return reply("SUCCESS", success);
    }

    /** Stores scanned members; a member sent twice with the same scan time is kept once. */
    private Reply registEntry(Session s, JsonObject req) {
        if (!s.corpId().equals(str(req, "corpId"))) {
            return reply("AUTHORIZATION_FAILED", null);
        }
        JsonElement members = req.get("memberList");
        if (members == null || !members.isJsonArray() || members.getAsJsonArray().isEmpty()) {
            return reply("MEMBER_LIST_ZERO_ERROR", null);
        }
        if (members.getAsJsonArray().size() > MEMBER_LIMIT) {
            return reply("MEMBER_LIST_OVER_ERROR", null);
        }
        JsonArray errors = new JsonArray();
        check(errors, req, "eventId", 10, DIGITS, NUMBER);
        check(errors, req, "eventAreaId", 10, DIGITS, NUMBER);
        if (check(errors, req, "eventDate", 8, DIGITS, NUMBER) && !isDate(str(req, "eventDate"))) {
            errors.add(error(NUMBER, "eventDate", null));
        }
        for (JsonElement m : members.getAsJsonArray()) {
            if (!m.isJsonObject() || !check(errors, m.getAsJsonObject(), "memberId", 64, null, null)) {
                break;
            }
        }
        if (errors.size() > 0) {
            return validationError(errors);
        }
        for (JsonElement m : members.getAsJsonArray()) {
            JsonObject o = m.getAsJsonObject();
            entries.add(new Entry(s.corpId(), s.staffId(), s.year(), str(req, "eventId"), str(req, "eventAreaId"),
                    str(req, "eventDate"), str(o, "memberId"), str(o, "entryDateTime")));
        }
        return reply("SUCCESS", null);
    }

    /** The company's seminars from seminars.json; none when the company has no entry. */
    private Reply seminars(Session s) {
        JsonElement all = readJson("seminars.json");
        JsonElement mine = all != null && all.isJsonObject() ? all.getAsJsonObject().get(s.corpId()) : null;
        JsonObject success = mine != null && mine.isJsonObject() ? mine.getAsJsonObject().deepCopy() : new JsonObject();
        if (!success.has("seminarInfoList")) {
            success.add("seminarInfoList", new JsonArray());
        }
        return reply("SUCCESS", success);
    }

    /** Encodes the URL as a QR code and answers the PNG as plain Base64. */
    private Reply qrCode(String url) {
        if (url.isEmpty()) {
            return reply("QR_CODE_CREATE_ERROR", null);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            JsonObject success = new JsonObject();
            success.addProperty("qrCordImage", Base64.getEncoder().encodeToString(png.toByteArray()));
            return reply("SUCCESS", success);
        } catch (WriterException | IOException | IllegalArgumentException e) {
            return reply("QR_CODE_CREATE_ERROR", null);
        }
    }

    /** The account with this company and staff id from accounts.json, or null. */
    private JsonObject account(String corpId, String staffId) {
        JsonElement all = readJson("accounts.json");
        if (all != null && all.isJsonArray()) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "corpId").equals(corpId) && str(a, "empStaffId").equals(staffId)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Whether the account's "years" list holds the year. */
    private static boolean allowsYear(JsonObject account, int year) {
        JsonElement years = account.get("years");
        if (years != null && years.isJsonArray()) {
            for (JsonElement y : years.getAsJsonArray()) {
                if (y.isJsonPrimitive() && y.getAsString().equals(String.valueOf(year))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonElement readJson(String name) {
        try {
            return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Adds one error when the field is empty ("required"), does not match pattern (detail) or is
     * longer than max ("max_length" with the limit as value). Returns true when the field passed.
     */
    private static boolean check(JsonArray errors, JsonObject req, String field, int max, String pattern, String detail) {
        String v = str(req, field);
        JsonObject e = v.isEmpty() ? error("required", field, null)
                : pattern != null && !v.matches(pattern) ? error(detail, field, null)
                : v.length() > max ? error("max_length", field, String.valueOf(max)) : null;
        if (e != null) {
            errors.add(e);
        }
        return e == null;
    }

    private static JsonObject error(String detail, String target, String value) {
        JsonObject e = new JsonObject();
        e.addProperty("detail", detail);
        e.addProperty("target", target);
        if (value != null) {
            e.addProperty("value", value);
        }
        return e;
    }

    private static boolean isDate(String yyyyMMdd) {
        try {
            LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** A field as a string, "" when missing, null or not a plain value. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** The decoded value of one field of a form-encoded body, or null. */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static Reply reply(String status, JsonObject success) {
        JsonObject o = status(status);
        if (success != null) {
            o.add("success", success);
        }
        return new Reply(o, null);
    }

    private static Reply validationError(JsonArray errors) {
        JsonObject o = status("VALIDATION_ERROR");
        o.add("error", errors);
        return new Reply(o, null);
    }
}
