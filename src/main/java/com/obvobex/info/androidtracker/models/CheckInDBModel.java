/*
 * Parcelable record of one check-in: where and when it happened with accuracy, bearing and speed,
 * the reference point and POI group it belongs to, a photo path, a comment, sync and status values
 * and a Type. It is marked deprecated in favor of CheckIn. writeToParcel writes every field in a
 * fixed order and the Parcel constructor reads them back in exactly that order, so a field added
 * to one must be added to the other at the same position. Most fields go through getters and
 * setters, while referencePointLocalID, comment, synced and status are public and used directly.
 */
package com.obvobex.info.androidtracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

@kotlin.Deprecated(message = "Obsolete. Use CheckIn instead.")
public class CheckInDBModel implements Parcelable {

    /**
     * toString returns the declared constant name, e.g. NOT_EFFECTIVE, and Type is parceled by
     * ordinal, so constants must not be reordered.
     */
    public enum Type {
        EFFECTIVE,
        NOT_EFFECTIVE,
        NONE;

        @Override
        public String toString() {
            return this.name();
        }
    }

    private long id;
    private String photoPath;

    private long referencePointID;
    public long referencePointLocalID; //id of the reference point
    private String referencePointName; //name of the reference point
    private long poiGroupID;
    private long poiGroupLocalID; //id of the poi group
    private String poiGroupName; //name of the poi group
    private float accuracy;
    private float bearing;
    private double latitude;
    private double longitude;
    private float speed;
    private long timeStamp;

    /**
     * Defaults when nothing is set: poiType 0, synced 1, status 0, type NONE; the no-argument
     * constructor keeps them and leaves every other field at 0 or null.
     */
    private int poiType = 0;
    public String comment;
    public byte synced = 1;
    public int status = 0;
    private Type type = Type.NONE;

    @kotlin.Deprecated(message = "Obsolete. Use CheckIn instead.")
    public CheckInDBModel() {

    }

    @kotlin.Deprecated(message = "Obsolete. Use CheckIn instead.")
    public CheckInDBModel(long referencePointID, String referencePointName) {
        // Stamps the check-in with the current time in epoch milliseconds; photoPath starts as
        // null.
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
        this.photoPath = null;
        this.referencePointID = referencePointID;
        this.referencePointName = referencePointName;
    }

    @kotlin.Deprecated(message = "Obsolete. Use CheckIn instead.")
    private CheckInDBModel(Parcel in) {
        id = in.readLong();
        // photoPath, the names and comment may be null, which Parcel strings carry through
        // unchanged.
        photoPath = in.readString();
        referencePointID = in.readLong();
        referencePointLocalID = in.readLong();
        referencePointName = in.readString();
        poiGroupID = in.readLong();
        poiGroupLocalID = in.readLong();
        poiGroupName = in.readString();
        accuracy = in.readFloat();
        bearing = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readFloat();
        timeStamp = in.readLong();
        comment = in.readString();
        synced = in.readByte();
        status = in.readInt();
        // The ordinal is used as an array index, so a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        type = Type.values()[in.readInt()];
        poiType = in.readInt();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getReferencePointID() {
        return referencePointID;
    }

    public void setReferencePointID(long referencePointID) {
        this.referencePointID = referencePointID;
    }

    public String getReferencePointName() {
        return referencePointName;
    }

    public void setReferencePointName(String referencePointName) {
        this.referencePointName = referencePointName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public static final Creator<CheckInDBModel> CREATOR = new Creator<CheckInDBModel>() {
        @Override
        public CheckInDBModel createFromParcel(Parcel in) {
            return new CheckInDBModel(in);
        }

        @Override
        public CheckInDBModel[] newArray(int size) {
            return new CheckInDBModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Must mirror the Parcel constructor field for field; e.g. writing poiType before type
        // would swap those two values on read.
        dest.writeLong(id);
        dest.writeString(photoPath);
        dest.writeLong(referencePointID);
        dest.writeLong(referencePointLocalID);
        dest.writeString(referencePointName);
        dest.writeLong(poiGroupID);
        dest.writeLong(poiGroupLocalID);
        dest.writeString(poiGroupName);
        dest.writeFloat(accuracy);
        dest.writeFloat(bearing);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(speed);
        dest.writeLong(timeStamp);
        dest.writeString(comment);
        dest.writeByte(synced);
        dest.writeInt(status);
        // type must be non-null here, since its ordinal is taken without a check; after
        // setType(null) parcelling throws.
        dest.writeInt(type.ordinal());
        dest.writeInt(poiType);
    }

    public long getPoiGroupID() {
        return poiGroupID;
    }

    public void setPoiGroupID(long poiGroupID) {
        this.poiGroupID = poiGroupID;
    }

    public long getPoiGroupLocalID() {
        return poiGroupLocalID;
    }

    public void setPoiGroupLocalID(long poiGroupLocalID) {
        this.poiGroupLocalID = poiGroupLocalID;
    }

    public String getPoiGroupName() {
        return poiGroupName;
    }

    public void setPoiGroupName(String poiGroupName) {
        this.poiGroupName = poiGroupName;
    }

    @Override
    public String toString() {
        // Includes ids, names, time, photo path, synced, status and type, but not location,
        // accuracy, bearing, speed, comment or poiType.
        return "CheckInDBModel{" +
                "referencePointID=" + referencePointID +
                ", referencePointLocalID=" + referencePointLocalID +
                ", referencePointName='" + referencePointName + '\'' +
                ", poiGroupID=" + poiGroupID +
                ", poiGroupLocalID=" + poiGroupLocalID +
                ", poiGroupName='" + poiGroupName + '\'' +
                ", id=" + id +
                ", timeStamp=" + timeStamp +
                ", photoPath='" + photoPath + '\'' +
                ", synced=" + synced +
                ", status=" + status +
                ", type=" + type +
                '}';
    }
}
