package info.obvobex.lib.jobs.models

/**
 * The schema of one custom job field: [title] names it to the user.
 */
class JobJsonSchemaItem(val title: String?)
