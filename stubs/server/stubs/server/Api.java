/*
 * Stand-in for the app's backend server, because the real server cannot be had here: the endpoints.
 * State is the seed's JSON tables (stubs/server/seed.json), kept in memory and changed by what the app posts.
 * Every row carries "id"; downloadable rows also "changed_at" (epoch seconds) and "deactivated" (0/1).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import stubs.server.StubServer.Halt;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

class Api {
    private static final String[] TABLES = {"devices", "locations", "pois", "poi_groups", "poi_images", "checkin_photos",
            "jobs", "forms", "form_responses", "form_photos", "user_pictures", "status_records", "tickets"};
    private static final String[] POI_FIELDS = {"type", "name", "use_as_address", "radius", "is_round", "x", "y",
            "contact", "group_id", "corners", "remote_id", "custom_fields", "address"};
    private static final List<String> NUMBERS = List.of("type", "use_as_address", "radius", "x", "y", "group_id",
            "area", "status", "assigned_user_id", "duration", "poi_id", "closed_date", "job_type_id", "job_id",
            "prev_state_id");
    private static final List<String> JSON = List.of("custom_fields", "assigned_user_ids", "forms", "latest_location",
            "recurrence_exceptions");
    private static final String[] USER_FIELDS = {"id", "name", "username", "email", "picture_url", "phone", "mobile",
            "group_ids"};

    private final JsonObject db;
    private final Map<String, Long> sessions = new HashMap<>();

    Api(JsonObject seed) {
        db = seed;
        for (String t : TABLES) if (!db.has(t)) db.add(t, new JsonArray());
        for (String t : new String[]{"pois", "poi_groups", "jobs", "forms"}) {
            for (JsonObject row : rows(t, r -> !r.has("changed_at"))) row.addProperty("changed_at", now());
        }
    }

    Res handle(Req r) {
        String p = r.path, cmd = String.valueOf(r.q.get("cmd"));
        if (p.startsWith("/photos/")) return photo(p.substring(8).split("/"));
        if (p.startsWith("/api/address")) return address(r);
        if (p.startsWith("/api/poi/")) return poi(r, p.substring(9));
        if (p.startsWith("/api/tracker/user/status/")) {
            me(r);
            return ok("data", byId("user_statuses", Long.parseLong(p.substring(25))));
        }
        return switch (p) {
            case "/login.php" -> login(r);
            case "/logout.php" -> ok("errorMsg", sessions.remove(String.valueOf(r.sid)) == null ? "Not logged in" : "");
            case "/android.php" -> android(r);
            case "/ajax/register.php" -> register(r);
            case "/ajax/app/tracker.php" -> cmd.equals("setPhoneInfo") ? phoneInfo(r) : list(r, "custom_event_reasons");
            case "/ajax/prefs.php" -> prefs(r);
            case "/api/pois" -> pois(r);
            case "/api/poi" -> savePoi(r, null);
            case "/ajax/refpoints.php" -> refPoints(r);
            case "/ajax/namedPlaceGroups.php" -> cmd.equals("create") ? createGroup(r) : list(r, "poi_groups");
            case "/ajax/namedPlaces.php" -> poiPhotos(r, cmd);
            case "/ajax/uploadPhoto.php" -> checkInPhoto(r);
            case "/ajax/app/jobs.php" -> jobs(r, cmd);
            case "/api/job/type" -> list(r, "job_types");
            case "/api/job/custom-fields-schema" -> schema(r, "job_schema");
            case "/api/job/status" -> jobStatuses(r);
            case "/ajax/surveys.php" -> forms(r);
            case "/ajax/surveyResponses.php" -> cmd.equals("uploadPhoto") ? formPhoto(r) : formResponse(r);
            case "/ajax/app/users.php" -> users(r);
            case "/ajax/users.php" -> userPicture(r);
            case "/api/tracker/user/status" -> userStatuses(r);
            case "/api/tracker/user/me/status/record" -> r.method.equals("POST") ? recordStatus(r) : statusRecords(r);
            case "/ajax/notifications.php" -> pushRegistration(r);
            case "/ajax/tickets.php" -> ticket(r);
            case "/ajax/app/versionCheck.php" -> versionCheck(r);
            case "/ajax/vehRoutes.php" -> vehicleRoute(r);
            default -> Res.json(404, fail("Unknown endpoint " + p));
        };
    }

    // ---- session and device

    private Res login(Req r) {
        JsonObject user = null;
        if (r.q.containsKey("token")) {
            JsonObject t = find("tokens", "token", r.q.get("token"));
            String refresh = r.q.get("refresh_token");
            if (t != null && !t.has("refresh_token")) t.addProperty("refresh_token", refresh);
            if (t != null && str(t, "refresh_token").equals(refresh)) user = byId("users", num(t, "user_id"));
        } else {
            JsonObject client = first(rows("clients", c -> str(c, "name").equalsIgnoreCase(String.valueOf(r.p("client")))
                    || str(c, "id").equals(r.p("client"))));
            long cid = client == null ? -1 : num(client, "id");
            user = first(rows("users", u -> num(u, "client_id") == cid && u.has("password")
                    && str(u, "username").equalsIgnoreCase(String.valueOf(r.p("username")))
                    && str(u, "password").equals(r.p("password"))));
        }
        if (user == null) return Res.json(401, fail("Invalid credentials"));
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, num(user, "id"));
        Res res = ok("errorMsg", "");
        res.headers.put("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
        return res;
    }

    /** The session's user; answers 401 without a valid PHPSESSID. */
    private JsonObject me(Req r) {
        Long uid = r.sid == null ? null : sessions.get(r.sid);
        if (uid == null) throw new Halt(Res.json(401, fail("Not logged in")));
        return byId("users", uid);
    }

    private Res prefs(Req r) {
        JsonObject u = me(r), data = u.has("prefs") ? u.getAsJsonObject("prefs").deepCopy() : new JsonObject();
        data.add("uid", u.get("id"));
        data.add("cid", u.get("client_id"));
        data.add("un", u.get("username"));
        data.add("ufn", u.get("name"));
        return ok("errorMsg", "", "data", data);
    }

    private Res register(Req r) {
        JsonObject user;
        if (r.q.containsKey("code")) {
            JsonObject code = find("registration_codes", "code", r.q.get("code"));
            if (code == null) return Res.json(200, fail("Invalid registration code"));
            user = byId("users", num(code, "user_id"));
        } else user = me(r);
        String batch = r.q.get("batch");
        if (batch == null || batch.isBlank()) return Res.json(200, fail("Missing device id"));
        JsonObject dev = find("devices", "batch", batch), client = byId("clients", num(user, "client_id"));
        if (dev == null) {
            long id = nextId("devices");
            dev = insert("devices", obj("id", id, "batch", batch, "alias", "Device " + id,
                    "interval", client.get("interval"), "schedule", client.get("schedule")));
        }
        dev.add("user_id", user.get("id"));
        for (String k : new String[]{"make", "model", "os_version", "phone_type"}) dev.addProperty(k, r.q.get(k));
        return ok("company", str(client, "company"), "companyId", str(client, "id"), "alias", str(dev, "alias"));
    }

    private Res phoneInfo(Req r) {
        JsonObject dev = find("devices", "batch", r.q.get("batch"));
        if (dev == null) return Res.json(200, fail("Unknown device"));
        for (String k : new String[]{"make", "model", "os_version", "app"}) dev.addProperty(k, r.q.get(k));
        return ok("errorMsg", "");
    }

    private Res pushRegistration(Req r) {
        JsonObject dev = find("devices", "batch", r.q.get("guid"));
        if (dev == null) return Res.json(200, fail("Unknown device"));
        dev.addProperty("player_id", r.q.get("player_id"));
        return ok();
    }

    /** Location report (d=id;time;lat;lon;...##extras) or ping (d=id): plain text unk / invalid format, or JSON. */
    private Res android(Req r) {
        String d = String.valueOf(r.q.get("d"));
        int hash = d.indexOf("##");
        String[] f = (hash < 0 ? d : d.substring(0, hash)).split(";", -1);
        JsonObject dev = find("devices", "batch", f[0]);
        if (dev == null) return Res.text(200, "unk");
        JsonObject reply = obj("status", f.length == 1 ? "OK PING" : "ok", "vehicle", dev.get("alias"),
                "interval", dev.get("interval"), "schedule", dev.get("schedule"));
        if (f.length == 1) return Res.json(200, reply);
        JsonObject extras = new JsonObject(), loc;
        if (hash >= 0) {
            for (String kv : d.substring(hash + 2).split(";;")) {
                int eq = kv.indexOf("==");
                if (eq > 0) extras.addProperty(kv.substring(0, eq), kv.substring(eq + 2));
            }
        }
        try {
            loc = obj("id", nextId("locations"), "device", f[0], "user_id", dev.get("user_id"),
                    "timestamp", Long.parseLong(f[1]), "lat", Double.parseDouble(f[2]), "lon", Double.parseDouble(f[3]),
                    "speed", Integer.parseInt(f[4]), "bearing", Float.parseFloat(f[6]), "accuracy", Integer.parseInt(f[7]),
                    "event", Integer.parseInt(f[8]), "battery", Float.parseFloat(f[9]),
                    "netinfo", String.join(";", List.of(f).subList(10, f.length)), "extras", extras);
        } catch (RuntimeException e) {
            return Res.text(200, "invalid format");
        }
        boolean resent = extras.has("dbID") && !rows("locations", l -> str(l, "device").equals(f[0])
                && str(l.getAsJsonObject("extras"), "dbID").equals(str(extras, "dbID"))
                && num(l, "timestamp") == num(loc, "timestamp")).isEmpty();
        if (!resent) insert("locations", loc);
        return Res.json(200, reply);
    }

    // ---- POIs and groups

    private Res pois(Req r) {
        if (!perm(me(r), "rp")) return Res.json(403, fail("No permission to view POIs"));
        long since = lp(r, "changed_since", -1), size = lp(r, "page_size", 1000), page = lp(r, "page_num", 0);
        List<JsonObject> found = rows("pois", p -> since < 0 ? active(p) : num(p, "changed_at") >= since);
        if (size > 0) {
            List<String> fields = r.q.containsKey("fields") ? List.of(r.q.get("fields").split(",")) : null;
            JsonArray data = new JsonArray();
            found.stream().skip(page * size).limit(size).forEach(p -> {
                JsonObject full = poiOut(p), out = fields == null ? full : new JsonObject();
                if (fields != null) fields.forEach(k -> { if (full.has(k)) out.add(k, full.get(k)); });
                data.add(out);
            });
            return ok("count", found.size(), "data", data);
        }
        return ok("count", found.size());
    }

    /** /api/poi/{id}: GET one, PUT update, DELETE (marks it deactivated); /api/poi/custom-fields-schema. */
    private Res poi(Req r, String rest) {
        if (rest.equals("custom-fields-schema")) return schema(r, "poi_schema");
        JsonObject u = me(r), poi = byId("pois", Long.parseLong(rest));
        if (poi == null || !active(poi)) return Res.json(404, fail("POI not found"));
        if (r.method.equals("PUT")) return savePoi(r, poi);
        if (!r.method.equals("DELETE")) return ok("data", poiOut(poi));
        if (!perm(u, "rpe")) return Res.json(200, fail("Auth error: no permission to modify POIs"));
        poi.addProperty("deactivated", 1);
        poi.addProperty("changed_at", now());
        return ok();
    }

    private Res savePoi(Req r, JsonObject old) {
        if (!perm(me(r), old == null ? "rpc" : "rpe")) return Res.json(200, fail("Auth error: no permission"));
        JsonObject poi = old == null ? obj("id", nextId("pois"), "deactivated", 0) : old.deepCopy();
        for (String k : POI_FIELDS) if (r.form.containsKey(k)) poi.add(k, value(k, r.form.get(k)));
        if (r.form.containsKey("is_round")) poi.addProperty("is_round", r.form.get("is_round").matches("1|true") ? 1 : 0);
        if (str(poi, "name").isBlank()) return Res.json(200, fail("Name is required"));
        if (!poi.has("x") || !poi.has("y") || !poi.get("x").getAsJsonPrimitive().isNumber()
                || !poi.get("y").getAsJsonPrimitive().isNumber()) return Res.json(200, fail("Invalid x,y"));
        if (has(poi, "group_id") && byId("poi_groups", num(poi, "group_id")) == null) {
            return Res.json(200, fail("Unknown POI group " + num(poi, "group_id")));
        }
        long self = old == null ? -1 : num(old, "id");
        JsonObject twin = first(rows("pois", p -> active(p) && num(p, "id") != self
                && Math.abs(dbl(p, "x") - dbl(poi, "x")) < 1e-7 && Math.abs(dbl(p, "y") - dbl(poi, "y")) < 1e-7));
        if (twin != null) return Res.json(200, fail("Not unique at this lat,lon (id: " + num(twin, "id") + ")"));
        poi.addProperty("changed_at", now());
        if (old == null) {
            insert("pois", poi);
            return ok("id", num(poi, "id"));
        }
        poi.entrySet().forEach(e -> old.add(e.getKey(), e.getValue()));
        JsonObject data = poiOut(old);
        short_(old).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        return ok("data", data);
    }

    private JsonObject poiOut(JsonObject p) {
        JsonObject out = p.deepCopy(), group = has(p, "group_id") ? byId("poi_groups", num(p, "group_id")) : null;
        out.add("poi_group_name", group == null ? JsonNull.INSTANCE : group.get("name"));
        return out;
    }

    /** The short-key form of a POI read by the app's reference-point parser. */
    private static JsonObject short_(JsonObject p) {
        return obj("id", p.get("id"), "n", p.get("name"), "t", p.get("type"), "x", p.get("x"), "y", p.get("y"),
                "r", p.get("radius"), "uaa", p.get("use_as_address"), "c", p.get("contact"), "gid", p.get("group_id"),
                "is_round", p.get("is_round"), "v", p.get("corners"), "rid", p.get("remote_id"));
    }

    /** Active POIs inside a bounding box (bb=minLon,minLat,maxLon,maxLat) or whose name contains n. */
    private Res refPoints(Req r) {
        me(r);
        String[] bb = r.q.containsKey("bb") ? r.q.get("bb").split(",") : null;
        String hint = String.valueOf(r.q.get("n")).toLowerCase();
        JsonArray data = new JsonArray();
        rows("pois", p -> active(p) && (bb != null
                ? dbl(p, "x") >= Double.parseDouble(bb[0]) && dbl(p, "y") >= Double.parseDouble(bb[1])
                && dbl(p, "x") <= Double.parseDouble(bb[2]) && dbl(p, "y") <= Double.parseDouble(bb[3])
                : str(p, "name").toLowerCase().contains(hint))).forEach(p -> data.add(short_(p)));
        return ok("data", data);
    }

    /** Reverse geocoding from the stored POIs: the POIs that contain the point, and the address of the first. */
    private Res address(Req r) {
        String[] ll = (r.path.length() > 13 ? r.path.substring(13) : r.rawQuery.split("&")[0]).split("/");
        me(r);
        double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
        List<JsonObject> in = rows("pois", p -> active(p) && contains(p, lat, lon));
        String address = in.stream().filter(p -> num(p, "use_as_address") != 0)
                .map(p -> has(p, "address") ? str(p, "address") : str(p, "name")).findFirst()
                .orElse(String.format("%.5f, %.5f", lat, lon));
        JsonArray ids = new JsonArray();
        in.forEach(p -> ids.add(p.get("id")));
        return ok("data", StubServer.GSON.toJson(obj("address", address, "poiIds", ids)));
    }

    private static boolean contains(JsonObject p, double lat, double lon) {
        if (num(p, "is_round") != 0 || !has(p, "corners")) {
            double dy = Math.toRadians(lat - dbl(p, "y")), dx = Math.toRadians(lon - dbl(p, "x"))
                    * Math.cos(Math.toRadians(lat));
            return 6371000 * Math.hypot(dx, dy) <= (has(p, "radius") ? dbl(p, "radius") : 10);
        }
        String[] v = str(p, "corners").replaceAll(".*\\(\\(|\\)\\).*", "").split(",");
        boolean inside = false;
        for (int i = 0, j = v.length - 1; i < v.length; j = i++) {
            String[] a = v[i].trim().split(" "), b = v[j].trim().split(" ");
            double ax = Double.parseDouble(a[0]), ay = Double.parseDouble(a[1]);
            double bx = Double.parseDouble(b[0]), by = Double.parseDouble(b[1]);
            if ((ay > lat) != (by > lat) && lon < (bx - ax) * (lat - ay) / (by - ay) + ax) inside = !inside;
        }
        return inside;
    }

    private Res createGroup(Req r) {
        me(r);
        String name = r.p("name") == null ? "" : r.p("name").trim();
        String error = name.isEmpty() ? "Name is required"
                : rows("poi_groups", g -> str(g, "name").equalsIgnoreCase(name)).isEmpty() ? null : "Name already in use";
        if (error != null) return Res.json(200, obj("success", false, "errors", List.of(obj("name", "name",
                "error", error, "value", name))));
        return ok("data", insert("poi_groups", obj("id", nextId("poi_groups"), "name", name,
                "color", r.p("color"), "changed_at", now())));
    }

    private Res poiPhotos(Req r, String cmd) {
        me(r);
        long poiId = lp(r, "id", -1);
        if (byId("pois", poiId) == null) return Res.json(404, fail("POI not found"));
        if (cmd.equals("addPhoto")) {
            if (r.p("photo") == null) return Res.json(400, fail("Missing photo"));
            insert("poi_images", obj("id", nextId("poi_images"), "poi_id", poiId, "photo", r.p("photo")));
            return ok();
        }
        JsonObject data = new JsonObject();
        rows("poi_images", i -> num(i, "poi_id") == poiId)
                .forEach(i -> data.addProperty(str(i, "id"), r.base + "/photos/poi_images/" + num(i, "id")));
        return ok("data", data);
    }

    /** A check-in or event photo: it must belong to a point already reported with that photoId. */
    private Res checkInPhoto(Req r) {
        me(r);
        String imei = r.q.get("imei"), photoId = String.valueOf(r.q.get("photo_id"));
        if (rows("locations", l -> str(l, "device").equals(imei) && (photoId.equals(str(l.getAsJsonObject("extras"),
                "photoId")) || photoId.equals(str(l.getAsJsonObject("extras"), "signaturePhotoId")))).isEmpty()) {
            return Res.text(500, "Could not find pending point for photo " + photoId);
        }
        insert("checkin_photos", obj("id", nextId("checkin_photos"), "device", imei, "photo_id", photoId,
                "photo", r.p("photo")));
        return ok();
    }

    // ---- jobs

    private Res jobs(Req r, String cmd) {
        JsonObject u = me(r);
        long uid = num(u, "id"), since = lp(r, "changed_since", -1);
        JsonObject job = cmd.equals("create") ? obj("forms", new JsonArray()) : byId("jobs", lp(r, "id", -1));
        switch (cmd) {
            case "getAssignedToMe":
                return ok("data", rows("jobs", j -> (num(j, "assigned_user_id") == uid || (has(j, "assigned_user_ids")
                        && j.getAsJsonArray("assigned_user_ids").contains(u.get("id"))))
                        && (since < 0 || num(j, "changed_at") >= since)));
            case "detail":
                return ok("data", job);
            case "update":
                if (job == null) return Res.json(200, obj("success", false, "errorMsg", "Job not found", "data", obj()));
                break;
            case "create":
                job.addProperty("id", nextId("jobs"));
                job.add("client_id", u.get("client_id"));
                job.addProperty("created_by", uid);
                job.addProperty("creation_date", date(System.currentTimeMillis()));
                insert("jobs", job);
                break;
            default:
                return Res.json(400, fail("Unknown command " + cmd));
        }
        long oldStatus = num(job, "status");
        r.form.forEach((k, v) -> { if (!k.matches("id|client_id|created_by|creation_date")) job.add(k, value(k, v)); });
        if (num(job, "status") != oldStatus && !r.form.containsKey("last_status_change_date")) {
            job.addProperty("last_status_change_date", date(System.currentTimeMillis()));
            JsonObject status = byId("job_statuses", num(job, "status"));
            if (status != null && num(status, "workflow_role") == 1 && !r.form.containsKey("closed_date")) {
                job.addProperty("closed_date", now());
            }
        }
        job.addProperty("changed_at", now());
        return ok("errorMsg", "", "data", obj("id", job.get("id")));
    }

    private Res jobStatuses(Req r) {
        me(r);
        String all = String.valueOf(r.q.get("fetch_all_statuses"));
        if (all.contains("/")) return ok("data", byId("job_statuses", Long.parseLong(all.substring(all.indexOf('/') + 1))));
        return ok("disablePresetJobStatuses", settings().get("disablePresetJobStatuses"),
                "customOrder", settings().get("customOrder"), "data", db.get("job_statuses"));
    }

    // ---- forms

    /** Forms changed since changed_since (deactivated ones included), plus the ids of all active forms. */
    private Res forms(Req r) {
        me(r);
        long since = lp(r, "changed_since", -1);
        JsonArray ids = new JsonArray(), data = new JsonArray();
        rows("forms", f -> active(f)).forEach(f -> ids.add(f.get("id")));
        rows("forms", f -> since < 0 ? active(f) : num(f, "changed_at") >= since).forEach(f -> {
            String json = StubServer.GSON.toJson(f.get("definition"));
            data.add(obj("id", f.get("id"), "name", f.get("name"), "description", f.get("description"),
                    "checksum", md5(json), "json", json, "poiIds", f.get("poi_ids"), "poiGroupIds",
                    f.get("poi_group_ids"), "deactivated", active(f) ? 0 : 1, "changed_at", f.get("changed_at")));
        });
        return ok("availableSurveyIds", ids, "data", data);
    }

    /** Stores a completed form and answers one picture locator per photo of each picture question. */
    private Res formResponse(Req r) {
        JsonObject u = me(r), form = byId("forms", lp(r, "id", -1));
        if (form == null || !active(form)) return Res.json(200, fail("Unknown form " + r.p("id")));
        JsonObject json;
        try {
            json = JsonParser.parseString(String.valueOf(r.p("json"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return Res.json(400, fail("Invalid json"));
        }
        if (!rows("form_responses", x -> num(x, "form_id") == num(form, "id") && x.get("json").equals(json)
                && num(x, "user_id") == num(u, "id")).isEmpty()) return Res.json(200, fail("duplicate response"));
        long responseId = nextId("form_responses");
        insert("form_responses", obj("id", responseId, "form_id", form.get("id"), "user_id", u.get("id"), "json", json,
                "check_in_guid", r.p("check_in_guid"), "job_id", value("job_id", r.p("job_id")),
                "app_version", r.p("app_version"), "created", now()));
        JsonArray locators = new JsonArray();
        JsonArray stack = json.has("responseStack") ? json.getAsJsonArray("responseStack") : new JsonArray();
        for (JsonElement e : stack) {
            JsonObject item = e.getAsJsonObject();
            JsonElement photos = item.get("response");
            if (!str(item, "type").matches("takepicture|signature") || photos == null || photos.isJsonNull()
                    || photos.isJsonPrimitive() && photos.getAsString().isEmpty()) continue;
            try {
                if (photos.isJsonPrimitive()) photos = JsonParser.parseString(photos.getAsString());
            } catch (RuntimeException notJson) { /* a single photo */ }
            List<String> indexes = photos.isJsonObject() ? new ArrayList<>(photos.getAsJsonObject().keySet()) : List.of("0");
            for (String index : indexes) {
                JsonObject locator = insert("form_photos", obj("id", nextId("form_photos"), "response_id", responseId,
                        "form_id", form.get("id"), "question_id", item.get("id"),
                        "repetition", item.has("repetition") ? item.get("repetition") : 0, "index", Integer.parseInt(index)));
                locators.add(obj("id", str(locator, "id"), "question_id", locator.get("question_id"),
                        "repetition", locator.get("repetition"), "index", locator.get("index")));
            }
        }
        return ok("errorMsg", "", "pictureResponseLocators", locators);
    }

    private Res formPhoto(Req r) {
        me(r);
        JsonObject locator = byId("form_photos", lp(r, "response_id", -1));
        if (locator == null) return Res.json(404, fail("Unknown response_id " + r.p("response_id")));
        if (r.p("photo") == null) return Res.json(400, fail("Missing photo"));
        locator.addProperty("photo", r.p("photo"));
        return ok();
    }

    // ---- users, statuses and the rest

    private Res users(Req r) {
        long cid = num(me(r), "client_id");
        JsonArray data = new JsonArray();
        rows("users", u -> num(u, "client_id") == cid).forEach(u -> {
            JsonObject out = new JsonObject();
            for (String k : USER_FIELDS) out.add(k, u.has(k) ? u.get(k) : JsonNull.INSTANCE);
            data.add(out);
        });
        return ok("data", data);
    }

    private Res userPicture(Req r) {
        JsonObject me = me(r), user = byId("users", lp(r, "id", -1));
        if (user == null || num(user, "client_id") != num(me, "client_id")) return Res.json(404, fail("Unknown user"));
        if (r.p("picture") == null) return Res.json(400, fail("Missing picture"));
        long id = nextId("user_pictures");
        insert("user_pictures", obj("id", id, "user_id", user.get("id"), "photo", r.p("picture")));
        user.addProperty("picture_url", r.base + "/photos/user_pictures/" + id);
        return ok("errorMsg", null);
    }

    private Res recordStatus(Req r) {
        JsonObject u = me(r), status = byId("user_statuses", lp(r, "new_state_id", -1));
        if (status == null) return Res.json(200, fail("Unknown status " + r.p("new_state_id")));
        insert("status_records", obj("id", nextId("status_records"), "user_id", u.get("id"), "status_id", status.get("id"),
                "prev_state_id", value("prev_state_id", r.p("prev_state_id")), "timestamp", lp(r, "timestamp", now())));
        return ok("data", status);
    }

    /** The user's status records, newest first: each the status with the record's timestamp. */
    private Res statusRecords(Req r) {
        long uid = num(me(r), "id");
        JsonArray data = new JsonArray();
        rows("status_records", x -> num(x, "user_id") == uid).stream()
                .sorted(Comparator.comparingLong((JsonObject x) -> num(x, "timestamp")).reversed())
                .filter(x -> byId("user_statuses", num(x, "status_id")) != null).limit(lp(r, "page_size", 20))
                .forEach(x -> {
                    JsonObject out = byId("user_statuses", num(x, "status_id")).deepCopy();
                    out.add("timestamp", x.get("timestamp"));
                    data.add(out);
                });
        return ok("data", data);
    }

    private Res ticket(Req r) {
        Long uid = r.sid == null ? null : sessions.get(r.sid);
        insert("tickets", obj("id", nextId("tickets"), "user_id", uid, "comment", r.p("comment"), "created", now()));
        return ok();
    }

    /** Plain text: required below the seed's required version, optional below its latest, else none. */
    private Res versionCheck(Req r) {
        JsonObject v = settings().getAsJsonObject("versions");
        String installed = String.valueOf(r.q.get("installedVersion"));
        return Res.text(200, older(installed, str(v, "required")) ? "required"
                : older(installed, str(v, "latest")) ? "optional" : "none");
    }

    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c < 0;
        }
        return false;
    }

    /** The route assigned to the device's user; noChange when mdsum is the route's current checksum. */
    private Res vehicleRoute(Req r) {
        JsonObject u = me(r), dev = find("devices", "batch", r.q.get("imei"));
        long uid = dev == null ? num(u, "id") : num(dev, "user_id");
        JsonObject vr = first(rows("vehicle_routes", x -> num(x, "user_id") == uid));
        if (vr == null) return Res.json(404, fail("No route assigned"));
        JsonObject route = vr.getAsJsonObject("route").deepCopy();
        String sum = md5(StubServer.GSON.toJson(route));
        if (sum.equals(r.q.get("mdsum"))) return ok("noChange", true);
        route.add("poisVisited", new JsonArray());
        return ok("noChange", false, "data", obj("vehicleRouteId", vr.get("id"), "md5sum", sum, "route", route));
    }

    private Res photo(String[] tableAndId) {
        JsonObject row = byId(tableAndId[0], Long.parseLong(tableAndId[1]));
        if (row == null || !has(row, "photo")) return Res.text(404, "No such photo");
        String b64 = str(row, "photo").replaceFirst("^data:[^,]*,", "").replaceAll("\\s", "")
                .replace('-', '+').replace('_', '/').replaceAll("=+$", "");
        return new Res(200, "image/jpeg", Base64.getDecoder().decode(b64));
    }

    private Res list(Req r, String table) {
        me(r);
        return ok("data", rows(table, t -> active(t)));
    }

    private Res schema(Req r, String key) {
        me(r);
        return ok("data", db.get(key));
    }

    private Res userStatuses(Req r) {
        me(r);
        return ok("disablePresetTrackerUserStatuses", settings().get("disablePresetTrackerUserStatuses"),
                "data", db.get("user_statuses"));
    }

    // ---- helpers

    JsonArray table(String t) {
        return db.has(t) ? db.getAsJsonArray(t) : new JsonArray();
    }

    private JsonObject settings() {
        return db.getAsJsonObject("settings");
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        if (db.has(table)) db.getAsJsonArray(table).forEach(e -> { if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject()); });
        return out;
    }

    private JsonObject find(String table, String key, String value) {
        return first(rows(table, x -> value != null && value.equals(str(x, key))));
    }

    private JsonObject byId(String table, long id) {
        return first(rows(table, x -> num(x, "id") == id));
    }

    private long nextId(String table) {
        return rows(table, x -> true).stream().mapToLong(x -> num(x, "id")).max().orElse(0) + 1;
    }

    private JsonObject insert(String table, JsonObject row) {
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static boolean perm(JsonObject user, String key) {
        return user.has("prefs") && has(user.getAsJsonObject("prefs"), key) && user.getAsJsonObject("prefs").get(key).getAsBoolean();
    }

    private static boolean active(JsonObject o) {
        return num(o, "deactivated") <= 0;
    }

    private static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    private static String str(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : "";
    }

    private static long num(JsonObject o, String k) {
        try {
            return has(o, k) ? o.get(k).getAsLong() : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double dbl(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : Double.NaN;
    }

    private static long lp(Req r, String key, long def) {
        try {
            return Long.parseLong(r.p(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A posted string as stored: null or "" is null; numeric and JSON fields (by name) are parsed, others text. */
    static JsonElement value(String key, String v) {
        if (v == null || v.isEmpty()) return JsonNull.INSTANCE;
        try {
            if (NUMBERS.contains(key)) {
                return new JsonPrimitive(v.matches("-?\\d+") ? (Number) Long.parseLong(v) : (Number) Double.parseDouble(v));
            }
            if (JSON.contains(key)) return JsonParser.parseString(v);
        } catch (RuntimeException notParsed) { /* kept as text */ }
        return new JsonPrimitive(v);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : StubServer.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static Res ok(Object... kv) {
        JsonObject o = obj("success", true);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return Res.json(200, o);
    }

    static JsonObject fail(String message) {
        return obj("success", false, "errorMsg", message);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
