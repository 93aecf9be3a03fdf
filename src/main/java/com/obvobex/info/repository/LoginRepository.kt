/*
 * Logs the user in at the server's login endpoint in one of two ways: a stored token pair sent as
 * a GET query, or client, user and password posted as a form. login picks the path from whatever
 * credentials the credentials repository holds. Both paths share executeLoginRequest. It records
 * the request and response sizes for data usage, parses the body into a ServiceResponse and stamps
 * it with the HTTP code.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvobex.info.repository.internal.ServiceResponse
import com.obvobex.info.repository.model.PasswordCredentials
import com.obvobex.info.repository.model.TokenCredentials
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException
import java.net.URLEncoder

class LoginRepository(
    private val server: ServerContainer,
    private val dataUsageRepository: DataUsageRepository,
    private val gson: Gson,
    private val okHttpClient: OkHttpClient,
    private val userCredentialsRepository: CredentialsRepository,
) {

    companion object {
        const val ENDPOINT_LOGIN = "/login.php"
        /**
         * Both values are URL-encoded with UTF-8 before formatting, so a token "a b" becomes "a+b"
         * in the query.
         */
        const val PARAMS_TOKEN = "retcode=1&token=%s&refresh_token=%s"
    }

    fun login(): ServiceResponse {
        return when (val credentials = userCredentialsRepository.getUserCredentials()) {
            is TokenCredentials -> {
                loginWithToken(credentials.token, credentials.refreshToken)
            }
            is PasswordCredentials -> {
                loginWithCredentials(credentials.client, credentials.user, credentials.password)
            }
            null -> {
                // Having no stored credentials is reported as 401, the same code used for empty
                // local credentials.
                ServiceResponse(false).setCode(401)
            }
        }
    }

    fun loginWithToken(token: String, refreshToken: String): ServiceResponse {
        val paramsToken = String.format(PARAMS_TOKEN, URLEncoder.encode(token, "UTF-8"), URLEncoder.encode(refreshToken, "UTF-8"))
        val url = "${server.host}$ENDPOINT_LOGIN?$paramsToken"
        val request = Request.Builder()
            .url(url)
            .build()
        return executeLoginRequest(request)
    }

    fun loginWithCredentials(client: String, user: String, password: String): ServiceResponse {
        Timber.d("LOGIN Client: $client User: $user Password length: ${password.length}")
        // An empty client, user or password fails here with 401, and no request is sent.
        if (!validCredentials(client, user, password)) {
            Timber.d("LOGIN Response: invalid local credentials")
            return ServiceResponse(false).setCode(401)
        }
        val formBody = FormBody.Builder()
            .add("client", client)
            .add("username", user)
            .add("password", password)
            .add("rememberMe", "1")
            .add("retcode", "1")
            .build()
        val url = "${server.host}$ENDPOINT_LOGIN"
        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()
        return executeLoginRequest(request)
    }

    private fun validCredentials(client: String, user: String, password: String) =
        client.isNotEmpty() && user.isNotEmpty() && password.isNotEmpty()

    private fun executeLoginRequest(request: Request): ServiceResponse {
        return try {
            val response = okHttpClient.newCall(request).execute()
            // A GET token login has no body, so its upload size is logged as 0.
            dataUsageRepository.add(ENDPOINT_LOGIN, "", false, request.body?.contentLength() ?: 0, System.currentTimeMillis())
            val body = response.body
            // A redirect also counts as success, so a 3xx login reply is not treated as a failure.
            val success = response.isSuccessful || response.isRedirect
            val serviceResponse = if (body != null) {
                val responseString = body.string()
                dataUsageRepository.add(ENDPOINT_LOGIN, "", true, responseString.length.toLong(), System.currentTimeMillis())
                try {
                    // An empty body makes Gson return null, and malformed JSON throws. Both fall
                    // back to a bare ServiceResponse that carries only the success flag.
                    gson.fromJson(responseString, ServiceResponse::class.java) ?: ServiceResponse(success)
                } catch (e: JsonSyntaxException) {
                    ServiceResponse(success)
                }
            } else {
                ServiceResponse(success)
            }
            serviceResponse.setCode(response.code)
        } catch (e: IOException) {
            Timber.w(e, "LOGIN Response: IOException")
            // Network failures get code 999, which is outside the HTTP status range, so callers
            // can tell them apart from a server reply.
            ServiceResponse(false).setCode(999)
        }
    }
}
