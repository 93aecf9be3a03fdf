package info.obvobex.lib.jobs

import java.io.Serializable

/**
 * A form filled for a job: the stored response, the form's name and when it was completed (epoch ms).
 */
data class FormResult(val responseId: Long, val formName: String, val timestamp: Long) : Serializable
