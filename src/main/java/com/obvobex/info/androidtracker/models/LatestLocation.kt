/*
 * Holds a latitude, longitude and epoch timestamp, and implements Parcelable by hand.
 * createFromParcel must read two doubles and then a long, in the same order that writeToParcel
 * writes them.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable

data class LatestLocation(
    val latitude : Double,
    val longitude : Double,
    val timestamp : Long
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeLong(timestamp)
    }

    class Creator : Parcelable.Creator<LatestLocation> {
        override fun createFromParcel(parcel: Parcel): LatestLocation {
            return LatestLocation(parcel.readDouble(),parcel.readDouble(),parcel.readLong())
        }

        override fun newArray(size: Int): Array<LatestLocation?> {
            return Array(size){null}
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatestLocation> = Creator()
    }
}
