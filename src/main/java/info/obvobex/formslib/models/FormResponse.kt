package info.obvobex.formslib.models

/**
 * A filled-in form as FormActivity2 returns it in extra_responses.
 */
data class FormResponse(val responseStack: List<FormItemDAO>? = null)
