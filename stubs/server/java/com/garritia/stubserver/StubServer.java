// Stand-in for the school's server and the bus GPS tracker: answers the app's endpoints from a JSON data file, keeping what the app sends in memory.
package com.garritia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Every POST endpoint of AppApi (paths relative to "/"), the tracker's
 * GET /SchoolGPSData/RestServiceImpl.svc/getStatus/&lt;admissionNo&gt;, and GET /files/&lt;name&gt; for
 * the files the data names. Strings in the data that start with "files/" are answered as
 * absolute URLs on this server. Answers are HTTP 200 with the outcome in ResponseCode.
 */
public class StubServer {

    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter LOOSE_DAY = DateTimeFormatter.ofPattern("y-M-d");
    static final List<String> MONTHS = List.of("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");
    static final String[] FEATURE_FLAGS = {"PERSONAL_INFO", "EVENT_CAL", "PROGRESS_REPORT", "TRANSPORT", "PAY_FEES", "ATTENDANCE", "LOGOUT", "ADD_CHILD"};
    static final String TRACKER = "/SchoolGPSData/RestServiceImpl.svc/getStatus/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A fee payment started by initiateFeesTransaction; status PENDING, then PAID or FAILED. */
    public static class Transaction {
        public String id, pId, campus, academicYear, groupConfigId, status = "PENDING", receiptNo;
        public BigDecimal amount;
        public List<String> headIds = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, Function<JsonObject, JsonObject>> endpoints = new HashMap<>();
    JsonObject data;
    private final Map<String, String> deviceKeys = new HashMap<>();
    final Map<String, Transaction> transactions = new LinkedHashMap<>();
    final Map<String, Map<String, BigDecimal>> payments = new HashMap<>();
    private final List<JsonObject> receipts = new ArrayList<>();
    private final Map<String, Integer> busTicks = new HashMap<>();
    private final Set<String> files = new HashSet<>();

    private StubServer(int port, String dataPath) throws IOException {
        load(dataPath);
        String school = "/SchoolConnect/rest/school/v1/", fees = "/Fees/rest/fees/v1/";
        endpoints.put(school + "validateLogin", this::validateLogin);
        endpoints.put(school + "updateDeviceKey", this::updateDeviceKey);
        endpoints.put(school + "forgotPassword", this::forgotPassword);
        endpoints.put(school + "getFeatures", this::getFeatures);
        endpoints.put(school + "getEvents", this::getEvents);
        endpoints.put(school + "getAttendance", this::getAttendance);
        endpoints.put(school + "getReportCards", this::getReportCards);
        endpoints.put(fees + "getAcademicYear", this::getAcademicYear);
        endpoints.put(fees + "getFeesDetails", this::getFeesDetails);
        endpoints.put(fees + "initiateFeesTransaction", req -> StubFees.initiate(this, req));
        endpoints.put(fees + "getPaytmGenerateCheckSum", req -> StubFees.checksum(this, req));
        endpoints.put(fees + "confirmFeesTransaction", req -> StubFees.confirm(this, req));
        endpoints.put(fees + "getPaymentReceipts", this::getPaymentReceipts);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port, String dataPath) {
        try {
            return new StubServer(port, dataPath);
        } catch (IOException e) {
            throw new IllegalStateException("Stub server could not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces the data and forgets everything the app has sent so far. */
    public synchronized void load(String dataPath) {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stub data " + dataPath + ": " + e, e);
        }
        deviceKeys.clear();
        transactions.clear();
        payments.clear();
        receipts.clear();
        busTicks.clear();
        files.clear();
        collectFiles(data);
    }

    /** Device key last recorded for a student's pId, or null. */
    public synchronized String deviceKey(String pId) {
        return deviceKeys.get(pId);
    }

    /** Every transaction started, by pinnacleTransactionId, in order. */
    public synchronized Map<String, Transaction> transactions() {
        return new LinkedHashMap<>(transactions);
    }

    /** Amounts paid through the app, by pId and then feesHeadValueId (the data's own payments not included). */
    public synchronized Map<String, Map<String, BigDecimal>> payments() {
        Map<String, Map<String, BigDecimal>> copy = new HashMap<>();
        payments.forEach((k, v) -> copy.put(k, new HashMap<>(v)));
        return copy;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Function<JsonObject, JsonObject> endpoint = endpoints.get(path);
            if (endpoint != null && method.equals("POST")) {
                JsonObject request;
                try (InputStream in = ex.getRequestBody()) {
                    JsonElement body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    request = body.isJsonObject() ? body.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    request = null;
                }
                if (request == null) {
                    sendJson(ex, 400, answer("400", "The body is not a JSON object"));
                    return;
                }
                JsonObject answer;
                synchronized (this) {
                    answer = endpoint.apply(request);
                }
                sendJson(ex, 200, answer);
            } else if (method.equals("GET") && path.startsWith(TRACKER)) {
                String status;
                synchronized (this) {
                    status = GSON.toJson(busStatus(path.substring(TRACKER.length())));
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(status).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                boolean known;
                synchronized (this) {
                    known = files.contains(path.substring(1));
                }
                if (known) {
                    String name = path.substring("/files/".length());
                    send(ex, 200, StubFiles.contentType(name), StubFiles.bytes(name));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", ("No such file: " + path).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                sendJson(ex, 404, answer("404", "No endpoint " + method + " " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, int code, JsonObject answer) throws IOException {
        String json = GSON.toJson(absolute(answer));
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Turns every "files/..." string into an absolute URL on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), absolute(en.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString());
        }
        return e;
    }

    private void collectFiles(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> collectFiles(en.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collectFiles);
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("files/")) files.add(e.getAsString().split("\\?")[0]);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static void copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) to.addProperty(k, s(from, k));
    }

    static JsonObject answer(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", code);
        o.addProperty("ResponseMsg", msg);
        return o;
    }

    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static BigDecimal number(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    JsonObject campus(String field, String value) {
        for (JsonObject c : objects(arr(data, "campuses"))) if (s(c, field).equalsIgnoreCase(value)) return c;
        return null;
    }

    JsonObject campusOf(JsonObject student) {
        return campus("code", s(student, "campus"));
    }

    /** The student with this pId whose campus has campusField equal to campusValue. */
    JsonObject student(String pId, String campusField, String campusValue) {
        for (JsonObject st : objects(arr(data, "students"))) {
            if (s(st, "pId").equals(pId) && campusOf(st) != null && s(campusOf(st), campusField).equals(campusValue)) return st;
        }
        return null;
    }

    static JsonObject unknownStudent(String pId) {
        return answer("404", "No student " + pId + " in this campus");
    }

    JsonObject validateLogin(JsonObject req) {
        String user = s(req, "userName").trim();
        JsonObject st = null;
        for (JsonObject x : objects(arr(data, "students"))) if (s(x, "userId").equalsIgnoreCase(user)) st = x;
        if (st == null || !s(st, "password").equals(s(req, "password"))) {
            JsonObject r = answer("401", "Login failed");
            r.addProperty("loginStatus", "fail");
            r.addProperty("resultMsg", st == null ? "Invalid User ID: " + user + " is not registered" : "Invalid Password for User ID " + user);
            return r;
        }
        JsonObject c = campusOf(st);
        String pId = s(st, "pId");
        if (!s(req, "deviceKey").isEmpty()) deviceKeys.put(pId, s(req, "deviceKey"));
        LocalDateTime after = null;
        if (!s(req, "firstCall").equalsIgnoreCase("Y")) after = parse(s(req, "lastFetchDate"), SENT);

        JsonObject r = answer("200", "Success");
        r.addProperty("loginStatus", "success");
        r.addProperty("resultMsg", "Welcome " + s(st, "parentName") + ", login successful");
        copy(r, obj(data, "app"), "playStoreAppVersion", "forceUpdate");
        copy(r, st, "pId", "studentName", "parentName", "gender", "admissionNo", "rollNo", "className", "section",
                "divisionName", "profilePhoto", "admissionType");
        copy(r, c, "schoolName", "schoolLogo", "websiteURL", "instDbValue", "feesDbName", "feesEntryType", "configProp",
                "localhostProp", "ssoName", "ssoPass");
        JsonObject feed = obj(st, "feed");
        for (String kind : new String[]{"ALERT", "CIRCULAR", "CLASSWORK", "MOMENTS"}) {
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(arr(feed, kind))) {
                LocalDateTime sent = parse(s(item, "sentDate"), SENT);
                if (after == null || (sent != null && sent.isAfter(after))) items.add(feedItem(kind, item));
            }
            r.add(kind, items);
        }
        return r;
    }

    /** The data lists attachments (and photos) as "files/..." paths; the answer gives each its type, name and size. */
    static JsonObject feedItem(String kind, JsonObject item) {
        JsonObject o = item.deepCopy();
        boolean moment = kind.equals("MOMENTS");
        String list = moment ? "photos" : "attachments";
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(item, list)) {
            String path = e.getAsString();
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject a = new JsonObject();
            a.addProperty("fileType", name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            a.addProperty(moment ? "imageName" : "fileName", name);
            a.addProperty(moment ? "imageLoc" : kind.equals("ALERT") ? "fileLocation" : "filePath", path);
            a.addProperty("fileSize", (StubFiles.bytes(name).length + 1023) / 1024 + " KB");
            out.add(a);
        }
        o.add(list, out);
        if (moment && !o.has("imageLoc") && out.size() > 0) {
            copy(o, out.get(0).getAsJsonObject(), "imageName", "imageLoc");
        }
        return o;
    }

    static LocalDateTime parse(String text, DateTimeFormatter f) {
        try {
            return LocalDateTime.parse(text.trim(), f);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static LocalDate day(String text, DateTimeFormatter f) {
        try {
            return LocalDate.parse(text.trim(), f);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    JsonObject updateDeviceKey(JsonObject req) {
        JsonObject st = student(s(req, "pId"), "instDbValue", s(req, "instDbValue"));
        if (st == null) return unknownStudent(s(req, "pId"));
        if (s(req, "deviceKey").isEmpty()) return answer("400", "deviceKey is missing");
        deviceKeys.put(s(st, "pId"), s(req, "deviceKey"));
        return answer("200", "Device key updated");
    }

    JsonObject forgotPassword(JsonObject req) {
        String code = s(req, "schoolCode").trim(), mobile = s(req, "mobileNo").trim();
        JsonObject c = campus("code", code);
        String msg = null, rc = "404";
        if (c == null) {
            msg = "Campus code " + code + " is not registered. Your Campus Code is the first two letters of your User ID.";
        } else {
            for (JsonObject st : objects(arr(data, "students"))) {
                if (s(st, "campus").equals(s(c, "code")) && !mobile.isEmpty() && s(st, "mobileNo").equals(mobile)) {
                    rc = "200";
                    msg = "Your password has been sent by SMS to your registered mobile number ending in "
                            + mobile.substring(Math.max(0, mobile.length() - 4)) + ".";
                }
            }
            if (msg == null) msg = "Mobile number " + mobile + " is not registered with " + s(c, "schoolName") + ".";
        }
        JsonObject r = new JsonObject();
        r.addProperty("ResponseCode", rc);
        JsonArray list = new JsonArray();
        list.add(msg);
        r.add("statusMsg", list);
        return r;
    }

    JsonObject getFeatures(JsonObject req) {
        JsonObject c = campus("instDbValue", s(req, "instDbValue"));
        if (c == null) return answer("404", "Unknown campus " + s(req, "instDbValue"));
        JsonObject given = obj(c, "features"), f = new JsonObject();
        for (String flag : FEATURE_FLAGS) f.addProperty(flag, s(given, flag).isEmpty() ? "N" : s(given, flag));
        f.addProperty("CONTACT_US", s(given, "CONTACT_US"));
        JsonObject r = answer("200", "Success");
        JsonArray list = new JsonArray();
        list.add(f);
        r.add("features", list);
        return r;
    }

    JsonObject getEvents(JsonObject req) {
        JsonObject st = student(s(req, "pId"), "instDbValue", s(req, "instDbValue"));
        if (st == null) return unknownStudent(s(req, "pId"));
        LocalDate from = day(s(req, "fromDate"), LOOSE_DAY), to = day(s(req, "toDate"), LOOSE_DAY);
        if (from == null || to == null) return answer("400", "fromDate and toDate must be yyyy-M-d");
        JsonArray list = new JsonArray();
        for (JsonObject ev : objects(arr(campusOf(st), "events"))) {
            LocalDate a = day(s(ev, "fromDate"), LOOSE_DAY), b = day(s(ev, "toDate"), LOOSE_DAY);
            if (a == null || b == null || a.isAfter(to) || b.isBefore(from)) continue;
            JsonObject o = new JsonObject();
            copy(o, ev, "eventName", "eventNote", "eventType");
            o.addProperty("fromDate", a.format(ISO_DAY));
            o.addProperty("toDate", b.format(ISO_DAY));
            list.add(o);
        }
        JsonObject r = answer("200", list.size() + " event(s)");
        r.add("eventList", list);
        return r;
    }

    /** The data keeps a month as "yyyy-MM": one status letter per day from the 1st, '-' for none. */
    JsonObject getAttendance(JsonObject req) {
        JsonObject st = student(s(req, "pId"), "instDbValue", s(req, "instDbValue"));
        if (st == null) return unknownStudent(s(req, "pId"));
        int month = MONTHS.indexOf(s(req, "month").trim().toUpperCase());
        String year = s(req, "year").trim();
        if (month < 0 || !year.matches("\\d{4}")) return answer("400", "month must be JAN..DEC and year yyyy");
        String days = s(obj(st, "attendance"), year + "-" + String.format("%02d", month + 1));
        JsonArray list = new JsonArray();
        for (int i = 0; i < days.length(); i++) {
            if (days.charAt(i) == '-') continue;
            JsonObject o = new JsonObject();
            o.addProperty("date", String.format("%02d", i + 1));
            o.addProperty("status", String.valueOf(days.charAt(i)));
            list.add(o);
        }
        JsonObject r = answer("200", list.size() + " day(s)");
        r.addProperty("month", MONTHS.get(month));
        r.addProperty("year", year);
        r.add("attendance", list);
        return r;
    }

    JsonObject getReportCards(JsonObject req) {
        JsonObject st = student(s(req, "pId"), "instDbValue", s(req, "instDbValue"));
        if (st == null) return unknownStudent(s(req, "pId"));
        JsonArray list = new JsonArray();
        for (JsonObject rc : objects(arr(st, "reportCards"))) {
            JsonObject o = new JsonObject();
            copy(o, rc, "reportName", "reportDate", "reportURL");
            list.add(o);
        }
        JsonObject r = answer("200", list.size() + " report card(s)");
        r.add("reportCards", list);
        return r;
    }

    /** Each request for a bus moves it one step along its route (and back to the start after the end). */
    JsonObject busStatus(String admissionNo) {
        JsonObject o = new JsonObject();
        for (JsonObject bus : objects(arr(data, "buses"))) {
            boolean rides = false;
            for (JsonElement e : arr(bus, "admissionNos")) rides |= e.getAsString().equals(admissionNo);
            JsonArray route = arr(bus, "route");
            if (!rides || route.size() == 0) continue;
            int tick = busTicks.merge(s(bus, "BusNumber"), 1, Integer::sum) - 1;
            JsonArray point = route.get(tick % route.size()).getAsJsonArray();
            o.addProperty("status", "Success");
            o.addProperty("Latitude", point.get(0).getAsString());
            o.addProperty("Longitude", point.get(1).getAsString());
            copy(o, bus, "BusNumber", "DriverName", "DriverContactNo");
            return o;
        }
        o.addProperty("status", "Failure");
        o.addProperty("message", "No bus is assigned to admission number " + admissionNo);
        return o;
    }

    /** A fees request names the student by pId and the campus by feesDbName. */
    JsonObject feesStudent(JsonObject req) {
        return student(s(req, "pId"), "feesDbName", s(req, "feesDbName"));
    }

    JsonObject getAcademicYear(JsonObject req) {
        JsonObject st = feesStudent(req);
        if (st == null) return unknownStudent(s(req, "pId"));
        JsonArray years = new JsonArray(), rows = new JsonArray();
        for (JsonObject y : objects(arr(st, "academicYears"))) {
            years.add(s(y, "session"));
            JsonObject o = new JsonObject();
            copy(o, y, "session", "className", "section", "divisionId", "admissionType");
            rows.add(o);
        }
        JsonObject r = answer("200", years.size() + " year(s)");
        r.add("acedemicYearList", years);
        r.add("AcedemicDataList", rows);
        return r;
    }

    JsonObject getFeesDetails(JsonObject req) {
        JsonObject st = feesStudent(req);
        if (st == null) return unknownStudent(s(req, "pId"));
        JsonObject c = campusOf(st);
        JsonArray groups = new JsonArray();
        for (JsonObject g : objects(arr(c, "feeGroups"))) {
            if (s(g, "session").equals(s(req, "academicYear")) && arr(g, "classNames").contains(new JsonPrimitive(s(req, "className")))) {
                groups.add(StubFees.group(this, st, g));
            }
        }
        JsonArray enabled = new JsonArray();
        for (JsonObject e : objects(arr(c, "feesEnabledForClass"))) {
            if (!s(e, "className").equals(s(req, "className"))) continue;
            JsonObject o = new JsonObject();
            copy(o, e, "enabled", "message");
            enabled.add(o);
        }
        JsonObject r = answer("200", groups.size() + " fee group(s)");
        r.add("feesDetails", groups);
        r.add("feesEnabledForClass", enabled);
        return r;
    }

    JsonObject getPaymentReceipts(JsonObject req) {
        JsonObject st = feesStudent(req);
        if (st == null) return unknownStudent(s(req, "pId"));
        List<JsonObject> all = objects(arr(st, "receipts"));
        for (JsonObject rc : receipts) if (s(rc, "pId").equals(s(st, "pId"))) all.add(rc);
        JsonArray list = new JsonArray();
        for (JsonObject rc : all) {
            if (!s(rc, "academicYear").equals(s(req, "academicYear"))) continue;
            JsonObject o = new JsonObject();
            copy(o, rc, "receiptId", "receiptNo", "feesDate", "createdDate", "amountPaid", "receiptURL");
            list.add(o);
        }
        JsonObject r = answer("200", list.size() + " receipt(s)");
        r.add("receiptList", list);
        return r;
    }

    void addReceipt(JsonObject receipt) {
        receipts.add(receipt);
        files.add(s(receipt, "receiptURL"));
    }

    /** Starts the server alone: -Dstubserver.port (default 8080), -Dstubserver.data (default stubs/server/data.json). */
    public static void main(String[] args) {
        int port = Integer.getInteger("stubserver.port", 8080);
        String dataPath = System.getProperty("stubserver.data", "stubs/server/data.json");
        StubServer s = start(port, dataPath);
        System.out.println("Stub server on " + s.baseUrl() + " (data: " + dataPath + "); stop with Ctrl-C");
    }
}
