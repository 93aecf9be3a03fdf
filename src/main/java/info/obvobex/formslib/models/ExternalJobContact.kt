package info.obvobex.formslib.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A job whose contact a send_to_contact question can pick; startDateTime in epoch milliseconds.
 */
@Parcelize
data class ExternalJobContact(
    val title: String,
    val startDateTime: Long,
    val contactName: String?,
    val contactEmail: String?,
    val contactPhone: String?
) : Parcelable
