package info.obvobex.lib.jobs.models

/**
 * The schema of one custom job field; nothing reads its keywords.
 */
class JobJsonSchemaItem
