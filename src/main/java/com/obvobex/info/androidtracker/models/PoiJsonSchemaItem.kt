/*
 * Describes one schema entry by a type string and by optional maxLength and maximum limits. Items
 * are built from JSON through Gson and are passed between Android components as a Parcelable.
 * mapFromJson reads each key of a JSONObject into its own item. writeToParcel and CREATOR must
 * keep the same field order and null flags.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obvobex.info.androidtracker.Log
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class PoiJsonSchemaItem(
    @SerializedName("type")
    private val typeValue: String,
    val maxLength : Int?,
    val maximum : Long?
) : Parcelable {

    /**
     * The value is lowercased with the default locale on every read, so "String" and "STRING" both
     * give "string", while typeValue keeps the raw text.
     */
    val type : String
        get() {
            return typeValue.lowercase(Locale.getDefault())
        }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(typeValue)
        // Each nullable limit is written as a 0 or 1 presence flag, and its value follows only
        // when the flag is 1. createFromParcel reads the flags in the same order.
        if (maxLength == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxLength)
        }
        if (maximum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(maximum)
        }
    }

    companion object {
        fun fromJson(gson: Gson, jsonString: String): PoiJsonSchemaItem? {
            return gson.fromJson(jsonString, PoiJsonSchemaItem::class.java)
        }

        fun mapFromJson(gson: Gson, jsonObject: JSONObject): Map<String, PoiJsonSchemaItem> {
            val result = mutableMapOf<String, PoiJsonSchemaItem>()
            try {
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Each value is turned back into a JSON string and parsed on its own, and
                    // entries for which Gson returns null are skipped. A JSONException ends the
                    // loop, but items read before it are kept.
                    fromJson(gson, jsonObject.get(key).toString())?.let {
                        result[key] = it
                    }
                }
            } catch (e: JSONException) {
                Log.e(e.message.orEmpty())
            }
            return result
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PoiJsonSchemaItem> = object: Parcelable.Creator<PoiJsonSchemaItem> {

            override fun createFromParcel(parcel: Parcel): PoiJsonSchemaItem {
                return PoiJsonSchemaItem(
                    parcel.readString()!!,
                    if (0 != parcel.readInt()) parcel.readInt() else null,
                    if (0 != parcel.readInt()) parcel.readLong() else null
                )
            }

            override fun newArray(size: Int): Array<PoiJsonSchemaItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
