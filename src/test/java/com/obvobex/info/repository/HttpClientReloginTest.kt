/*
 * Checks HttpClient's re-login behaviour against a local MockWebServer, with TrackerApi built from
 * no-op data-usage and session repositories, fixed credentials, and a listener that counts
 * logouts. Responses are queued in the order the client will ask for them. takeRequest then reads
 * the requests back in that same order. One test runs a 401, a login, and a retried call whose
 * body is returned. The other makes the login fail as well, which must end in
 * UnauthorizedException after three requests with exactly one logout reported.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.model.PasswordCredentials
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import java.net.InetAddress

/** The re-login rule every server call rests on, through TrackerApi's own wiring. */
class HttpClientReloginTest {
    private val server = MockWebServer()
    private var logouts = 0
    private lateinit var api: TrackerApi

    @Before
    fun setUp() {
        // Binding to loopback on port 0 lets the system pick a free port, and server.url then
        // carries that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The trailing slash is trimmed so that the base URL joined with paths such as
        // "/ajax/app/jobs.php" does not end up with a double slash.
        api = TrackerApi(
            ServerContainer(server.url("/").toString().trimEnd('/')), "android-test", false,
            object : DataUsageRepository {
                override fun add(endpoint: String, params: String, download: Boolean, bytes: Long, timestamp: Long) {}
                override fun addToDownloadedData(size: Int) {}
            },
            object : CredentialsRepository {
                override fun getUserCredentials() = PasswordCredentials("acme", "ann", "secret")
            },
            object : LogoutListener { override fun onLogout() { logouts++ } },
            emptyList(),
            object : SessionReporting { override fun saveSessionCookie(url: HttpUrl, cookies: List<Cookie>) {} },
        )
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun a401LogsInWithStoredCredentialsAndRetriesOnce() {
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("""{"success":true}"""))
        // This third response is the body of the retried call, which getWithLoginRetry returns
        // exactly as received.
        server.enqueue(MockResponse().setBody("""{"success":true,"data":[]}"""))

        assertEquals("""{"success":true,"data":[]}""", api.httpClient.getWithLoginRetry("/ajax/app/jobs.php", "cmd=x"))

        // The first request is the original call that got the 401, so it is read and dropped.
        server.takeRequest()
        val login = server.takeRequest()
        assertTrue(login.path!!.startsWith(LoginRepository.ENDPOINT_LOGIN))
        // The login is a form-encoded body built from the stored credentials, with client,
        // username and password in that order.
        assertTrue(login.body.readUtf8().contains("client=acme&username=ann&password=secret"))
        assertTrue(server.takeRequest().path!!.startsWith("/ajax/app/jobs.php?cmd=x"))
        assertEquals(0, logouts)
    }

    @Test
    fun aSecond401IsAnErrorAndA401OnLoginLogsOut() {
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"success":false}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        try {
            api.httpClient.getWithLoginRetry("/ajax/app/jobs.php")
            fail("a second 401 must throw")
        } catch (e: UnauthorizedException) {
            // Three requests reach the server before the exception is thrown, so all three queued
            // responses are used up.
            assertEquals(3, server.requestCount)
        }
        assertEquals(1, logouts)
    }
}
