/*
 * Builds the one OkHttpClient and Gson instance that every repository here shares, then wires the
 * login, HTTP, preferences, jobs and job status repositories on top of them. Because they share
 * one client, the session cookie stored by a login is sent with later API calls. Properties are
 * initialized in declaration order, so the init block must assign okHttpClient before the
 * repository properties below read it.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obvobex.info.repository.internal.LocalDateConverter
import com.obvobex.info.repository.internal.LocalTimeConverter
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * TrackerApi in charge of communication API calls from the server.
 * @property dataUsageRepository Repository for monitoring downloaded and uploaded data
 * @property gson The main serialisation/deserialisation class for converting between Java objects and JSON
 */
open class TrackerApi internal constructor(
    val server: ServerContainer,
    userAgent: String,
    enableLogging: Boolean,
    @Deprecated("Use HttpClient instead")
    protected val dataUsageRepository: DataUsageRepository,
    userCredentialsRepository: CredentialsRepository,
    logoutListener: LogoutListener,
    httpInterceptors: List<Interceptor>,
    sessionReporting: SessionReporting,
) {
    @Suppress("DEPRECATION")
    @Deprecated("Use HttpClient instead")
    val okHttpClient: OkHttpClient
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalDate::class.java, LocalDateConverter())
        .registerTypeAdapter(LocalTime::class.java, LocalTimeConverter())
        .create()

    // Calling the constructor of TrackerApi doesn't involve asynchronous work and can be called
    // from the main thread safely.
    init {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        // The cookie manager accepts all cookies, but LoginCookieJar passes it only PHPSESSID from
        // login responses.
        val cookieJar = LoginCookieJar(
            cookieJar = JavaNetCookieJar(cookieManager),
            sessionReporting = sessionReporting,
        )

        val builder = OkHttpClient.Builder()
            .cookieJar(cookieJar) // Also logger does not reflect the cookies (because of CookieJar but it is okay)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val original = chain.request()
                // Every request, login included, gets a via query parameter that carries the user
                // agent.
                val url = original.url.newBuilder()
                    .addQueryParameter("via", userAgent)
                    .build()
                val requestBuilder = original.newBuilder().url(url)
                chain.proceed(requestBuilder.build())
            }

        @Suppress("DEPRECATION")
        val logging = HttpLoggingInterceptor()
        logging.setLevel(if (enableLogging) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // The logger is added after the via interceptor, so logged URLs include that parameter. It
        // does not see changes made later by the caller's interceptors.
        builder.addInterceptor(logging)

        // Caller-supplied interceptors run last, after the via parameter is added and the request
        // is logged.
        httpInterceptors.forEach {
            builder.addInterceptor(it)
        }

        okHttpClient = builder.build()
    }

    /**
     * Login uses the raw client rather than HttpClient, because HttpClient itself depends on this
     * repository.
     */
    val loginRepository = LoginRepository(
        server = this@TrackerApi.server,
        dataUsageRepository = dataUsageRepository,
        gson = gson,
        okHttpClient = okHttpClient,
        userCredentialsRepository = userCredentialsRepository,
    )

    val httpClient = HttpClient(
        server = this@TrackerApi.server,
        dataUsageRepository = dataUsageRepository,
        okHttpClient = okHttpClient,
        loginRepository = loginRepository,
        logoutListener = logoutListener,
        gson = gson,
    )

    val preferencesRepository = PreferencesRepository(
        httpClient = httpClient,
        gson = gson
    )

    val jobsRepository = ApiJobsRepository(
        httpClient = httpClient,
        gson = gson
    )

    val jobStatusesRepository = ApiJobStatusesRepository(
        httpClient = httpClient,
        gson = gson
    )
}
