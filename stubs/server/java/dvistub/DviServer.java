/*
 * Stand-in for the DVI company server and for Amazon S3, used for tests and local runs only.
 * It is not the real service: one HTTP server on 127.0.0.1 that answers from the JSON data in
 * stubs/server/data (dvi.json plus the form XML files) and keeps every change in memory.
 *
 * API, under /ServiceApi/api/ (paths matched case-insensitively), replies shaped for these callers:
 *   POST v1/Account/EmployeeLogin ............. LoginActivity.callEmployeeLogin / EmployeeLoginCallback -> updateUI
 *   POST v1/Account/SetEmployeePassword ....... LoginActivity.setEmployeePassword / EmployeePasswordCallback -> updateUI
 *   GET  v1/VehicleInspection/GetUserPermission/{pid} ... LoginActivity.checkUserPermission, traverseActivity
 *   GET  v1/VehicleInspection/GetVehicleDivisions ....... DivisionResponseCallback, NewDivisionCallback, CommonFun.getDivision
 *   POST v1/VehicleInspection/GetMasterData (body: division ids) ... MasterDataResponseCallback,
 *        HelperUtils.getFetchMasterDataAPI -> saveVehiclesDataInDB (models/MasterDataModel)
 *   GET  v1/VehicleInspection/GetInspectionFormList ..... LoginActivity.getInspectionsFormsList,
 *        HelperUtils.getInspectionsFormsList (models/FormsListModel)
 *   GET  v1/VehicleInspection/GetInspectionFormXml/{formId} ... InspectionFormCallback,
 *        HelperUtils.getInspectionForm (Base64 zip, first entry = form XML) -> CommonFun.convertDocumentToForm
 *   POST v1/VehicleInspection/GetVehicleIssues?vehicleId=&dateOn= ... VehicleIssuesActivity,
 *        InspectionTripActivity.getLastKnownIssues, LastKnownIssuesCallback (models/PreviousInspectionModel)
 *   GET  v1/VehicleInspection/ValidateVehicleMileage/{vehicleId}/{mileage} ... StartTripDialog ("responseString")
 *   GET  V1/VehicleInspection/GetVehicleInspectionAssessment/{vehicleId}?formId= ... InspectionTripActivity.getXMLData
 *        (Base64 of the XML that XMLCreator wrote into today's zip uploaded by AWSUploader)
 *   POST v1/VehicleInspection/FixVehicleIssue?eventId=&comment=&issueStatus=&signatureId= (body: Attachments[])
 *        ... IssueFixActivity.updateIssue
 * Every API call but EmployeeLogin needs "Authorization: Bearer <token from EmployeeLogin>", else 401.
 *
 * S3, at any other path: PUT /<bucket>/<key...> stores (aws-chunked bodies are decoded, reply has
 * ETag = quoted hex MD5), GET and HEAD return it. PUT must be signed with the company's access key.
 */
package dvistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DviServer {

    private static final String API_BASE = "/serviceapi/api/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The loaded dvi.json. Tests may read or change it; lock on it while the server runs. */
    public final JsonObject data;
    /** Stored S3 objects by "bucket/key", oldest first. */
    public final Map<String, byte[]> s3 = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Map<String, String> s3Types = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>()); // token -> pno
    private final Path dataDir;
    private final HttpServer server;

    public DviServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(
                new String(Files.readAllBytes(dataDir.resolve("dvi.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    /** The stored S3 object, or null. */
    public byte[] s3Object(String bucket, String key) { return s3.get(bucket + "/" + key); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        DviServer s = new DviServer(dir, port);
        s.start();
        System.out.println("DVI server stand-in: http://127.0.0.1:" + s.getPort() + "/ServiceApi/api/"
                + "  (S3 stand-in: http://127.0.0.1:" + s.getPort() + "/<bucket>/<key>)");
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (data) {
                String raw = ex.getRequestURI().getRawPath();
                if (raw.toLowerCase(Locale.ROOT).startsWith(API_BASE)) {
                    api(ex, raw.substring(API_BASE.length()));
                } else {
                    s3(ex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, env(2, "Server error: " + e, JsonNull.INSTANCE));
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String rest) throws Exception {
        String[] seg = rest.split("/");
        if (seg.length < 3) {
            json(ex, 404, env(1, "No such endpoint.", JsonNull.INSTANCE));
            return;
        }
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        String name = (seg[0] + "/" + seg[1] + "/" + seg[2]).toLowerCase(Locale.ROOT);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();

        if (name.equals("v1/account/employeelogin")) {
            if (method(ex, "POST")) login(ex, body(ex));
            return;
        }
        JsonObject user = authorize(ex);
        if (user == null) {
            json(ex, 401, env(1, "Authorization has been denied for this request.", JsonNull.INSTANCE));
            return;
        }
        String p1 = seg.length > 3 ? seg[3] : "";
        String p2 = seg.length > 4 ? seg[4] : "";
        switch (name) {
            case "v1/account/setemployeepassword":
                if (method(ex, "POST")) setPassword(ex, user, body(ex));
                break;
            case "v1/vehicleinspection/getuserpermission":
                if (method(ex, "GET")) permission(ex, p1);
                break;
            case "v1/vehicleinspection/getvehicledivisions":
                if (method(ex, "GET")) divisions(ex);
                break;
            case "v1/vehicleinspection/getmasterdata":
                if (method(ex, "POST")) masterData(ex, body(ex));
                break;
            case "v1/vehicleinspection/getinspectionformlist":
                if (method(ex, "GET")) formList(ex);
                break;
            case "v1/vehicleinspection/getinspectionformxml":
                if (method(ex, "GET")) formXml(ex, p1);
                break;
            case "v1/vehicleinspection/getvehicleissues":
                if (method(ex, "POST")) issues(ex, q.getOrDefault("vehicleId", ""));
                break;
            case "v1/vehicleinspection/validatevehiclemileage":
                if (method(ex, "GET")) mileage(ex, p1, p2);
                break;
            case "v1/vehicleinspection/getvehicleinspectionassessment":
                if (method(ex, "GET")) assessment(ex, p1, q.getOrDefault("formId", ""));
                break;
            case "v1/vehicleinspection/fixvehicleissue":
                if (method(ex, "POST")) fixIssue(ex, user, q, body(ex));
                break;
            default:
                json(ex, 404, env(1, "No such endpoint.", JsonNull.INSTANCE));
        }
    }

    // ------------------------------------------------------------------ API endpoints

    private void login(HttpExchange ex, String body) throws IOException {
        JsonObject b = parseObject(body);
        if (b == null) {
            json(ex, 400, env(1, "Request body must be a JSON object.", JsonNull.INSTANCE));
            return;
        }
        if (!str(data.getAsJsonObject("company"), "name").equalsIgnoreCase(field(b, "company"))) {
            json(ex, 400, env(1, "Invalid company name.", JsonNull.INSTANCE));
            return;
        }
        JsonObject emp = find("employees", "pno", field(b, "pno"));
        if (emp == null) {
            ok(ex, env(1, "Invalid username.", JsonNull.INSTANCE));
            return;
        }
        String password = field(b, "password");
        String first = field(b, "FirstName");
        String last = field(b, "LastName");
        boolean passwordSet = !str(emp, "password").isEmpty();
        JsonObject d = new JsonObject();
        d.addProperty("canSetPassword", bool(emp, "canSetPassword", true));
        d.addProperty("isPasswordSet", passwordSet);
        if (!password.isEmpty()) {
            if (!passwordSet) {
                ok(ex, env(1, "No password is set yet. Log in with your first and last name.", JsonNull.INSTANCE));
            } else if (!password.equals(str(emp, "password"))) {
                ok(ex, env(1, "Invalid password.", JsonNull.INSTANCE));
            } else {
                ok(ex, env(0, "Login successful.", grant(d, emp)));
            }
        } else if (!passwordSet && (!first.isEmpty() || !last.isEmpty())) {
            if (first.equalsIgnoreCase(str(emp, "firstName")) && last.equalsIgnoreCase(str(emp, "lastName"))) {
                ok(ex, env(0, "Login successful.", grant(d, emp)));
            } else {
                ok(ex, env(1, "First or last name does not match.", JsonNull.INSTANCE));
            }
        } else {
            // First step (company and user name only): tell the app which second step to show.
            ok(ex, env(0, passwordSet ? "Enter your password." : "Enter your first and last name.", d));
        }
    }

    private JsonObject grant(JsonObject d, JsonObject emp) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(emp, "pno"));
        JsonObject company = data.getAsJsonObject("company");
        JsonObject aws = new JsonObject();
        aws.addProperty("accessKey", str(company, "awsAccessKey"));
        aws.addProperty("secretKey", str(company, "awsSecretKey"));
        d.addProperty("token_Key", token);
        d.addProperty("userFullName", fullName(emp));
        d.addProperty("userPid", str(emp, "pid"));
        d.add("awsCredentials", aws);
        return d;
    }

    private void setPassword(HttpExchange ex, JsonObject user, String body) throws IOException {
        JsonObject b = parseObject(body);
        if (b == null) {
            json(ex, 400, env(1, "Request body must be a JSON object.", JsonNull.INSTANCE));
            return;
        }
        String company = field(b, "company");
        String pno = field(b, "pno");
        String password = field(b, "password");
        if (!company.isEmpty() && !company.equalsIgnoreCase(str(data.getAsJsonObject("company"), "name"))) {
            ok(ex, env(1, "Invalid company name.", JsonNull.INSTANCE));
        } else if (!pno.isEmpty() && !pno.equalsIgnoreCase(str(user, "pno"))) {
            ok(ex, env(1, "A password can only be set for the logged-in user.", JsonNull.INSTANCE));
        } else if (!bool(user, "canSetPassword", true)) {
            ok(ex, env(1, "This user may not set a password.", JsonNull.INSTANCE));
        } else if (password.isEmpty()) {
            ok(ex, env(1, "Password must not be empty.", JsonNull.INSTANCE));
        } else {
            user.addProperty("password", password);
            ok(ex, env(0, "Password updated successfully.", JsonNull.INSTANCE));
        }
    }

    private void permission(HttpExchange ex, String pid) throws IOException {
        JsonObject emp = find("employees", "pid", pid);
        if (emp == null) {
            ok(ex, env(5, "No permissions found for this user.", JsonNull.INSTANCE));
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("pid", str(emp, "pid"));
        d.addProperty("isView", bool(emp, "isView", false) ? "Y" : "N");
        d.addProperty("isMechanic", bool(emp, "isMechanic", false) ? "Y" : "N");
        ok(ex, env(0, "Success", d));
    }

    private void divisions(HttpExchange ex) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject d : list("divisions")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(d, "id"));
            o.addProperty("divisionName", str(d, "name"));
            out.add(o);
        }
        ok(ex, env(0, "Success", out));
    }

    private void masterData(HttpExchange ex, String body) throws IOException {
        JsonElement b;
        try {
            b = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            b = null;
        }
        if (b == null || !b.isJsonArray()) {
            json(ex, 400, env(1, "Request body must be a JSON array of division ids.", JsonNull.INSTANCE));
            return;
        }
        Set<String> wanted = new HashSet<>();
        for (JsonElement e : b.getAsJsonArray()) if (!e.isJsonNull()) wanted.add(e.getAsString());

        Map<String, JsonObject> types = new LinkedHashMap<>();
        JsonArray typesOut = new JsonArray();
        for (JsonObject t : list("vehicleTypes")) {
            types.put(str(t, "id"), t);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("assetId", str(t, "assetId"));
            o.addProperty("description", str(t, "description"));
            o.addProperty("active", bool(t, "active", true) ? "Y" : "N");
            typesOut.add(o);
        }
        JsonArray vehiclesOut = new JsonArray();
        for (JsonObject v : list("vehicles")) {
            if (!wanted.contains(str(v, "divisionId")) || !bool(v, "active", true)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("vehicleId", str(v, "id"));
            o.addProperty("fkAssetTypeId", str(v, "typeId"));
            o.addProperty("fkDivisionId", str(v, "divisionId"));
            o.addProperty("fkPersonId", str(v, "personId"));
            o.addProperty("fkAssetId", str(v, "assetId"));
            o.addProperty("fkParkingLotId", str(v, "parkingLotId"));
            o.addProperty("vehicleName", str(v, "name"));
            o.addProperty("vehicleDescription", str(v, "description"));
            o.addProperty("active", true);
            o.addProperty("issueDate", str(v, "issueDate"));
            o.addProperty("vinNumber", str(v, "vin"));
            o.addProperty("ezPassNumber", str(v, "ezPassNumber"));
            o.addProperty("plateNumber", str(v, "plateNumber"));
            o.addProperty("capacity", str(v, "capacity"));
            o.addProperty("licenseDescription", str(v, "licenseDescription"));
            JsonObject type = types.get(str(v, "typeId"));
            o.addProperty("vehicleType", type == null ? "" : str(type, "description"));
            o.addProperty("fkConditionId", str(v, "conditionId"));
            vehiclesOut.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("vehicleTypes", typesOut);
        d.add("vehicles", vehiclesOut);
        ok(ex, env(0, "Success", d));
    }

    private void formList(HttpExchange ex) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject f : list("forms")) {
            JsonObject o = new JsonObject();
            o.addProperty("assessmentFormId", str(f, "id"));
            o.add("version", f.get("version"));
            o.addProperty("active", bool(f, "active", false) ? "Y" : "N");
            out.add(o);
        }
        ok(ex, env(0, "Success", out));
    }

    private void formXml(HttpExchange ex, String formId) throws Exception {
        JsonObject form = find("forms", "id", formId);
        if (form == null) {
            ok(ex, env(1, "Form " + formId + " not found.", JsonNull.INSTANCE));
            return;
        }
        // The data entry is the source of truth for id, version and vehicle type.
        Document doc = formDocument(form);
        Element af = (Element) doc.getElementsByTagName("AssessmentForm").item(0);
        af.setAttribute("version", str(form, "version"));
        af.setAttribute("VehicleTypeId", str(form, "vehicleTypeId"));
        af.getElementsByTagName("AssessmentFormID").item(0).setTextContent(str(form, "id"));
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry(str(form, "id") + ".xml"));
            zip.write(xml.toByteArray());
            zip.closeEntry();
        }
        ok(ex, env(0, "Success", new com.google.gson.JsonPrimitive(
                Base64.getEncoder().encodeToString(zipped.toByteArray()))));
    }

    private void issues(HttpExchange ex, String vehicleId) throws Exception {
        JsonObject d = new JsonObject();
        JsonArray events = new JsonArray();
        d.add("inspectionEvents", events);
        if (find("vehicles", "id", vehicleId) == null) {
            ok(ex, env(1, "Vehicle " + vehicleId + " not found.", d));
            return;
        }
        for (JsonObject issue : list("issues")) {
            String status = str(issue, "status");
            if (!str(issue, "vehicleId").equals(vehicleId) || status.equals("1") || status.equals("2")) continue;
            events.add(inspectionEvent(issue));
        }
        ok(ex, env(0, "Success", d));
    }

    /** One open issue in the shape of models/InspectionEvents; names and texts come from the form and employees. */
    private JsonObject inspectionEvent(JsonObject issue) throws Exception {
        String groupName = "";
        String description = "";
        boolean safety = false;
        JsonObject form = find("forms", "id", str(issue, "formId"));
        if (form != null) {
            NodeList groups = formDocument(form).getElementsByTagName("EventGroup");
            for (int i = 0; i < groups.getLength(); i++) {
                Element g = (Element) groups.item(i);
                if (!g.getAttribute("group_name_id").equals(str(issue, "groupNameId"))) continue;
                groupName = text(g, "GroupName");
                NodeList types = g.getElementsByTagName("EventType");
                for (int j = 0; j < types.getLength(); j++) {
                    Element t = (Element) types.item(j);
                    if (t.getAttribute("et_name_id").equals(str(issue, "etNameId"))) {
                        description = text(t, "Description");
                        safety = t.getAttribute("isSafetyIssue").equals("True");
                    }
                }
            }
        }
        JsonObject assessor = find("employees", "pid", str(issue, "assessorPid"));
        JsonObject resolver = find("employees", "pid", str(issue, "resolvedByPid"));
        String status = str(issue, "status");

        JsonObject o = new JsonObject();
        o.addProperty("groupNameId", str(issue, "groupNameId"));
        o.addProperty("groupName", groupName);
        o.addProperty("pageId", str(issue, "pageId"));
        o.addProperty("assessorId", str(issue, "assessorPid"));
        o.addProperty("pno", assessor == null ? "" : str(assessor, "pno"));
        o.addProperty("fname", assessor == null ? "" : str(assessor, "firstName"));
        o.addProperty("lname", assessor == null ? "" : str(assessor, "lastName"));
        o.addProperty("startTime", str(issue, "startTime"));
        o.addProperty("endTime", str(issue, "endTime"));
        o.addProperty("etNameId", str(issue, "etNameId"));
        o.addProperty("eventDescription", description);
        o.addProperty("isSafetyIssue", safety ? "Y" : "N");
        o.addProperty("eventId", str(issue, "eventId"));
        o.addProperty("eventTypeId", str(issue, "etNameId"));
        o.addProperty("value", str(issue, "value").isEmpty() ? "-1" : str(issue, "value"));
        o.addProperty("inputValue", nullIfEmpty(str(issue, "inputValue")));
        // "3" = still open (PreviousInspectionDialog: a safety issue with "3" blocks the trip).
        o.addProperty("isResolved", status.isEmpty() ? "3" : status);
        o.addProperty("resolvedBy", resolver == null ? null : fullName(resolver));
        o.addProperty("resolvedOn", nullIfEmpty(str(issue, "resolvedOn")));
        o.addProperty("mechanicComment", str(issue, "mechanicComment"));
        // IssueFixActivity.setImagesData: entries split on ",", the key is the part before "|".
        List<String> att = new ArrayList<>();
        JsonElement a = issue.get("attachments");
        if (a != null && a.isJsonArray()) {
            for (JsonElement e : a.getAsJsonArray()) {
                JsonObject at = e.getAsJsonObject();
                att.add(str(at, "id") + "|" + str(at, "type") + "|" + str(at, "mimeType"));
            }
        }
        o.addProperty("attachments", att.isEmpty() ? null : String.join(",", att));
        return o;
    }

    private void mileage(HttpExchange ex, String vehicleId, String mileage) throws IOException {
        JsonObject v = find("vehicles", "id", vehicleId);
        JsonObject r;
        if (v == null) {
            r = env(1, "Vehicle " + vehicleId + " not found.", JsonNull.INSTANCE);
            r.addProperty("responseString", "FAIL");
        } else {
            double last = v.has("lastMileage") && !v.get("lastMileage").isJsonNull() ? v.get("lastMileage").getAsDouble() : 0;
            double given;
            try {
                given = Double.parseDouble(mileage.trim());
            } catch (NumberFormatException e) {
                given = Double.NaN;
            }
            if (Double.isNaN(given)) {
                r = env(1, "Mileage is not a number.", JsonNull.INSTANCE);
                r.addProperty("responseString", "FAIL");
            } else if (given < last) {
                r = env(1, "Mileage is below the last known mileage of " + v.get("lastMileage").getAsString() + ".", JsonNull.INSTANCE);
                r.addProperty("responseString", "FAIL");
            } else {
                r = env(0, "Mileage is valid.", JsonNull.INSTANCE);
                r.addProperty("responseString", "SUCCESS");
            }
        }
        ok(ex, r);
    }

    /**
     * Today's assessment of the vehicle and form: the XML inside the latest uploaded zip whose name
     * starts with today's yyyyMMdd (SubmitExportService.assessmentZippedExecution) and whose
     * AssessmentForm carries this VehicleId and AssessmentFormID (XMLCreator). Empty data when none.
     */
    private void assessment(HttpExchange ex, String vehicleId, String formId) throws IOException {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        byte[] found = null;
        List<Map.Entry<String, byte[]>> objects;
        synchronized (s3) {
            objects = new ArrayList<>(s3.entrySet());
        }
        for (Map.Entry<String, byte[]> e : objects) {
            String name = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
            if (!name.startsWith(today) || !name.toLowerCase(Locale.ROOT).endsWith(".zip")) continue;
            try {
                byte[] xml = firstXmlEntry(e.getValue());
                if (xml == null) continue;
                Document doc = parseXml(xml);
                Element af = (Element) doc.getElementsByTagName("AssessmentForm").item(0);
                if (af != null && vehicleId.equals(text(af, "VehicleId")) && formId.equals(text(af, "AssessmentFormID"))) {
                    found = xml; // later uploads win
                }
            } catch (Exception ignored) {
                // not an assessment zip
            }
        }
        ok(ex, found == null
                ? env(0, "No assessment today.", new com.google.gson.JsonPrimitive(""))
                : env(0, "Success", new com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString(found))));
    }

    private void fixIssue(HttpExchange ex, JsonObject user, Map<String, String> q, String body) throws IOException {
        JsonObject issue = find("issues", "eventId", q.getOrDefault("eventId", ""));
        String statusText = q.getOrDefault("issueStatus", "");
        JsonElement attachments;
        try {
            attachments = body.isBlank() ? new JsonArray() : JsonParser.parseString(body);
        } catch (RuntimeException e) {
            attachments = null;
        }
        if (attachments == null || !attachments.isJsonArray()) {
            json(ex, 400, env(1, "Request body must be a JSON array of attachments.", JsonNull.INSTANCE));
            return;
        }
        if (issue == null) {
            ok(ex, env(1, "Issue " + q.getOrDefault("eventId", "") + " not found.", JsonNull.INSTANCE));
            return;
        }
        String current = str(issue, "status");
        if (current.equals("1") || current.equals("2")) {
            ok(ex, env(1, "Issue is already closed.", JsonNull.INSTANCE));
            return;
        }
        if (!statusText.equals("1") && !statusText.equals("2") && !statusText.equals("4")) {
            ok(ex, env(1, "Invalid issue status '" + statusText + "'.", JsonNull.INSTANCE));
            return;
        }
        String now = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.US).format(new Date());
        JsonObject fix = new JsonObject();
        fix.addProperty("status", statusText);
        fix.addProperty("comment", q.getOrDefault("comment", ""));
        fix.addProperty("signatureId", q.get("signatureId"));
        fix.add("attachments", attachments);
        fix.addProperty("byPid", str(user, "pid"));
        fix.addProperty("on", now);
        if (!issue.has("fixes") || !issue.get("fixes").isJsonArray()) issue.add("fixes", new JsonArray());
        issue.getAsJsonArray("fixes").add(fix);
        issue.addProperty("status", statusText);
        issue.addProperty("mechanicComment", q.getOrDefault("comment", ""));
        issue.addProperty("resolvedByPid", str(user, "pid"));
        issue.addProperty("resolvedOn", now);
        ok(ex, env(0, "Issue updated successfully.", JsonNull.INSTANCE));
    }

    // ------------------------------------------------------------------ S3

    private void s3(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String p = path.startsWith("/") ? path.substring(1) : path;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String bucket;
        String key;
        if (host.endsWith(".s3.amazonaws.com")) { // virtual-host style, as in the app's Glide URLs
            bucket = host.substring(0, host.length() - ".s3.amazonaws.com".length());
            key = p;
        } else {
            int slash = p.indexOf('/');
            bucket = slash > 0 ? p.substring(0, slash) : p;
            key = slash > 0 ? p.substring(slash + 1) : "";
        }
        String method = ex.getRequestMethod();
        if (bucket.isEmpty() || key.isEmpty()) {
            // S3 also answers bucket-level requests, such as listing a bucket's keys; here a
            // request without both a bucket and a key gets 400 InvalidRequest.
            s3Error(ex, 400, "InvalidRequest", "Only object requests (/<bucket>/<key>) are supported.");
            return;
        }
        String id = bucket + "/" + key;
        if (method.equals("PUT")) {
            String rawQuery = ex.getRequestURI().getRawQuery();
            if ((rawQuery != null && rawQuery.contains("uploadId")) || ex.getRequestHeaders().containsKey("x-amz-copy-source")) {
                // S3 supports multipart uploads (uploadId) and server-side copies
                // (x-amz-copy-source); here both get 501 NotImplemented, so each object has to
                // arrive in a single PUT.
                s3Error(ex, 501, "NotImplemented", "Multipart upload and copy are not supported.");
                return;
            }
            String expected = str(data.getAsJsonObject("company"), "awsAccessKey");
            // Only the access key id taken from the Authorization header is compared. The request
            // signature is never checked, unlike S3, which rejects a PUT whose signature does not
            // verify.
            if (!expected.isEmpty() && !expected.equals(accessKeyOf(ex.getRequestHeaders().getFirst("Authorization")))) {
                s3Error(ex, 403, "InvalidAccessKeyId", "The AWS access key id does not match.");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String sha = String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
            String enc = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding"));
            // The chunk-signature of each chunk is dropped unchecked, whereas S3 verifies every
            // chunk signature.
            if (sha.startsWith("STREAMING-") || enc.contains("aws-chunked")) body = decodeAwsChunked(body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (s3) {
                s3.remove(id); // re-insert so the newest object is last
                s3.put(id, body);
            }
            s3Types.put(id, type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            // GET and HEAD check no credentials here, while S3 requires a signed request for an
            // object that is not public.
            byte[] body = s3.get(id);
            if (body == null) {
                if (method.equals("HEAD")) ex.sendResponseHeaders(404, -1);
                else s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", s3Types.getOrDefault(id, "application/octet-stream"));
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(200, -1);
            } else {
                // Range and conditional headers are ignored, and the whole object is always sent
                // with 200. S3 would answer a range request with 206 and only the requested bytes,
                // and an If-None-Match request whose ETag matches with 304.
                ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } else {
            // S3 also accepts DELETE and POST on objects; here any method other than PUT, GET and
            // HEAD gets 405 MethodNotAllowed.
            s3Error(ex, 405, "MethodNotAllowed", "Method " + method + " is not supported.");
        }
    }

    /** "AWS4-HMAC-SHA256 Credential=KEY/date/region/s3/aws4_request, ..." or "AWS KEY:signature". */
    private static String accessKeyOf(String auth) {
        if (auth == null) return "";
        int c = auth.indexOf("Credential=");
        if (c >= 0) {
            int end = auth.indexOf('/', c);
            return end > 0 ? auth.substring(c + "Credential=".length(), end).trim() : "";
        }
        if (auth.startsWith("AWS ") && auth.indexOf(':') > 4) return auth.substring(4, auth.indexOf(':')).trim();
        return "";
    }

    /** "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;chunk-signature=...\r\n\r\n" to the data. */
    static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int lineEnd = indexOfCrlf(in, pos);
            if (lineEnd < 0) break;
            String header = new String(in, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi >= 0 ? header.substring(0, semi) : header).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) break;
            out.write(in, pos, size);
            pos += size + 2; // data and its CRLF
        }
        return out.toByteArray();
    }

    private static int indexOfCrlf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) if (b[i] == '\r' && b[i + 1] == '\n') return i;
        return -1;
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message) throws IOException {
        // RequestId is the same fixed text in every error, where S3 returns a distinct id for each
        // request.
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>stub</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject authorize(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return null;
        h = h.trim();
        if (h.regionMatches(true, 0, "Bearer ", 0, 7)) h = h.substring(7).trim();
        String pno = tokens.get(h);
        return pno == null ? null : find("employees", "pno", pno);
    }

    private boolean method(HttpExchange ex, String expected) throws IOException {
        if (ex.getRequestMethod().equalsIgnoreCase(expected)) return true;
        json(ex, 405, env(1, "Use " + expected + ".", JsonNull.INSTANCE));
        return false;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject env(int responseType, String message, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("responseType", responseType);
        o.addProperty("message", message);
        o.add("data", d);
        return o;
    }

    private static void ok(HttpExchange ex, JsonObject o) throws IOException { json(ex, 200, o); }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement a = data.get(name);
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first object of data[name] whose key equals value (case-insensitive, trimmed), or null. */
    private JsonObject find(String name, String key, String value) {
        if (value == null || value.trim().isEmpty()) return null;
        for (JsonObject o : list(name)) if (str(o, key).equalsIgnoreCase(value.trim())) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key, boolean dflt) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return dflt;
        String s = e.getAsString();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y");
    }

    /** A request field by name, ignoring case, trimmed; "" when absent. */
    private static String field(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue().getAsString().trim();
        }
        return "";
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String fullName(JsonObject emp) {
        return (str(emp, "firstName") + " " + str(emp, "lastName")).trim();
    }

    private static String nullIfEmpty(String s) { return s.isEmpty() ? null : s; }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    private Document formDocument(JsonObject form) throws Exception {
        return parseXml(Files.readAllBytes(dataDir.resolve(str(form, "file"))));
    }

    private static Document parseXml(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String text(Element parent, String tag) {
        NodeList n = parent.getElementsByTagName(tag);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    private static byte[] firstXmlEntry(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().toLowerCase(Locale.ROOT).endsWith(".xml")) return in.readAllBytes();
            }
        }
        return null;
    }

    private static String md5Hex(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
