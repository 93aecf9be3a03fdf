/*
 * Describes a custom event reason and lets it travel between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and Creator.createFromParcel reads them back
 * in that same order. Adding or moving a field means changing both together. The static CREATOR
 * field is what the Parcel framework looks up to rebuild instances.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable

data class CustomEventReason(val id: Int, val name: String, val description: String, val iconId: Int, val iconColor: String, val poiIds: List<Int>?, val requiredFormIds : List<Int>, val requirePhoto: Boolean, val requireSignature: Boolean):Parcelable {

    class Creator : Parcelable.Creator<CustomEventReason> {
        override fun createFromParcel(source: Parcel) : CustomEventReason {
            val id = source.readInt()
            val name = source.readString()!!
            val description = source.readString()!!
            val iconResource = source.readInt()
            val iconColor = source.readString()!!
            // A leading 0 marks a null list; otherwise a 1 is followed by the size and the items,
            // so [4, 9] is read from 1, 2, 4, 9.
            val poiIds : MutableList<Int>? = if(source.readInt() == 0) null else {
                val size = source.readInt()
                (0 until size).map { source.readInt() }.toMutableList()
            }
            val size = source.readInt()
            val requiredFormIds : MutableList<Int> = (0 until size).map { source.readInt() }.toMutableList()
            // Booleans travel as ints, and any non-zero value reads back as true.
            val requirePhoto = source.readInt() != 0
            val requireSignature = source.readInt() != 0
            return CustomEventReason(id, name, description, iconResource, iconColor, poiIds, requiredFormIds, requirePhoto, requireSignature)
        }

        override fun newArray(size: Int): Array<CustomEventReason?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomEventReason> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(iconId)
        dest.writeString(iconColor)
        // The presence flag keeps a null poiIds distinct from an empty list after the round trip,
        // since an empty list is written as 1, 0.
        if(poiIds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(poiIds.size)
            poiIds.forEach { dest.writeInt(it) }
        }
        // requiredFormIds is non-null, so it is written as just a size and its items, with no
        // presence flag.
        dest.writeInt(requiredFormIds.size)
        requiredFormIds.forEach { dest.writeInt(it) }
        dest.writeInt(if (requirePhoto) 1 else 0)
        dest.writeInt(if (requireSignature) 1 else 0)
    }
}
