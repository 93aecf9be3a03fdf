/*
 * Collects the result of a registration attempt. The setters return the same object so that calls
 * can be chained, as in RegistrationResponse(true).setClientId(id).setAlias(a). clientId, success,
 * company and alias can only be changed through those setters.
 */
package com.obvobex.info.androidtracker.models

class RegistrationResponse {

    constructor(success: Boolean) {
        this.success = success
    }

    var clientId: String? = null
        private set
    var success = false
        private set
    var company: String? = null
        private set
    var completeResponse: String? = null
    var alias: String? = null
        private set
    /**
     * errors, completeResponse, exceptionMessage and errorMsg have public setters and stay null
     * unless a caller assigns them.
     */
    var errors: List<RegistrationErrors>? = null
    var exceptionMessage: String? = null

    var errorMsg: String? = null

    fun setClientId(clientId: String?): RegistrationResponse {
        this.clientId = clientId
        return this
    }

    fun wasSuccessful(): Boolean {
        return success
    }

    fun setSuccess(success: Boolean): RegistrationResponse {
        this.success = success
        return this
    }

    fun setCompany(company: String?): RegistrationResponse {
        this.company = company
        return this
    }

    fun setAlias(alias: String?)  : RegistrationResponse {
        this.alias = alias
        return this
    }

    override fun toString(): String {
        return "RegistrationResponse(success=$success, company=$company, clientId=$clientId, alias=$alias, errors=$errors, completeResponse=$completeResponse, exceptionMessage=$exceptionMessage, errorMsg=$errorMsg)"
    }
}
