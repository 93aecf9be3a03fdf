/*
 * RouteVisit holds an optional CheckIn and a group id, plus mutable id, vehicleRouteID, poiType
 * and timestamp fields, and copies all six through an Android Parcel. writeToParcel and the Parcel
 * constructor use the same order: the two constructor values first, then the four mutable fields.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable
import com.obvobex.info.androidtracker.db.CheckIn

class RouteVisit(val checkIn: CheckIn?, val groupID: Long) : Parcelable {
    /**
     * The ids stay -1, the timestamp stays 0 and poiType stays CHECKIN_NONE unless they are
     * assigned later, set by the three-argument constructor, or restored from a Parcel.
     */
    var id = -1L
    var vehicleRouteID = -1L
    var poiType = CHECKIN_NONE
    var timestamp = 0L

    constructor(checkIn: CheckIn, groupID: Long, poiType: Int): this(checkIn, groupID){
        this.poiType = poiType
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeParcelable(checkIn, flags)
        dest.writeLong(groupID)
        dest.writeLong(id)
        dest.writeLong(vehicleRouteID)
        dest.writeInt(poiType)
        dest.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RouteVisit> {
        override fun createFromParcel(parcel: Parcel): RouteVisit {
            return RouteVisit(parcel)
        }

        override fun newArray(size: Int): Array<RouteVisit?> {
            return arrayOfNulls(size)
        }

        const val CHECKIN_NONE = 0
        const val CHECKIN_EFFECTIVE = 1
        const val CHECKIN_NOT_EFFECTIVE = 2
    }

    constructor(parcel: Parcel) : this(
        checkIn = parcel.readParcelable<CheckIn>(CheckIn::class.java.classLoader),
        groupID = parcel.readLong()
    ) {
        // These reads run after the property initializers, so the values from the Parcel replace
        // the defaults.
        id = parcel.readLong()
        vehicleRouteID = parcel.readLong()
        poiType = parcel.readInt()
        timestamp = parcel.readLong()
    }

}
