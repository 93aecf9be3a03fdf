/*
 * Identifies a calendar event by account, calendar id and event id, and can travel between Android
 * components as a Parcelable. equalsCalendarId compares only the first two parts.
 */
package com.obvobex.info.androidtracker.models

import android.os.Parcel
import android.os.Parcelable

data class CalendarEventComposedId(
        val account: String,
        val calendarId: String,
        val eventId: String
): Parcelable  {

    fun equalsCalendarId(account: String, calendarId: String) = account == this.account && calendarId == this.calendarId

    /**
     * Write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(account)
        parcel.writeString(calendarId)
        parcel.writeString(eventId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CalendarEventComposedId> {
        override fun createFromParcel(parcel: Parcel): CalendarEventComposedId {
            // The !! assertions hold for parcels written by writeToParcel, since all three
            // properties are non-null.
            return CalendarEventComposedId(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CalendarEventComposedId?> {
            return arrayOfNulls(size)
        }

    }
}
