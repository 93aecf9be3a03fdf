package info.obvobex.formslib.models

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.parcelize.Parcelize

/**
 * A form definition, as stored in FormSummary.json: {"id","name","questions":[Question...]}.
 */
@Parcelize
data class FormDef(
    val id: Long = 0,
    val name: String = "",
    val questions: List<Question>? = null
) : Parcelable {
    /** The questions grouped by page number, in page order. */
    fun pages(): List<List<Question>> =
        questions.orEmpty().groupBy { it.page }.toSortedMap().values.toList()

    companion object {
        /** Null for a missing or unreadable definition. */
        fun generateForm(json: String?): FormDef? = try {
            Gson().fromJson(json, FormDef::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }
}

/**
 * One question: type is text, number, choice (one of options), takepicture, signature or send_to_contact (one
 * of the job contacts handed to the form). Questions with the same page are shown together.
 */
@Parcelize
data class Question(
    val id: Long = 0,
    val type: String = "",
    val title: String = "",
    val required: Boolean = false,
    val page: Int = 0,
    val options: List<String>? = null
) : Parcelable
