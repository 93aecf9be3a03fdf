/*
 * RoutePoint is one named coordinate of a route, tied to a group id and ordered by a sequence
 * number. Gson maps the JSON keys "y" and "x" to latitude and longitude, and "group_id" and "seq"
 * to the last two fields. The Parcelable methods copy all six fields in one fixed order.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RoutePoint(
    val id: Long,
    val name: String,
    @SerializedName("y")
    val latitude: Double,
    @SerializedName("x")
    val longitude: Double,
    @SerializedName("group_id")
    val groupID: Long,
    @SerializedName("seq")
    val sequence: Int
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeLong(id)
        dest.writeString(name)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeLong(groupID)
        dest.writeInt(sequence)
    }

    companion object CREATOR : Parcelable.Creator<RoutePoint> {
        override fun createFromParcel(parcel: Parcel): RoutePoint {
            // Named arguments are evaluated in the order they are written, so the reads run id,
            // name, latitude, longitude, groupID, sequence. That is exactly the order
            // writeToParcel uses.
            return RoutePoint(
                id = parcel.readLong(),
                name = parcel.readString()!!,
                latitude = parcel.readDouble(),
                longitude = parcel.readDouble(),
                groupID = parcel.readLong(),
                sequence = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RoutePoint?> {
            return arrayOfNulls(size)
        }
    }
}
