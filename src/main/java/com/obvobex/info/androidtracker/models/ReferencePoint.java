/*
 * Models a stored place that is either a circle (a center plus a radius) or a polygon. The
 * polygon's corners are held both as a "lon lat,lon lat" string and as a LatLng list. Instances
 * come from two JSON shapes: getReferencePoint reads the short keys that toPrefsJson writes, while
 * getPoi reads long-named keys. parseReferencePointsList wraps getReferencePoint for a
 * success/data response. Both parsers end with parseVertices, which rebuilds the vertex list from
 * corners only for non-round points. The type code selects a color, an icon and a marker hue, and
 * toFormsLibPoi converts a point into a Poi.
 */
package com.obvobex.info.androidtracker.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.obvobex.info.androidtracker.R;
import com.obvobex.info.androidtracker.library.Poi;
import com.obvobex.info.androidtracker.overlays.DrawableGeofence;

import info.obvobex.lib.pois.utils.PoiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferencePoint {
    /**
     * These are the type codes stored under t or type. There is no code 5, so colorOfType and
     * getResourceIcon send it to their default.
     */
    public static final int REFERENCE_POINT = 0;
    public static final int CHECK_POINT = 1;
    public static final int CLIENT = 2;
    public static final int MECHANIC = 3;
    public static final int PARKING = 4;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int LOADING_AREA = 8;

    @SerializedName("n")
    public String name;

    @SerializedName("t")
    public int type = REFERENCE_POINT;

    @SerializedName("c")
    public String contact;

    @SerializedName("r")
    public double radius;

    @SerializedName("uaa")
    public int useAsAddress;

    /**
     * -1 means no server id yet (see isNewPoint). localId is a separate local key that is also -1
     * when unset, and either one can make two points equal.
     */
    @SerializedName("id")
    public long id = -1;
    public long localId = -1;

    @SerializedName("is_round")
    public boolean isRound;
    public List<LatLng> vertices;
    @SerializedName("gid")
    public long groupID = -1;
    public long localGroupID = -1;

    @SerializedName("x")
    public double longitude;
    @SerializedName("y")
    public double latitude;
    /**
     * Polygon corners as comma-separated "longitude latitude" pairs. An outer WKT wrapper such as
     * POLYGON((...)) is stripped when parsing.
     */
    @SerializedName("v")
    public String corners;
    private String remoteId;
    private String address;
    private double area;

    public Long eventId = -1L;
    public int status;

    public boolean synced;

    /**
     * The string and object forms are kept side by side. getReferencePoint fills the object from
     * the string, getPoi fills the string from the object, and toPrefsJson writes only the string.
     */
    public String customFieldsStr = "";

    public JSONObject customFields = new JSONObject();

    public ReferencePoint(){
        this.vertices = new ArrayList<>();
    }

    public ReferencePoint(LatLng latLng, String name, double radius) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.radius = radius;
        this.name = name;
        this.contact = "";
        this.useAsAddress = 1;
        this.vertices = new ArrayList<>();
    }

    /**
     * vertices is not created here and stays null. isPolygon and serializeVertices check for null,
     * but other code reading vertices must do so too.
     */
    public ReferencePoint(ApiPoi apiPoi) {
        id = apiPoi.getServerID();
        latitude = apiPoi.getLatitude();
        longitude = apiPoi.getLongitude();
    }

    public boolean isNewPoint() {
        return id == -1;
    }

    /**
     * Writes the short keys that getReferencePoint reads back, with isRound stored as 1 or 0 to
     * match its optInt read. org.json drops a key whose value is null, so a null name, contact or
     * remoteId is left out. serializeVertices also overwrites corners from vertices, so a point
     * with no vertices ends up with empty corners.
     */
    public String toPrefsJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("id", id);
            object.put("n", name);
            object.put("t", type);
            object.put("x", longitude);
            object.put("y", latitude);
            object.put("r", radius);
            object.put("uaa", useAsAddress);
            object.put("c", contact);
            object.put("gid",groupID);
            object.put("local_group_id",localGroupID);
            object.put("is_round", isRound ? 1 : 0);
            object.put("v", serializeVertices());
            object.put("custom_fields",customFieldsStr);
            object.put("a",area);
            object.put("rid",remoteId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Example: vertices (lat 2, lon 1) and (lat 4, lon 3) give "1.0 2.0,3.0 4.0". The leading
     * comma is cut by substring(1). Empty or null vertices set corners to "".
     */
    public String serializeVertices() {
        this.corners = "";
        if (vertices != null && !vertices.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            for (LatLng vertice : vertices) {
                builder.append(",");
                builder.append(vertice.longitude).append(" ").append(vertice.latitude);
            }
            corners = builder.substring(1);
        }
        return corners;
    }


    public List<LatLng> getVertices() {
        return vertices;
    }


    public boolean isPolygon() {
        return vertices != null && !vertices.isEmpty();
    }

    /**
     * Missing keys fall back to defaults: name "n/a", type REFERENCE_POINT, radius 10,
     * useAsAddress 1, isRound true, localGroupID -1 and area 0. Each JSONException is printed and
     * skipped, so the other fields still load.
     */
    public static ReferencePoint getReferencePoint(JSONObject rpObj) {
        ReferencePoint rp = new ReferencePoint();

        rp.id = rpObj.optInt("id", -1);
        rp.name = rpObj.optString("n", "n/a");
        rp.type = rpObj.optInt("t", REFERENCE_POINT);

        if (!rpObj.isNull("x"))
            try {
                rp.longitude = rpObj.getDouble("x");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        if (!rpObj.isNull("y"))
            try {
                rp.latitude = rpObj.getDouble("y");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // The radius is read with optInt, so a stored 12.5 comes back as 12.
        rp.radius = rpObj.optInt("r", 10);
        rp.useAsAddress = rpObj.optInt("uaa", 1);

        if (!rpObj.isNull("c"))
            rp.contact = rpObj.optString("c", "n/a");

        if (!rpObj.isNull("gid"))
            try {
                rp.groupID = rpObj.getLong("gid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        rp.isRound = rpObj.optInt("is_round", 1) == 1;

        if (!rpObj.isNull("v")) {
            try {
                String corners = rpObj.getString("v");
                if (!corners.isEmpty()) {
                    // Example: "POLYGON((1 2,3 4,1 2))" becomes "1 2,3 4,1 2". Each pair is then
                    // split on the space into longitude and then latitude.
                    if (corners.contains("((")) {
                        int polyStart = corners.indexOf("((");
                        corners = corners.substring(polyStart + 2, corners.lastIndexOf("))"));
                    }
                    rp.corners = corners;
                    String[] polyWkt = corners.split(",");
                    for (String vertex : polyWkt) {
                        String[] vCoords = vertex.split(" ");
                        LatLng vll = new LatLng(Double.parseDouble(vCoords[1]), Double.parseDouble(vCoords[0]));
                        rp.vertices.add(vll);
                    }
                } else {
                    rp.corners = corners;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An absent or JSON-null rid both read as the text "null", so remoteId stays unset. This
        // matches toPrefsJson, which omits a null remoteId.
        String remoteId = rpObj.optString("rid", "null");
        if (!remoteId.equals("null"))
            rp.remoteId = remoteId;
        rp.localGroupID = rpObj.optLong("local_group_id", -1);
        rp.area = rpObj.optDouble("a", 0);
        rp.customFieldsStr = rpObj.optString("custom_fields", "");
        if (!rp.customFieldsStr.isEmpty())
            try {
                rp.customFields = new JSONObject(rp.customFieldsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Clears vertices and rebuilds them from corners only when the point is not round, so the
        // list filled above survives only for polygons.
        rp.parseVertices();
        return rp;
    }

    /**
     * Reads the long-named keys. Unlike getReferencePoint, a missing x or y gives NaN and a
     * missing contact gives "".
     */
    public static ReferencePoint getPoi(JSONObject poiObj) {
        ReferencePoint r = new ReferencePoint();

        r.id = poiObj.optInt("id", -1);
        r.name = poiObj.optString("name", "n/a");
        r.type = poiObj.optInt("type", REFERENCE_POINT);

        r.longitude = poiObj.optDouble("x");
        r.latitude = poiObj.optDouble("y");
        r.radius = poiObj.optInt("radius", 10);
        r.useAsAddress = poiObj.optInt("use_as_address", 1);
        r.contact = poiObj.optString("contact");
        r.groupID = poiObj.optLong("group_id", -1);
        r.isRound = poiObj.optInt("is_round", 1) == 1;

        if (!poiObj.isNull("corners")) {
            try {
                String corners = poiObj.getString("corners");
                if (corners.contains("((")) {
                    int polyStart = corners.indexOf("((");
                    corners = corners.substring(polyStart + 2, corners.lastIndexOf("))"));
                }
                r.corners = corners;
                if (!corners.equals("")) {
                    String[] polyWkt = corners.split(",");
                    for (String vertex : polyWkt) {
                        String[] vCoords = vertex.split(" ");
                        LatLng vll = new LatLng(Double.parseDouble(vCoords[1]), Double.parseDouble(vCoords[0]));
                        r.vertices.add(vll);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // optJSONObject returns null when custom_fields is absent or not an object. That replaces
        // the empty default object with null and leaves customFieldsStr as "".
        r.customFields = poiObj.optJSONObject("custom_fields");
        if (r.customFields != null) {
            r.customFieldsStr = r.customFields.toString();
        }

        r.remoteId = poiObj.isNull("remote_id") ? null : poiObj.optString("remote_id", null);
        r.parseVertices();
        return r;
    }

    /**
     * Expects {"success": true, "data": [...]}. Null input or a false or missing success yields an
     * empty list. If an element fails, the points parsed before it are kept and the rest are
     * dropped.
     */
    public static ArrayList<ReferencePoint> parseReferencePointsList(JSONObject referencePoints) {
        ArrayList<ReferencePoint> referenceList = new ArrayList<>();

        if (referencePoints != null) {
            try {
                if (referencePoints.optBoolean("success")) {
                    JSONArray data = referencePoints.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject rpObj = data.getJSONObject(i);
                        ReferencePoint p = getReferencePoint(rpObj);
                        referenceList.add(p);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return referenceList;
    }

    public long getGroupID() {
        return groupID;
    }

    public long getLocalGroupID() {
        return this.localGroupID;
    }


    @Override
    public String toString() {
        return "ReferencePoint{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", corners='" + corners + '\'' +
                ", vertices=" + vertices +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", contact='" + contact + '\'' +
                ", useAsAddress=" + useAsAddress +
                ", id=" + id +
                ", isRound=" + isRound +
                ", groupID=" + groupID +
                ", localId=" + localId +
                ", localGroupID=" + localGroupID +
                ", remoteId=" + remoteId +
                ", synced=" + synced +
                '}';
    }

    /**
     * Uses the same numeric codes as the type constants. Type 8 and any unknown code both map to
     * black.
     */
    public static int colorOfType(int type) {
        int color;
        switch (type) {
            case 0:
                color = DrawableGeofence.Companion.getPURPLE();
                break;
            case 1:
                color = DrawableGeofence.Companion.getBLUE();
                break;
            case 2:
                color = DrawableGeofence.Companion.getYELLOW();
                break;
            case 3:
                color = DrawableGeofence.Companion.getSKY();
                break;
            case 4:
                color = DrawableGeofence.Companion.getGREEN();
                break;
            case 6:
                color = DrawableGeofence.Companion.getBROWN();
                break;
            case 7:
                color = DrawableGeofence.Companion.getGRAY();
                break;
            case 8:
                color = DrawableGeofence.Companion.getBLACK();
                break;
            default:
                color = DrawableGeofence.Companion.getBLACK();
        }
        return color;
    }

    @Override
    public boolean equals(Object object) {
        // Equal to itself, when both server ids are set and match, or when both local ids are set
        // and match.
        boolean sameSame = false;

        if (object instanceof ReferencePoint) {
            ReferencePoint otherRP = (ReferencePoint) object;

            if (this == otherRP || (this.id != -1 && this.id == otherRP.id) || (this.localId != -1 && otherRP.localId != -1 && this.localId == otherRP.localId)) {
                sameSame = true;
            }
        }

        return sameSame;
    }

    /**
     * Expects vertices to be non-null, as the no-argument constructor used by both parsers sets
     * it. Returns this.
     */
    private ReferencePoint parseVertices() {
        this.vertices.clear();
        if(!isRound && !TextUtils.isEmpty(corners)){
            String wkt = corners;

            if (wkt.contains("((")) {
                int polyStart = wkt.indexOf("((");
                wkt = wkt.substring(polyStart + 2, wkt.lastIndexOf("))"));
            }

            String[] polyWkt = wkt.split(",");
            for (String vertex : polyWkt) {
                String[] vCoords = vertex.split(" ");
                LatLng vll = new LatLng(Double.parseDouble(vCoords[1]), Double.parseDouble(vCoords[0]));
                this.vertices.add(vll);
            }
        }
        return this;
    }

    /**
     * The bounds come from PoiUtils, which is given the center, radius, corners and isRound.
     * isRound and useAsAddress are turned into 1/0 and a boolean for the Poi arguments.
     */
    public Poi toFormsLibPoi(){
        LatLng currentPosition = new LatLng(latitude, longitude);
        LatLngBounds latLngBounds = PoiUtils.Companion.generateLatLngBounds(currentPosition, radius, corners, isRound);
        return new Poi(
                localId,
                id,
                name,
                latitude,
                longitude,
                radius,
                (isRound ? 1: 0),
                localGroupID,
                groupID,
                corners,
                area,
                remoteId,
                0,
                null,
                null,
                Collections.emptyMap(),
                latLngBounds.southwest.latitude,
                latLngBounds.southwest.longitude,
                latLngBounds.northeast.latitude,
                latLngBounds.northeast.longitude,
                null,
                this.useAsAddress == 1
        );
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * The default label shares the REFERENCE_POINT case, so any unknown type, including 5, gets
     * the ref0 icon.
     */
    public static int getResourceIcon(int type) {
        switch (type) {
            default:
            case REFERENCE_POINT:
                return R.drawable.ref0;
            case CHECK_POINT:
                return R.drawable.ref1;
            case CLIENT:
                return R.drawable.ref2;
            case MECHANIC:
                return R.drawable.ref3;
            case PARKING:
                return R.drawable.ref4;
            case SIX:
                return R.drawable.ref6;
            case SEVEN:
                return R.drawable.ref7;
            case LOADING_AREA:
                return R.drawable.ref8;
        }
    }
}
