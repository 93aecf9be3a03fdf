/*
 * Holds a vehicle id, unit id and description, serialized under the same JSON keys both by the
 * Gson annotations and by the hand-written fromJson and toJsonString pair.
 */
package com.obvobex.info.androidtracker.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    @SerializedName("vehicle_id")
    public long vehicleId;
    @SerializedName("description")
    public String description;
    @SerializedName("unit_id")
    public long unitId;

    public DeviceInfo() {
    }

    public DeviceInfo(String description) {
        this();
        this.description = description;
    }

    /**
     * Returns null for null input. Each key that is absent or JSON null is skipped, so the ids
     * stay 0 and the description stays null.
     */
    public static DeviceInfo fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            DeviceInfo p = new DeviceInfo();
            if (!jsonObject.isNull("vehicle_id")) {
                p.vehicleId = jsonObject.getLong("vehicle_id");
            }
            if (!jsonObject.isNull("description")) {
                p.description = jsonObject.getString("description");
            }
            if (!jsonObject.isNull("unit_id")) {
                p.unitId = jsonObject.getLong("unit_id");
            }
            return p;
        }
        return null;
    }

    /**
     * Both ids are always written and the description only when it is set. Returns null if
     * org.json throws.
     */
    public String toJsonString() {
        JSONObject body = new JSONObject();
        try {
            body.put("vehicle_id", vehicleId);
            body.put("unit_id", unitId);
            if (description != null) {
                body.put("description", description);
            }
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
