/*
 * Wraps one vehicle's route with its checksum, can drop already-visited points using the tracker
 * database, and is passed between components as a Parcelable. updateWithDB changes this instance
 * in place.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.obvobex.info.androidtracker.db.TrackerDB

class VehicleRoute(
    val vehicleRouteId: Long,
    @SerializedName("md5sum") var checksum: String,
    val route: Route
) : Parcelable {
    var dismissed = false;

    fun isDismissed(): Boolean {
        return dismissed
    }

    /**
     * Points whose id has an entry in the visits map are removed, and the map's values become
     * poisVisited; the same instance is returned so calls can be chained.
     */
    fun updateWithDB(db: TrackerDB): VehicleRoute {
        val pois = db.routeVisits(vehicleRouteId, true)

        this.route.points = route.points.filter { pois[it.id] == null }.toMutableList()
        this.route.poisVisited = ArrayList(pois.values)
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match createFromParcel. dismissed is not written, so a recreated route
     * starts undismissed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(vehicleRouteId)
        parcel.writeString(checksum)
        route.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<VehicleRoute> {
        override fun createFromParcel(parcel: Parcel): VehicleRoute {
            return VehicleRoute(
                parcel.readLong(),
                parcel.readString()!!,
                Route.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<VehicleRoute?> {
            return arrayOfNulls(size)
        }
    }


}
