/*
 * Immutable label and phone pair that can travel in a Bundle or Intent as a Parcelable.
 * writeToParcel and createFromParcel must keep the same order, label then phone.
 */
package info.obvobex.formslib.wizard

import android.os.Parcel
import android.os.Parcelable

data class ExternalPhone(val label: String, val phone: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExternalPhone> = Creator()
    }

    class Creator : Parcelable.Creator<ExternalPhone> {
        override fun createFromParcel(source: Parcel): ExternalPhone =
            ExternalPhone(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int): Array<ExternalPhone?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(phone)
    }
}
