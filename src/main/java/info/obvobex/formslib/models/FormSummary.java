package info.obvobex.formslib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloaded form: its server id, title, checksum and definition (json), and the POIs and POI groups it is
 * limited to. A Java class, so that callers may use both getServerID() and serverID.
 */
public class FormSummary {
    private final long serverID;
    private final String title;
    private final String description;
    private final String checksum;
    private final String json;
    private final List<Long> poiIds;
    private final List<Long> poiGroupIds;
    private int deactivated;

    public FormSummary(long serverID, String title, String description, String checksum, String json) {
        this(serverID, title, description, "", checksum, json, new ArrayList<>(), new ArrayList<>());
    }

    /** client is not kept: the app stores "" for it. */
    public FormSummary(long serverID, String title, String description, String client, String checksum,
                       String json, List<Long> poiIds, List<Long> poiGroupIds) {
        this.serverID = serverID;
        this.title = title;
        this.description = description;
        this.checksum = checksum;
        this.json = json;
        this.poiIds = poiIds;
        this.poiGroupIds = poiGroupIds;
    }

    public long getServerID() { return serverID; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getChecksum() { return checksum; }
    public String getJson() { return json; }
    public List<Long> getPoiIds() { return poiIds; }
    public List<Long> getPoiGroupIds() { return poiGroupIds; }
    /** Not 0 when the server withdrew the form. */
    public int getDeactivated() { return deactivated; }

    /**
     * Reads the forms of a list response: {"data":[{"id","name","description","checksum","json","poiIds",
     * "poiGroupIds","deactivated"}]}. "json" is the form definition, an object or a string holding one.
     * Returns null when the body has no "data" array or cannot be read.
     */
    public static List<FormSummary> fromJsonSummarized(String body) {
        try {
            JSONArray data = new JSONObject(body).optJSONArray("data");
            if (data == null) return null;
            List<FormSummary> forms = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject form = data.getJSONObject(i);
                FormSummary summary = new FormSummary(form.getLong("id"), form.optString("name"),
                        form.optString("description"), "", form.optString("checksum"),
                        form.has("json") ? form.get("json").toString() : null,
                        longs(form.optJSONArray("poiIds")), longs(form.optJSONArray("poiGroupIds")));
                summary.deactivated = form.optInt("deactivated");
                forms.add(summary);
            }
            return forms;
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<Long> longs(JSONArray array) throws JSONException {
        List<Long> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.getLong(i));
        }
        return result;
    }
}
