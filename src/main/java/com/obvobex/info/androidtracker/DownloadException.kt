/*
 * Unchecked exception carrying a download failure description for crash reporting.
 */
package com.obvobex.info.androidtracker

class DownloadException(message: String) : RuntimeException(message)
