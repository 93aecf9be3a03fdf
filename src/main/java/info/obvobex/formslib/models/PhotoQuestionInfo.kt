package info.obvobex.formslib.models

/**
 * One photo of a form response, with the question and repetition it answers.
 */
data class PhotoQuestionInfo(
    val id: Long,
    val uriStr: String,
    val path: String?,
    val type: String?,
    val repetition: Int
)
