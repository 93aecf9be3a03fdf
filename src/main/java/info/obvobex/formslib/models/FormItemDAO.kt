package info.obvobex.formslib.models

/**
 * One answer of a form response (an entry of responseStack). response and responseDisplay are strings; for
 * takepicture and signature, response holds {"<index>":{"from_gallery","epoch_taken"}} and responseDisplay the
 * ImageProps of the photos.
 */
data class FormItemDAO(
    val id: Long = 0,
    val type: String? = null,
    val response: String? = null,
    val responseDisplay: String? = null,
    val repetition: Int = 0,
    val photosInfo: String? = null
)
