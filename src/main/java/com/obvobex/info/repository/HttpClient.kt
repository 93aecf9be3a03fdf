/*
 * Sends GET, POST and PUT requests through OkHttp to the host held by server, and logs the size of
 * each outgoing request and incoming body with dataUsageRepository. okHttpGet and okHttpPost make
 * a single attempt. sendWithLoginRetry, called directly or through the get, post and put wrappers,
 * repeats a request once after re-login on a first 401 and turns other error statuses into the
 * exception types declared here. The send paths share buildUrl and createRequestBody, and
 * errorMessageParser supplies error messages from response bodies.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import java.io.IOException
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import timber.log.Timber

class HttpClient(
    val server: ServerContainer,
    private val dataUsageRepository: DataUsageRepository,
    private val okHttpClient: OkHttpClient,
    private val loginRepository: LoginRepository,
    private val logoutListener: LogoutListener,
    val gson: Gson,
) {

    /**
     * Used only by sendWithLoginRetry to turn a non-empty error body into the message carried by
     * the thrown exception.
     */
    private val errorMessageParser = ErrorMessageParser(gson)

    /**
     * Carries the HTTP status. sendWithLoginRetry throws the not-retryable branch for 400, 402,
     * 403, 404, 409 and 410, and the retryable one for 500 and 503.
     */
    open class HttpException(val code: Int, message: String) : IOException(message)

    open class NotRetryableHttpException(code: Int, message: String) : HttpException(code, message)

    class BadRequestIOException(message: String) : NotRetryableHttpException(400, message)

    class ForbiddenIOException(message: String) : NotRetryableHttpException(403, message)

    class NotFoundIOException(message: String) : NotRetryableHttpException(404, message)

    class PaymentRequiredIOException(message: String) : NotRetryableHttpException(402, message)

    open class RetryableHttpException(code: Int, message: String) : HttpException(code, message)

    /**
     * received is false for outgoing and true for incoming traffic, and each entry is stamped with
     * the current wall-clock time in milliseconds.
     */
    private fun addDataConsumption(endpoint: String, params: String, received: Boolean, size: Long) {
        dataUsageRepository.add(endpoint, params, received, size, System.currentTimeMillis())
    }

    /**
     * Makes a single attempt with no login retry. The outgoing size is the URL length and the
     * incoming size is the body's character count. An error status throws only when
     * canThrowException is true; otherwise its body is returned like a success. A null body yields
     * an empty string, and a parenthesis-wrapped body is unwrapped.
     */
    fun okHttpGet(endpoint: String, params: String = "", canThrowException: Boolean = false): String? {
        val url = buildUrl(endpoint, params)
        val request = Request.Builder()
            .url(url)
            .build()
        addDataConsumption(endpoint, params, false, url.length.toLong())
        val response = okHttpClient.newCall(request).execute()
        if (canThrowException && !response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }
        val body = response.body
        return if (body != null) {
            val result = body.string()
            addDataConsumption(endpoint, params, true, result.length.toLong())
            body.close()
            removeParenthesisIfContains(result)
        } else {
            ""
        }
    }

    /**
     * canThrowException is fixed to false, so error statuses return their body, but an IOException
     * from execute itself still propagates.
     */
    fun okHttpGetNoException(endpoint: String, params: String): String? {
        return okHttpGet(endpoint, params, false)
    }

    /**
     * Only a login that fails with 401 notifies logoutListener; any other failed login is ignored
     * and the caller still retries the request.
     */
    private fun loginWithLogoutBroadcastOnFailure() {
        val response = loginRepository.login()
        if (!response.success && response.code == 401) {
            logoutListener.onLogout()
        }
    }

    /**
     * Logs and throws, so the retry loop ends on a second 401.
     */
    private fun reportUnauthorised(response: Response) {
        val exception: Exception = UnauthorizedException("Unauthorised: Endpoint has returned 401 twice $response")
        Timber.e(exception)
        throw exception
    }

    /**
     * Sends a single url-encoded form POST with no login retry, and any error status throws a
     * plain IOException. The outgoing log entry pairs params with the stringified values, while
     * the incoming one records values.toString(). A null body returns null, and the text is not
     * unwrapped from parentheses.
     */
    fun okHttpPost(
        endpoint: String, params: String,
        values: Map<String, String>,
    ): String? {
        val url = buildUrl(endpoint, params)
        val requestBody = createRequestBody(values, false)
        addDataConsumption(endpoint,
                params + ", " + values.stringify(),
                false,
                requestBody.contentLength())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
        val response = okHttpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }
        val body = response.body
        return if (body != null) {
            val result = body.string()
            addDataConsumption(endpoint, values.toString(), true, result.length.toLong())
            result
        } else {
            null
        }
    }

    /**
     * A null result becomes an empty string before unwrapping, so the returned text is never null.
     */
    fun getWithLoginRetry(endpoint: String, params: String = "", isApi: Boolean = false): String {
        val result = this.sendWithLoginRetry(Method.GET, endpoint, params, isApi = isApi)
        return removeParenthesisIfContains(result ?: "") ?: ""
    }

    /**
     * multipart selects a multipart form body instead of a url-encoded one.
     */
    fun postWithLoginRetry(
        endpoint: String, params: String = "",
        values: Map<String, String>,
        multipart: Boolean = false,
        isApi: Boolean = false,
    ): String? {
        return sendWithLoginRetry(Method.POST, endpoint, params, values, multipart, isApi)
    }

    fun putWithLoginRetry(
        endpoint: String, params: String = "",
        values: Map<String, String>,
        multipart: Boolean = false,
        isApi: Boolean = false,
    ): String? {
        return this.sendWithLoginRetry(Method.PUT,
                endpoint,
                params,
                values.toMap(),
                multipart,
                isApi)
    }

    /**
     * Builds one Request up front and sends it at most twice. It returns only after a successful
     * response, giving its body text or null when there is no body; every failure path throws.
     */
    fun sendWithLoginRetry(
        method: Method, endpoint: String, params: String, values: Map<String, String> = mapOf(),
        multipart: Boolean = false,
        isApi: Boolean = false,
    ): String? {
        val url = buildUrl(endpoint, params, isApi)
        // Picks the parameter text logged with each exchange. Params "id=5" with values {a=b} give
        // "id=5, [a=b]", and blank params give just "[a=b]"; GET logs params unchanged.
        val requestParam = when (method) {
            Method.POST -> {
                val parameter = if (params.isNotBlank()) {
                    params + ", " + values.stringify()
                } else {
                    values.stringify()
                }
                val requestBody = createRequestBody(values, multipart)
                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build()
                Pair(parameter, request)
            }
            Method.PUT -> {
                val parameter = if (params.isNotBlank()) {
                    params + ", " + values.stringify()
                } else {
                    values.stringify()
                }
                val requestBody = createRequestBody(values, multipart)
                val request = Request.Builder()
                    .url(url)
                    .put(requestBody)
                    .build()
                Pair(parameter, request)
            }
            Method.GET -> {
                val request = Request.Builder()
                    .url(url)
                    .build()
                Pair(params, request)
            }
        }
        val param = requestParam.first
        val request = requestParam.second
        var result: String? = null
        // A first 401 triggers a re-login and one retry; a second 401 is reported as unauthorised.
        for (i in 0..1) {
            val body = request.body
            // The outgoing size is the body's content length, or 0 for a GET.
            addDataConsumption(endpoint, param, false, body?.contentLength() ?: 0L)
            val response = okHttpClient.newCall(request).execute()
            val body2 = response.body
            // The body is read before the status check so that an error body is counted and can
            // feed the exception message.
            if (body2 != null) {
                result = body2.string()
                addDataConsumption(endpoint, param, true, result.length.toLong())
                body2.close()
            }
            if (response.isSuccessful) {
                break
            }
            val responseCode = response.code
            if (responseCode == 401 && i == 0) {
                loginWithLogoutBroadcastOnFailure()
            } else if (responseCode == 401 && i == 1) {
                reportUnauthorised(response)
            } else {
                // Falls back to the response description when the error body is empty.
                val message = if (result.isNullOrEmpty()) {
                    "Unexpected code $response"
                } else {
                    errorMessageParser.parseJsonError(url, result)
                }
                // Statuses not listed here, such as 429 or 502, throw a plain IOException rather
                // than an HttpException.
                when (responseCode) {
                    400 -> throw BadRequestIOException(message)
                    402 -> throw PaymentRequiredIOException(message)
                    403 -> throw ForbiddenIOException(message)
                    404 -> throw NotFoundIOException(message)
                    500, 503 -> throw RetryableHttpException(responseCode, message)
                    409, 410 -> throw NotRetryableHttpException(responseCode, message)
                    else -> throw IOException("Unexpected code $response")
                }
            }
        }
        return result
    }

    enum class Method {
        POST,
        PUT,
        GET,
    }

    /**
     * Empty values give an empty url-encoded form, but with multipart OkHttp's builder throws
     * IllegalStateException because it needs at least one part.
     */
    private fun createRequestBody(values: Map<String, String>, multipart: Boolean): RequestBody {
        return if (multipart) {
            val multiPartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            values.forEach {
                multiPartBuilder.addFormDataPart(it.key, it.value)
            }
            multiPartBuilder.build()
        } else {
            val formBuilder = FormBody.Builder()
            values.forEach {
                formBuilder.add(it.key, it.value)
            }
            formBuilder.build()
        }
    }

    /**
     * The host is joined to endpoint with no separator added. With host "h" and endpoint "/jobs",
     * params "12" with isApi give "h/jobs/12", params "q=a b" without isApi give "h/jobs?q=a%20b",
     * and blank params give "h/jobs". Only spaces are escaped.
     */
    private fun buildUrl(endpoint: String, params: String = "", isApi: Boolean = false): String {
        return if (params.isNotBlank()) {
            if (isApi) {
                "${server.host}$endpoint/$params"
            } else {
                "${server.host}$endpoint?${params.replace(" ", "%20")}"
            }
        } else {
            "${server.host}$endpoint"
        }
    }
}
