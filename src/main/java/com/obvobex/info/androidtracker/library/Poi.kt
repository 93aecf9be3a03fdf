/*
 * Poi holds a point of interest (a centre, radius, shape flag, corners string, group and server
 * ids, bounding box and extra fields) and passes it between Android components through a Parcel.
 * writeToParcel and Creator.createFromParcel must handle fields in the same order. Each nullable
 * number is preceded by an int flag, 0 for null and 1 for present. The vertex list is built on
 * demand from corners, and assigning it rewrites corners.
 */
package com.obvobex.info.androidtracker.library

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

data class Poi(
    val localId: Long,
    val serverId: Long?,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double = 10.0,
    val isRound: Int = 1,
    var localGroupId: Long?,
    val serverGroupId: Long?,
    var corners: String,
    val area: Double,
    val remoteId: String?,
    val type: Int = 0,
    val address: String? = null,
    val contact: String? = null,
    val customFields: Map<String, String> = emptyMap(),
    val southWestLatitude: Double,
    val southWestLongitude: Double,
    val northEastLatitude: Double,
    val northEastLongitude: Double,
    val eventId: Long? = null,
    val useAsAddress: Boolean?
) : Parcelable {

    /**
     * Only the value 1 counts as circular; any other isRound value, such as 0 or 2, gives false.
     */
    val isCircular: Boolean
        get() = isRound == 1

    /**
     * Reading vertices here may trigger parsing of corners on first access, so this is more than a
     * plain field check.
     */
    val isPolygonal: Boolean
        get() = vertices.isNotEmpty()

    // Lazily parsed from corners; assigning re-serializes corners
    var vertices: List<LatLng> =
        emptyList()
        get() {
            // An empty list doubles as the not-yet-parsed marker, so corners that parse to no
            // vertices are parsed again on every read.
            if (field.isEmpty()) {
                field = parseVertices()
            }
            return field
        }
        set(value) {
            field = value
            // Keeps corners in step with the new list, because writeToParcel writes corners and
            // not vertices.
            corners = serializeVertices()
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        parcel.run {
            writeLong(localId)
            // Presence flag: 1 followed by the long, or a lone 0 for null; createFromParcel reads
            // this flag to decide whether a long follows.
            if (serverId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(serverId)
            }
            writeString(name)
            writeDouble(latitude)
            writeDouble(longitude)
            writeDouble(radius)
            writeInt(isRound)
            // Copied to a local because localGroupId is a var, which Kotlin cannot smart-cast to
            // non-null.
            val groupId = localGroupId
            if (groupId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(groupId)
            }
            if (serverGroupId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(serverGroupId)
            }
            writeString(corners)
            writeDouble(area)
            writeString(remoteId)
            writeInt(type)
            writeString(address)
            writeString(contact)
            // Write custom fields
            writeInt(customFields.size)

            // After the count, each entry is written as key then value, so two entries give count
            // 2 followed by four strings.
            customFields.entries.forEach {
                writeString(it.key)
                writeString(it.value)
            }
            writeDouble(southWestLatitude)
            writeDouble(southWestLongitude)
            writeDouble(northEastLatitude)
            writeDouble(northEastLongitude)
            if (eventId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(eventId)
            }
            if (useAsAddress == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // A non-null Boolean takes two ints: flag 1, then 1 for true or 0 for false.
                writeInt(if (useAsAddress) 1 else 0)
            }
        }

    class Creator : Parcelable.Creator<Poi> {
        override fun createFromParcel(parcel: Parcel): Poi =
            parcel.run {

                // Arguments are positional and read in exactly the write order, so moving a field
                // on either side shifts every later value.
                Poi(
                    readLong(),
                    if (readInt() == 0) null else readLong(),
                    readString()!!,
                    readDouble(),
                    readDouble(),
                    readDouble(),
                    readInt(),
                    if (readInt() == 0) null else readLong(),
                    if (readInt() == 0) null else readLong(),
                    readString()!!,
                    readDouble(),
                    readString(),
                    readInt(),
                    readString(),
                    readString(),
                    readInt().let { count ->
                        LinkedHashMap<String, String>(count).also {
                            repeat(count) { _ ->
                                val key = readString()
                                val value = readString()

                                // Pairs with a null key or value are dropped, so the rebuilt map
                                // can hold fewer than count entries.
                                if (key != null && value != null) {
                                    it[key] = value
                                }
                            }
                        }
                    },
                    readDouble(),
                    readDouble(),
                    readDouble(),
                    readDouble(),
                    if (readInt() == 0) null else readLong(),
                    if (readInt() == 0) null else readInt() != 0
                )
            }

        override fun newArray(size: Int): Array<Poi?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Poi> = Creator()
    }
}
