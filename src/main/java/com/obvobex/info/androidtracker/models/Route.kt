/*
 * Route bundles an id, a name and a type with a list of RoutePoints and a list of RouteVisits, and
 * flattens the whole object into an Android Parcel and back. writeToParcel writes the three scalar
 * fields, then writes each list as a count followed by its items. CREATOR.createFromParcel reads
 * everything back in that same sequence, so the two methods must change together.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable

class Route(
    val id: Long,
    val name: String,
    val type: Int,
    var points: MutableList<RoutePoint>,
    var poisVisited: MutableList<RouteVisit>
): Parcelable {
    /**
     * Counts entries in both lists together, e.g. 3 points and 2 visits give 5.
     */
    fun size(): Int{
        return points.size + poisVisited.size
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeLong(id)
        dest.writeString(name)
        dest.writeInt(type)
        // The count written ahead of each list is what createFromParcel reads to know how many
        // items follow before the next field starts.
        dest.writeInt(points.size)
        for(point in points){
            point.writeToParcel(dest,flags)
        }
        dest.writeInt(poisVisited.size)
        for(poi in poisVisited){
            poi.writeToParcel(dest,flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Route> {
        const val RT_REFPOINT_LIST = 0
        const val RT_REFPOINT_BAG = 2
        override fun createFromParcel(parcel: Parcel): Route {
            val id = parcel.readLong()
            val name = parcel.readString()
            val type = parcel.readInt()

            // Items are rebuilt with the element CREATORs directly. This matches writeToParcel,
            // which writes each element's fields inline with no class name before them.
            val psize = parcel.readInt()
            val points = ArrayList<RoutePoint>(psize)
            for(i in 0 until psize){
                points.add(RoutePoint.CREATOR.createFromParcel(parcel))
            }

            val vsize = parcel.readInt()
            val visitsAll = ArrayList<RouteVisit>(vsize)
            for(i in 0 until vsize){
                visitsAll.add(RouteVisit.CREATOR.createFromParcel(parcel))
            }

            return Route(
                id,
                name!!,
                type,
                points,
                visitsAll
            )
        }

        override fun newArray(size: Int): Array<Route?> {
            return arrayOfNulls(size)
        }
    }

}
