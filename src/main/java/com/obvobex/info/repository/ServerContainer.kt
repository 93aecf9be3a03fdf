package com.obvobex.info.repository

/**
 * Server host name
 */
class ServerContainer(
    host: String
) {
    /**
     * Server host name
     */
    var host: String = host.normalizeHost()
        set(value) {
            field = value.normalizeHost()
        }
}
