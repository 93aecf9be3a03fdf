package info.obvobex.lib.auth

/**
 * Gson model of the server's reply to a request; a reply that cannot be read leaves success false.
 */
class StsaApiResponse(val success: Boolean = false)
