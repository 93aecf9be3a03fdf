/*
 * Reads a picked contact's details from the Android contacts provider, using the content URI
 * carried in the Intent's data. getContactInfo queries that URI. For each returned row it runs
 * separate phone and email queries keyed by the contact id and joins the results into
 * comma-separated strings. getContactPhone instead reads just a number column from the first row
 * of the URI itself. Both return empty strings rather than null when nothing is found.
 */
package com.obvobex.info.androidtracker.models

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract

data class ContactInfo(val name: String, val phones: String, val emails: String) {
    companion object {
        fun getContactInfo(context: Context, intent: Intent): ContactInfo {
            val cr = context.contentResolver
            val uri = intent.data
            var name = ""
            var phoneNumbers = ""
            var emails = ""
            val cursor: Cursor?
            cursor = if (uri != null) {
                cr.query(uri, null, null, null, null)
            } else {
                // Without a URI there is nothing to query, so all three fields come back empty.
                return ContactInfo(name, phoneNumbers, emails)
            }
            if (cursor != null) {
                // Each row overwrites name, so the last row wins, while phones and emails keep
                // accumulating across rows.
                while (cursor.moveToNext()) {
                    try {
                        val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                        name = cursor.getString(
                                cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                        try {
                            // HAS_PHONE_NUMBER is read as text and parsed; a non-numeric value
                            // throws NumberFormatException, a subtype of IllegalArgumentException,
                            // and lands in the inner catch.
                            val phoneCount = cursor.getString(
                                    cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toInt()
                            var pCur: Cursor?
                            if (phoneCount > 0) {
                                pCur = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        arrayOf(id),
                                        null)
                                if (pCur != null) {
                                    val phoneDataIndex = pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                    while (pCur.moveToNext()) {
                                        // Every number is followed by a comma and space; for
                                        // numbers A and B this builds "A, B, ", which the next
                                        // step trims to "A, B".
                                        phoneNumbers += (pCur.getString(phoneDataIndex) + ", ")
                                    }
                                    if (!phoneNumbers.isEmpty()) {
                                        phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length - 2)
                                    }
                                    pCur.close()
                                }
                            }
                            // Emails are queried whether or not the contact has a phone, reusing
                            // the same cursor variable, and are joined the same way as the
                            // numbers.
                            pCur = cr.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id), null)
                            if (pCur != null) {
                                val emailDataIndex = pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)
                                while (pCur.moveToNext()) {
                                    emails += (pCur.getString(emailDataIndex) + ", ")
                                }
                                if (!emails.isEmpty()) {
                                    emails = emails.substring(0, emails.length - 2)
                                }
                                pCur.close()
                            }
                        } catch (e: IllegalArgumentException) {
                            // A missing column makes getColumnIndexOrThrow throw; the error is
                            // only logged and the loop goes on to the next row.
                            e.printStackTrace()
                        }
                    } catch (e: IllegalArgumentException) {
                        // Reached when the id or display name column is missing, which skips the
                        // phone and email lookups for that row.
                        e.printStackTrace()
                    }
                }
                cursor.close()
            }
            return ContactInfo(name, phoneNumbers, emails)
        }

        /**
         * Expects the picked URI's rows to carry the phone NUMBER column; if they don't,
         * getColumnIndex returns -1 and an empty string is returned.
         */
        fun getContactPhone(context: Context, intent: Intent): String {
            val cr = context.contentResolver
            val uri = intent.data
            var phone = ""
            var cursor: Cursor? = null
            if (uri != null) {
                cursor = cr.query(uri, null, null, null, null)
            }
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves the result empty.
                if (cursor.moveToFirst()) {
                    val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    if (numberIndex >= 0) {
                        phone = cursor.getString(numberIndex)
                    }
                }
            }
            cursor?.close()
            return phone
        }
    }
}
