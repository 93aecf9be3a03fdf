/*
 * Wraps the tracker server's HTTP endpoints for the Android app. StsaApi extends TrackerApi,
 * handing it a user agent, a data-usage repository, credentials, a logout listener and two OkHttp
 * interceptors, and it implements ApiPoiRepository. Each public method builds a query from the
 * companion's endpoint and parameter constants and sends it through the inherited httpClient,
 * mostly with the login-retry calls. It then turns the reply into models, booleans, result enums
 * or thrown inner exceptions. Failure handling differs per method: many print the stack trace and
 * return null, false, -1 or an empty list, while POI create and update, geofence group creation,
 * OneSignal registration and check-in photo upload can throw. Top-level helpers at the end turn a
 * Poi into form values typed by a custom-field schema, URL-encode strings, build the user agent
 * and flatten ContentValues to a string map.
 */
package com.obvobex.info.androidtracker.api

import android.content.ContentValues
import android.content.Context
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.CrashReporting
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toLibPoi
import com.obvobex.info.androidtracker.library.toPoi
import com.obvobex.info.androidtracker.models.ApiPoi
import com.obvobex.info.androidtracker.models.CheckInPhoto
import com.obvobex.info.androidtracker.models.DeviceInfo
import com.obvobex.info.androidtracker.models.ReferencePoint
import com.obvobex.info.androidtracker.models.RegistrationErrors
import com.obvobex.info.androidtracker.models.RegistrationResponse
import com.obvobex.info.androidtracker.models.VehicleRoute
import com.obvobex.info.androidtracker.poi.PoisJsonSchemaRepository
import com.obvobex.info.androidtracker.utils.toPoiGroup
import com.obvobex.info.androidtracker.utils.toPoiGroupList
import com.obvobex.info.repository.HttpClient
import com.obvobex.info.repository.ServerContainer
import com.obvobex.info.repository.TrackerApi
import com.obvobex.info.repository.UserStatusApiRepository
import com.obvobex.info.repository.internal.ServiceResponse
import com.obvobex.info.repository.model.Preferences
import info.obvobex.formslib.utils.getEncodedBitmap
import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.models.Poi as LibPoi
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.lib.pois.models.PoiJsonSchemaItem
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.util.Locale
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import org.json.JSONException
import org.json.JSONObject
import com.obvobex.info.androidtracker.R

/**
 * The application context must be a TrackerApp, because the data-usage repository, the credentials
 * and the logout wiring are all taken from it by cast; any other context type fails with
 * ClassCastException at construction.
 */
class StsaApi constructor(
    private val context: Context,
    serverContainer: ServerContainer
) : TrackerApi(
    serverContainer,
    userAgent(context),
    false,
    TrackerDataUsageRepository(
        context.applicationContext as TrackerApp,
        AppDB.getInstance(context).dataConsumptionDao()
    ),
    (context.applicationContext as TrackerApp).userCredentialsRepository,
    TrackerLogoutListener(context),
    listOf(
        Interceptor {
            /**
             * Tags traffic from the calling thread with 0 before the request goes on, so sockets
             * opened for it carry a stats tag.
             */
            TrafficStats.setThreadStatsTag(0)
            return@Interceptor it.proceed(it.request())
        },
        Interceptor {
            // Measures time around proceed with the monotonic elapsed clock, so the duration
            // covers the network exchange and any later interceptors. It reports method, URL,
            // status code and milliseconds to CrashReporting and returns the response unchanged.
            val request = it.request()
            val start = SystemClock.elapsedRealtime()
            val response = it.proceed(request)
            val duration = SystemClock.elapsedRealtime() - start

            CrashReporting.response(request.method, request.url, response.code, duration)
            return@Interceptor response
        }
    ),
    CrashReporting
), ApiPoiRepository {

    // The %s slots are filled with String.format in the methods below, and templates ending in '='
    // get their value appended directly.
    companion object {
        private const val PARAMS_DEVICE = "d="
        private const val ENDPOINT_ANDROID = "/android.php"
        private const val ENDPOINT_LOGOUT = "/logout.php"
        private const val API_POI = "/api/poi"
        private const val API_ADDRESS = "/api/address"
        private const val ENDPOINT_REF_POINTS = "/ajax/refpoints.php"
        private const val URL_CREATE_GEOFENCE_GROUP = "/ajax/namedPlaceGroups.php?cmd=create"
        private const val ENDPOINT_GEOFENCE_GROUPS = "/ajax/namedPlaceGroups.php"
        private const val ENDPOINT_REGISTER = "/ajax/register.php"
        private const val ENDPOINT_TRACKER = "/ajax/app/tracker.php"
        private const val ENDPOINT_NOTIFICATIONS = "/ajax/notifications.php"
        private const val ENDPOINT_VEHICLE_ROUTES = "/ajax/vehRoutes.php"
        private const val API_POIS = "/api/pois"
        private const val ENDPOINT_TICKETS = "/ajax/tickets.php"
        private const val ENDPOINT_UPLOAD_PHOTO = "/ajax/uploadPhoto.php"
        private const val ENDPOINT_VERSION_CHECK = "/ajax/app/versionCheck.php"
        private const val ENDPOINT_NAMED_PLACES = "/ajax/namedPlaces.php"
        /**
         * Placed in the downloadPoisAndCount query as is, commas unencoded.
         */
        private const val API_POI_FIELDS =
            "id,name,use_as_address,y,x,corners,radius,type,contact,url,is_round," +
                "address,deactivated,group_id,custom_fields,user_ids,poi_group_name," +
                "address,area,remote_id"
        /**
         * Order is lower-left longitude, lower-left latitude, upper-right longitude, upper-right
         * latitude.
         */
        private const val PARAMS_BOUNDING_BOX = "v=1&c=1&bb=%s,%s,%s,%s"
        private const val PARAMS_REGISTER_WITH_CODE =
            "make=%s&model=%s&os_version=%s&phone_type=Android&batch=%s&code=%s"
        private const val PARAMS_REGISTER_WITHOUT_CODE =
            "make=%s&model=%s&os_version=%s&phone_type=Android&batch=%s"

        private const val PARAMS_REGISTER = "make=%s&model=%s&os_version=%s"

        private const val PARAMS_SEND_PHONE_INFO =
            "cmd=setPhoneInfo&batch=%s&make=%s&model=%s&os_version=%s&app=android-tracker"

        private const val PARAMS_SEARCH_BY_NAME = "v=1&c=1&n=%s"

        private const val PARAMS_COMMAND_GET_BY_IMEI = "cmd=getByImei&imei="

        private const val PARAMS_VERSION_CHECK = "os=android&appName=tracker&installedVersion="

        private const val PARAMS_COMMAND_SAVE = "cmd=save"

        private const val PARAMS_ADD_PHOTO = "cmd=addPhoto&id="
        private const val PARAMS_GET_PHOTOS = "cmd=getPhotos&id="

        private const val PARAMS_COMMAND_LIST = "cmd=list"

        /**
         * guid takes the device's unique id as given and player_id the URL-encoded value; see
         * oneSignalRegister.
         */
        private const val PARAMS_OS_REGISTER =
            "cmd=register&app=tracker&guid=%s&player_id=%s"
    }

    // The helper repositories below receive the base class's httpClient and gson, so their
    // requests go through the same client and interceptors as this class.
    val userStatusApiRepository: UserStatusApiRepository = UserStatusApiRepository(
        httpClient, gson
    )

    val apiFormsRepository = ApiFormsRepository(
        serverContainer,
        httpClient,
        gson,
        userAgent(context)
    )

    val apiCustomEventReasonsRepository = ApiCustomEventReasonsRepository(
        httpClient,
        gson
    )

    val apiUsersRepository = ApiUsersRepository(
        httpClient,
        gson
    )

    val poisJsonSchemaRepository = PoisJsonSchemaRepository(
        (context.applicationContext as TrackerApp).preferences,
        httpClient,
        gson
    )

    // Receives server preferences after a login, but only when the caller passes updatePrefs.
    private val prefsRepository = PrefsRepository((context.applicationContext as TrackerApp))

    // Result of uploadPoiImage. MISSING_FILE means the local file is gone, and FATAL_UPLOAD_ERROR
    // means the client reported a non-retryable HTTP failure. UPLOAD_ERROR covers any other
    // failure or an unsuccessful reply.
    enum class ImageUploadResult {
        SUCCESS,
        UPLOAD_ERROR,
        MISSING_FILE,
        FATAL_UPLOAD_ERROR,
    }

    // Changes the host on the inherited server object, so later requests made through this
    // instance use the new host.
    fun setServer(server: String) {
        super.server.host = server
    }

    // Delegates to the login repository and never fetches preferences.
    fun login(): ServiceResponse {
        return loginRepository.login()
    }

    // Logs in with the token pair and then fetches and stores preferences, but only when the login
    // succeeded and updatePrefs is true. The login response is returned either way.
    fun loginWithToken(token: String, refreshToken: String, updatePrefs: Boolean = false): ServiceResponse {
        val response = loginRepository.loginWithToken(token, refreshToken)
        fetchPrefs(response.success, updatePrefs)
        return response
    }

    // Both flags must be true, or no preferences request is made.
    private fun fetchPrefs(success: Boolean, updatePrefs: Boolean) {
        if (success && updatePrefs) {
            val prefs = preferencesRepository.getPreferences()
            prefsRepository.storePrefs(prefs)
        }
    }

    // Same flow as loginWithToken, using client, user and password instead of tokens.
    fun loginWithCredentials(
        client: String,
        user: String,
        password: String,
        updatePrefs: Boolean = false
    ): ServiceResponse {
        val response = loginRepository.loginWithCredentials(client, user, password)
        fetchPrefs(response.success, updatePrefs)
        return response
    }

    @Deprecated(
        "Should no longer be used",
        replaceWith = ReplaceWith("httpClient.putWithLoginRetry(endpoint, params, values)", "com.obvobex.info.repository.HttpClient")
    )
    // Flattens the ContentValues with toMap, so every value is sent in its string form, and issues
    // a PUT with login retry.
    private fun putWithLoginRetry(
        endpoint: String,
        params: String = "",
        values: ContentValues
    ): String? {
        return httpClient.sendWithLoginRetry(HttpClient.Method.PUT, endpoint, params,values.toMap())
    }

    // Sends 'd=<id>' followed directly by the serialized location as a GET to the android
    // endpoint. Any exception from the request is printed, so a null result means either a failed
    // request or a null reply.
    fun reportLocation(uniqueId: String, serializedLocation: String): String? {
        var response: String? = null
        try {
            val postData = buildReportingParams(uniqueId, serializedLocation)

            // The full query, including the device id and the location, is logged.
            Log.v("LOCATION-SENDER Reporting location: /android.php?$postData")
            try {
                response = httpClient.okHttpGet(ENDPOINT_ANDROID, postData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: SSLHandshakeException) {
            e.printStackTrace()
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
        }

        return response
    }

    // Any reply containing 'OK PING' counts as registered, even when it is not valid JSON. When it
    // also parses with a non-null vehicle, the app's deviceInfo is replaced. Exceptions thrown by
    // the request itself are not caught here.
    fun isRegistered(uniqueID: String): Boolean {
        val app = context.applicationContext as TrackerApp
        val response = httpClient.okHttpGet(ENDPOINT_ANDROID, PARAMS_DEVICE + uniqueID) ?: ""
        val registered = response.contains("OK PING")
        if (response.contains("OK PING")) {
            try {
                val json = JSONObject(response)
                if (!json.isNull("vehicle")) {
                    val vehicle = json.optString("vehicle", "Android")
                    val deviceInfo = DeviceInfo(vehicle)
                    app.deviceInfo = deviceInfo
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return registered
    }

    // An IOException is printed and gives null.
    fun sendLogoutRequest(): String? {
        var response: String? = null
        try {
            response = httpClient.okHttpGet(ENDPOINT_LOGOUT)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return response
    }

    // Example: id 'abc' and location '&lat=1&lon=2' give 'd=abc&lat=1&lon=2'; the location string
    // must bring its own '&' separators.
    private fun buildReportingParams(uniqueID: String, serializedLocation: String): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(
            String.format(
                "$PARAMS_DEVICE%s", uniqueID
            )
        )

        stringBuilder.append(serializedLocation)
        return stringBuilder.toString()
    }

    // Fetches by server id through getSingleRefPoint and converts the result, null included, to
    // the library model.
    override fun getSinglePoi(serverId: Long): LibPoi? {
        val poi = getSingleRefPoint(serverId)
        return poi.toLibPoi()
    }

    override suspend fun fetchAddress(latitude: Double, longitude: Double): String? {
        // Runs the blocking request on the IO dispatcher. An IOException, JSONException,
        // JsonParseException or an empty reply gives null.
        return withContext(Dispatchers.IO) {
            var address: String? = null
            try {
                // The coordinates form a path suffix: 40.4 and -3.7 give '40.4/-3.7'. The reply's
                // data field is then decoded a second time into AddressJson, and a missing value
                // at either step leaves null.
                val response = httpClient.getWithLoginRetry(
                    endpoint = API_ADDRESS,
                    params = "$latitude/$longitude"
                )
                val addressResponse = gson.fromJson(response, AddressResponse::class.java)
                val addressJson = gson.fromJson(
                    addressResponse?.data,
                    AddressJson::class.java
                )
                address = addressJson?.address
            } catch (e: IOException) {
            } catch (e: JSONException) {
            } catch (e: JsonParseException) {
            }

            address
        }
    }

    // Passes the id unchanged to getPoiImages.
    override suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage> {
        return getPoiImages(localPoiId)
    }

    // Returns null when success is not true, when ReferencePoint builds no point from data, or on
    // IOException or JSONException.
    fun getSingleRefPoint(id: Long): Poi? {
        try {
            val response = httpClient.getWithLoginRetry(API_POI, "$id", true)
            val json = JSONObject(response)
            if (json.optBoolean("success")) {
                val poiJson = json.getJSONObject("data")
                val refPoint = ReferencePoint.getPoi(poiJson)
                return refPoint?.toPoi()
            }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    fun fetchPoisByBounds(
        bottomLeft: LatLng,
        upperRight: LatLng
    ): List<Poi> {
        try {
            // Example: bottomLeft (40.0, -3.5) and upperRight (40.5, -3.0) give
            // 'v=1&c=1&bb=-3.5,40.0,-3.0,40.5', longitude first.
            val params = String.format(
                PARAMS_BOUNDING_BOX,
                bottomLeft.longitude,
                bottomLeft.latitude,
                upperRight.longitude,
                upperRight.latitude
            )
            val result =
                httpClient.getWithLoginRetry(
                    ENDPOINT_REF_POINTS,
                    params
                )
            val json = JSONObject(result)
            // Every reference point in the reply is converted. An IOException or JSONException
            // yields an empty list, so an empty result doesn't distinguish failure from an area
            // with no points.
            val referencePointsList = ReferencePoint.parseReferencePointsList(json)
            return referencePointsList.map { it.toPoi() }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ArrayList()
    }

    // Posts the schema-typed values and returns the new server id, or -1 when success is true but
    // no id is present. Errors are thrown. A null reply gives PoiCreationErrorException with an
    // empty message, and the duplicate-location text in either language gives
    // PoiAlreadyExistsException. A case-insensitive 'Auth error' gives AuthErrorException, and
    // anything else gives PoiCreationErrorException carrying the raw reply. A non-JSON reply
    // throws JSONException to the caller.
    fun createPoi(poi: Poi, jsonSchema: Map<String, PoiJsonSchemaItem?>?): Long {
        val apiValues = poi.apiValues(jsonSchema)
        val response = httpClient.postWithLoginRetry(
            endpoint = API_POI,
            values = apiValues.toMap()
        )

        if (response == null) {
            throw PoiCreationErrorException("")
        }

        val json = JSONObject(response)
        if (json.optBoolean("success")) {
            return json.optLong("id", -1)
        } else {
            if (response.contains("Not unique at this lat,lon")
                || response.contains("Ya existe en esas coordenadas")) {

                throw PoiAlreadyExistsException(response)
            } else if (response.contains("Auth error", true)) {
                throw AuthErrorException(response)
            }

            throw PoiCreationErrorException(response)
        }
    }

    // PUTs the values to the POI path with the server id appended, and on success rebuilds the POI
    // from the returned data object. Failure handling matches createPoi, including JSONException
    // reaching the caller.
    fun updatePoi(poi: Poi, jsonSchema: Map<String, PoiJsonSchemaItem?>?): Poi {
        val apiValues = poi.apiValues(jsonSchema)
        val response = httpClient.putWithLoginRetry(
            API_POI,
            "${poi.serverId}",
            apiValues.toMap(),
            false,
            true
        )

        if (response == null) {
            throw PoiCreationErrorException("")
        }

        val json = JSONObject(response)
        if (json.optBoolean("success")) {
            val referencePoint = ReferencePoint.getReferencePoint(
                json.getJSONObject("data")
            )
            return referencePoint.toPoi()
        } else {
            if (response.contains("Not unique at this lat,lon")
                || response.contains("Ya existe en esas coordenadas")) {

                throw PoiAlreadyExistsException(response)
            } else if (response.contains("Auth error", true)) {
                throw AuthErrorException(response)
            }

            throw PoiCreationErrorException(response)
        }
    }

    // The URI's path must name an existing file before anything is encoded or sent; the URI is
    // parsed once for this check and again for the encoder.
    fun uploadPoiImage(poiId: Long, imageUriStr: String): ImageUploadResult {
        val path = Uri.parse(imageUriStr).path
        when (path != null && File(path).exists()) {
            true -> {
                val uri = Uri.parse(imageUriStr)
                // A null encoding falls through to UPLOAD_ERROR without any request.
                val image = getEncodedBitmap(context, uri, path)
                if (image != null) {
                    return try {
                        val response = httpClient.postWithLoginRetry(
                            endpoint = ENDPOINT_NAMED_PLACES,
                            params = "${PARAMS_ADD_PHOTO}$poiId",
                            values = mapOf("photo" to image)
                        )
                        // Only a non-null JSON reply with success true counts. A non-JSON reply
                        // throws inside the try and also ends as UPLOAD_ERROR.
                        if (response != null && JSONObject(response).optBoolean("success")) {
                            ImageUploadResult.SUCCESS
                        } else {
                            ImageUploadResult.UPLOAD_ERROR
                        }
                    } catch (e: HttpClient.NotRetryableHttpException) {
                        // This clause is checked before the general Exception clause, so a
                        // non-retryable HTTP failure is reported as FATAL_UPLOAD_ERROR.
                        e.printStackTrace()
                        ImageUploadResult.FATAL_UPLOAD_ERROR
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ImageUploadResult.UPLOAD_ERROR
                    }
                }
                return ImageUploadResult.UPLOAD_ERROR
            }

            false -> {
                Log.wtf(
                    "Failed to upload poi image poiId=$poiId, image file does not exist path=$imageUriStr"
                )
                return ImageUploadResult.MISSING_FILE
            }
        }
    }

    // Asks the named-places endpoint for the photos of the given id. A missing or false success,
    // an IOException or a parse error all return an empty list.
    fun getPoiImages(poiId: Long): List<PoiImage> {
        try {
            val response = httpClient.getWithLoginRetry(
                endpoint = ENDPOINT_NAMED_PLACES,
                params = "${PARAMS_GET_PHOTOS}$poiId"
            )

            val imageResponse = Gson().fromJson(response, PoiImageResponse::class.java)
            return when (imageResponse?.success) {
                true -> imageResponse.getPoiImages()
                else -> emptyList()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return emptyList()
    }

    // Sends the brand, the model cut to 19 characters and the OS release cut to 2 characters,
    // together with the batch. For example, release '8.1.0' becomes '8.' and '13' stays '13'. The
    // raw reply from okHttpGetNoException is kept in completeResponse before parsing.
    fun registerDeviceWithoutCode(batch: String): RegistrationResponse {
        val model = Build.BRAND
        val maxModelLen = 19
        val phoneModel = Build.MODEL.substring(
            0,
            Math.min(maxModelLen, Build.MODEL.length)
        )
        val maxVersionLen = 2
        val osVersion = Build.VERSION.RELEASE.substring(
            0,
            Math.min(
                maxVersionLen,
                Build.VERSION.RELEASE.length
            )
        )
        val params = String.format(PARAMS_REGISTER_WITHOUT_CODE, model, phoneModel, osVersion, batch)
        // Starts unsuccessful. Only a JSON reply with success true flips it and fills company,
        // companyId as the client id, and alias.
        val registrationResponse = RegistrationResponse(false)
        val response = httpClient.okHttpGetNoException(
            endpoint = ENDPOINT_REGISTER,
            params = params
        )
        registrationResponse.completeResponse = response

        try {
            val json = JSONObject(response)
            if (json.optBoolean("success")) {
                val company = json.optString("company")
                val clientId = json.optString("companyId")
                val alias = json.optString("alias")

                registrationResponse
                    .setSuccess(true)
                    .setCompany(company)
                    .setClientId(clientId)
                    .setAlias(alias)
            } else {
                // On failure the server's errorMsg is kept, and the errors array, if present, is
                // decoded into RegistrationErrors. A missing array gives null errors, and a decode
                // failure is printed and leaves errors unset.
                registrationResponse.errorMsg = json.optString("errorMsg")

                try {
                    val jsonErrors = json.optJSONArray("errors")?.toString()
                    val type = object : TypeToken<List<RegistrationErrors>>() {}.type
                    val errors: List<RegistrationErrors>? = gson.fromJson(jsonErrors, type)

                    registrationResponse.errors = errors
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: JSONException) {
            // A non-JSON reply stores the parser message in exceptionMessage and leaves success
            // false.
            e.printStackTrace()
            registrationResponse.exceptionMessage = e.message
        }
        return registrationResponse
    }

    // Uses the same device fields and truncation as registerDeviceWithoutCode, plus the code. This
    // one uses okHttpGet, so an IOException is caught here and recorded in exceptionMessage.
    fun registerDeviceWithCode(code: String, batch: String): RegistrationResponse {
        val model = Build.BRAND
        val maxModelLen = 19
        val phoneModel = Build.MODEL.substring(
            0,
            Math.min(maxModelLen, Build.MODEL.length)
        )
        val maxVersionLen = 2
        val osVersion = Build.VERSION.RELEASE.substring(
            0,
            Math.min(
                maxVersionLen,
                Build.VERSION.RELEASE.length
            )
        )
        val params = String.format(
            PARAMS_REGISTER_WITH_CODE,
            model,
            phoneModel,
            osVersion,
            batch,
            code
        )
        val registrationResponse = RegistrationResponse(false)

        try {
            val response = httpClient.okHttpGet(
                ENDPOINT_REGISTER,
                params
            )
            registrationResponse.completeResponse = response
            // The reply is cut to the span from the first '{' to the last '}', so text around the
            // JSON is dropped; 'x{"success":true}\n' becomes '{"success":true}'. With no braces
            // both indexes are -1, the text is left as is, and it then fails JSON parsing.
            var resp = response ?: ""

            val openingBracket = resp.indexOf('{')
            val lastClosingBracket = resp.lastIndexOf('}')

            if (openingBracket < lastClosingBracket) {
                resp = resp.substring(openingBracket, lastClosingBracket + 1)
            }

            val json = JSONObject(resp)
            if (json.optBoolean("success")) {
                val company = json.optString("company")
                val clientId = json.optString("companyId")
                val alias = json.optString("alias")

                registrationResponse
                    .setSuccess(true)
                    .setCompany(company)
                    .setClientId(clientId)
                    .setAlias(alias)
            } else {
                // The failure branch works the same as in registerDeviceWithoutCode.
                registrationResponse.errorMsg = json.optString("errorMsg")

                try {
                    val jsonErrors = json.optJSONArray("errors")?.toString()
                    val type = object : TypeToken<List<RegistrationErrors>>() {}.type
                    val errors: List<RegistrationErrors>? = gson.fromJson(jsonErrors, type)

                    registrationResponse.errors = errors
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            registrationResponse.exceptionMessage = e.message
        } catch (e: JSONException) {
            e.printStackTrace()
            registrationResponse.exceptionMessage = e.message
        }

        return registrationResponse
    }

    // Brand and truncated model are URL-encoded before formatting, while the 2-character OS
    // release is inserted as is. The reply is read as a ServiceResponse; a null decode,
    // IOException or parse error returns ServiceResponse(false).
    fun sendDeviceInfo(batch: String): ServiceResponse {
        val makeValue = Build.BRAND.urlEncode()
        val maxModelLen = 19
        val phoneModel = Build.MODEL.substring(
            0,
            Math.min(maxModelLen, Build.MODEL.length)
        )
        val modelValue = phoneModel.urlEncode()

        val maxVersionLen = 2
        val osVersion = Build.VERSION.RELEASE.substring(
            0,
            Math.min(
                maxVersionLen,
                Build.VERSION.RELEASE.length
            )
        )
        val params = String.format(
            PARAMS_SEND_PHONE_INFO,
            batch,
            makeValue,
            modelValue,
            osVersion
        )

        try {
            val response = httpClient.okHttpGet(
                ENDPOINT_TRACKER,
                params
            )
            return Gson().fromJson(response, ServiceResponse::class.java) ?: ServiceResponse(false)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return ServiceResponse(false)
    }

    // Reads the server preferences without storing them, unlike the updatePrefs path of the login
    // methods.
    fun getStsaPreferences(): Preferences? {
        return preferencesRepository.getPreferences()
    }

    // Returns null rather than an empty list on an unsuccessful reply or an IO or parse error, so
    // callers can tell failure from having no groups.
    fun getGeofenceGroups(): List<PoiGroup>? {
        try {
            val result =
                httpClient.getWithLoginRetry(
                    ENDPOINT_GEOFENCE_GROUPS,
                    PARAMS_COMMAND_LIST
                )
            val groupsResponse = gson.fromJson(result, PoiGroupsResponse::class.java)
            if (groupsResponse?.success == true) {
                return groupsResponse.data.toPoiGroupList()
            }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return null
    }

    // Creates the group and returns it. A null reply throws PoiCreationErrorException with an
    // empty message. An unsuccessful reply throws it with the 'error' field of the first errors
    // entry, or an empty message when there is no errors array.
    fun createGeofenceGroup(name: String, color: String): PoiGroup {
        val result = httpClient.postWithLoginRetry(
            endpoint = URL_CREATE_GEOFENCE_GROUP,
            values = mapOf("name" to name, "color" to color)
        )

        if (result != null) {
            val groupResponse = gson.fromJson(result, PoiGroupResponse::class.java)
            if (groupResponse.success) {
                return groupResponse.data.toPoiGroup()
            } else {
                var errorMessage = ""
                val json = JSONObject(result)
                val errorsJson = json.optJSONArray("errors")
                val firstError = errorsJson?.getJSONObject(0)
                firstError?.let {
                    errorMessage = it.getString("error")
                }
                throw PoiCreationErrorException(errorMessage)
            }
        } else {
            throw PoiCreationErrorException("")
        }
    }

    // A null comment sends an empty form body. The result is the reply's success flag, and a null
    // reply, IOException or JSONException gives false.
    fun createTicket(comment: String?): Boolean {
        val params = if (comment != null) {
            mapOf("comment" to comment)
        } else {
            emptyMap()
        }

        var response: String? = null
        try {
            response = httpClient.okHttpPost(
                ENDPOINT_TICKETS,
                PARAMS_COMMAND_SAVE,
                params
            )

            return response?.let {
                JSONObject(it).optBoolean("success")
            } ?: false
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return false
    }

    // Only the player id is URL-encoded; uniqueId goes into the query as given. An unsuccessful
    // reply throws OneSignalRegisterException, which extends Throwable and so passes the
    // IOException and JSONException clauses to reach the caller. If that reply lacks errorMsg,
    // getString throws JSONException instead and the method returns false.
    fun oneSignalRegister(uniqueId: String, playerID: String): Boolean {
        val encodedPlayerId: String
        try {
            encodedPlayerId = URLEncoder.encode(playerID, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return false
        }

        val params = String.format(
            Locale.getDefault(),
            PARAMS_OS_REGISTER,
            uniqueId,
            encodedPlayerId
        )

        try {
            val response =
                httpClient.okHttpGet(
                    ENDPOINT_NOTIFICATIONS,
                    params
                )
            val json = JSONObject(response)
            val success = json.optBoolean("success")

            if (!success) {
                throw OneSignalRegisterException(json.getString("errorMsg"))
            } else {
                return true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return false
    }

    // Extends Throwable rather than Exception, so a catch of Exception does not stop it.
    inner class OneSignalRegisterException(errorMsg: String) : Throwable(errorMsg)

    // The hint is URL-encoded into the search. A reply with success false moves on to the second
    // and last pass of the loop. Two unsuccessful passes, or any exception, end with an empty
    // list.
    fun searchPOIsByName(hint: String): List<Poi> {
        for (i in 0..1) {
            try {
                val response = httpClient.getWithLoginRetry(
                    ENDPOINT_REF_POINTS,
                    String.format(PARAMS_SEARCH_BY_NAME, hint.urlEncode())
                )
                val json = JSONObject(response)

                return if (json.optBoolean("success")) {
                    val refPoints = ReferencePoint.parseReferencePointsList(json)
                    refPoints.map { it.toPoi() }
                } else {
                    continue
                }
            } catch (e: java.io.IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // A failed request is not retried
            break
        }

        return ArrayList()
    }

    // With checkForChanges and a current route, its checksum is sent as mdsum, for example
    // 'cmd=getByImei&imei=123&mdsum=abc'. A noChange reply is honoured only in that mode.
    fun getVehicleRoute(
        uniqueId: String,
        checkForChanges: Boolean,
        currentRoute: VehicleRoute?
    ): VehicleRoute? {
        val app = context.applicationContext as TrackerApp
        val mdSumParam = if (checkForChanges && currentRoute != null) {
            "&mdsum=${currentRoute.checksum}"
        } else {
            ""
        }

        val params = "$PARAMS_COMMAND_GET_BY_IMEI$uniqueId$mdSumParam"

        try {
            val json = httpClient.getWithLoginRetry(ENDPOINT_VEHICLE_ROUTES, params)
            val jsonObj = JSONObject(json)
            if (checkForChanges && jsonObj.optBoolean("noChange")) {
                // if servers responds noChange (no new route) then we return
                // the same route we already have
                return currentRoute
            }

            // A new or changed route is decoded from data and handed the tracker database through
            // updateWithDB before it is returned.
            val obj = jsonObj.getJSONObject("data")
            val route = gson.fromJson(obj.toString(), VehicleRoute::class.java)
            route.updateWithDB(app.trackerDB)
            return route
        } catch (e: HttpClient.NotFoundIOException) {
            // Not-found and forbidden clear the app's current route and return null. They are
            // caught before the IOException clause, which rethrows every other IO failure to the
            // caller. JSON or Gson errors give null and leave the current route as it was.
            app.currentVehicleRoute = null
        } catch (e: HttpClient.ForbiddenIOException) {
            app.currentVehicleRoute = null
        } catch (e: IOException) {
            throw e
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return null
    }

    // Example: pageSize 100, pageNum 2 and changedDate 0 give
    // 'page_size=100&page_num=2&fields=...' with no changed_since; any positive changedDate
    // appends '&changed_since=<value>'. An IOException is not caught here and reaches the caller.
    // A parse error or success false gives an empty list with count 0, and a missing count also
    // reads as 0.
    fun downloadPoisAndCount(pageSize: Int, pageNum: Int, changedDate: Long): PoiResponse {
        val params = "page_size=${pageSize}&" +
            "page_num=${pageNum}&" +
            "fields=${API_POI_FIELDS}" +
            if (changedDate > 0) "&changed_since=${changedDate}" else ""

        try {
            val result =
                httpClient.getWithLoginRetry(
                    API_POIS,
                    params
                )

            val json = JSONObject(result)
            if (json.optBoolean("success")) {
                val list = ApiPoi.fromJsonArray(json.getJSONArray("data"))
                val count = json.optInt("count", 0)
                return PoiResponse(list, count)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
        }

        return PoiResponse(ArrayList(), 0)
    }

    // Makes the same request and drops the count.
    fun downloadPois(pageSize: Int, pageNum: Int, changedDate: Long): List<ApiPoi> {
        return downloadPoisAndCount(pageSize, pageNum, changedDate).pois
    }

    // page_size=0 requests no items, so only the count is read. -1 means success was false, count
    // was null, or the request or parse failed.
    fun poisDownloadCount(): Long {
        try {
            val result = httpClient.getWithLoginRetry(
                API_POIS,
                "page_size=0&page_num=1"
            )

            val json = JSONObject(result)
            if (json.optBoolean("success") && !json.isNull("count")) {
                return json.optLong("count", -1)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }

        return -1
    }

    // Sends the same 'd=<id>' request as isRegistered but returns the raw reply, mapping null to
    // an empty string. Request exceptions are not caught.
    fun ping(uniqueId: String): String {
        return httpClient.okHttpGet(ENDPOINT_ANDROID, "$PARAMS_DEVICE$uniqueId") ?: ""
    }

    // A null photo returns false without a request, and so does an image that cannot be read or
    // encoded. The upload posts the encoded image with imei and photo_id in the query and returns
    // the reply's success flag.
    fun submitCheckInPhoto(uniqueId: String, checkInPhoto: CheckInPhoto?): Boolean {
        checkInPhoto?.let { photo ->
            val image = try {
                val uri = Uri.parse(photo.uri)
                getEncodedBitmap(context, uri, photo.path) ?: return false
            } catch (e: java.lang.Exception) {
                Log.e("Failed to read check-in photo=$checkInPhoto", e)
                return false
            }

            val params = "imei=$uniqueId&photo_id=${photo.photoID}"
            val values = mapOf("photo" to image)

            try {
                val result = httpClient.postWithLoginRetry(
                    endpoint = ENDPOINT_UPLOAD_PHOTO,
                    params = params,
                    values = values
                )

                Log.d("SUBMIT_PHOTO RESPONSE: $result")

                return result?.let {
                    JSONObject(result).optBoolean("success")
                } ?: false
            } catch (e: HttpClient.RetryableHttpException) {
                // Only a retryable failure whose message mentions a missing pending point becomes
                // MissingPendingPointInServerException. It uses errorMsg from the message when the
                // message is JSON, and the fixed text otherwise. Being thrown from a catch clause,
                // it is not caught by the Exception clause below. Any other retryable failure ends
                // as false.
                if (e.message?.contains("Could not find pending point") == true) {
                    try {
                        val errorMsg = JSONObject(e.message ?: "").getString("errorMsg")
                        throw MissingPendingPointInServerException(errorMsg)
                    } catch (e: JSONException) {
                        throw MissingPendingPointInServerException("Could not find pending point")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return false
    }

    // Carries either the server's errorMsg or the fixed fallback text set in submitCheckInPhoto.
    inner class MissingPendingPointInServerException(s: String) : Exception(s)

    inner class PoiAlreadyExistsException(errorMsg: String) : Exception(errorMsg)

    inner class PoiCreationErrorException(errorMsg: String) : Exception(errorMsg)

    // Extends Throwable, not Exception, so callers of createPoi and updatePoi need a Throwable
    // catch, or this exact type, to handle it.
    inner class AuthErrorException(errorMsg: String) : Throwable(errorMsg)

    // Sends the same fixed version literal that userAgent uses. An IOException is logged and gives
    // null.
    fun versionCheck(): String? {
        return try {
            httpClient.okHttpGet(
                ENDPOINT_VERSION_CHECK,
                "${PARAMS_VERSION_CHECK}7.1.1"
            )
        } catch (e: IOException) {
            Log.e("Failed to fetch app version", e)
            null
        }
    }
}

/**
 * Builds the form values for createPoi and updatePoi. x is the longitude and y the latitude, each
 * capped at 15 characters; for example -3.70379 becomes '-3.7037900'. Even '-180.0000000' is only
 * 12 characters, so the cap trims only values outside that range.
 */
fun Poi.apiValues(jsonSchema: Map<String,PoiJsonSchemaItem?>?) = ContentValues().apply {
    // 7 decimal digits
    var x: String = "%.7f".format(this@apiValues.longitude)
    x = x.replace(",", ".") //some locales use other decimal separators, this is just to be sure
    var y: String = "%.7f".format(this@apiValues.latitude)
    y = y.replace(",", ".") //some locales use other decimal separators, this is just to be sure

    put("type", this@apiValues.type)
    put("name", this@apiValues.name)
    // use_as_address is sent as 1 or 0 only when set; a null leaves the key out.
    if (this@apiValues.useAsAddress != null) {
        put("use_as_address", if (this@apiValues.useAsAddress == true) 1 else 0)
    }
    put("radius", this@apiValues.radius)
    put("is_round", this@apiValues.isRound)
    if (x.length > 15) {
        x = x.substring(0, 15)
    }
    put("x", x)
    if (y.length > 15) {
        y = y.substring(0, 15)
    }
    put("y", y)
    // contact and group_id are left out when null or empty. corners and remote_id are always sent,
    // as an empty string when absent.
    if (!this@apiValues.contact.isNullOrEmpty()) {
        put("contact", this@apiValues.contact)
    }
    if (this@apiValues.serverGroupId != null) {
        put("group_id", this@apiValues.serverGroupId)
    }

    if (this@apiValues.corners.isNotEmpty()) {
        put("corners", this@apiValues.corners)
    } else {
        put("corners", "")
    }

    if (this@apiValues.remoteId.isNullOrEmpty()) {
        put("remote_id", "")
    } else {
        put("remote_id", this@apiValues.remoteId)
    }

    // The custom fields are turned into a JSONObject through Gson and typed against the schema.
    // custom_fields is added only when that returns a non-empty string, which requires a non-empty
    // schema.
    val customFieldsStr = apiCustomFieldsStr(jsonSchema, JSONObject(Gson().toJson(this@apiValues.customFields)))
    if(!customFieldsStr.isNullOrEmpty()) put("custom_fields", customFieldsStr)

}

/**
 * Returns null when the schema is null or empty or customFields is null; otherwise it returns a
 * JSON object string, which is '{}' when no key is in the schema. Matching keys are typed by the
 * schema item's type: 'number' turns '12.5' into 12.5 and 'integer' turns '3' into 3. 'boolean'
 * uses toBoolean, so only a case-insensitive 'true' gives true. Any other type stays a string.
 */
fun apiCustomFieldsStr(jsonSchema: Map<String,PoiJsonSchemaItem?>?, customFields: JSONObject?) : String? {
    if(jsonSchema != null && jsonSchema.isNotEmpty() && customFields != null) {
        val resultObj = JSONObject()
        for (key in customFields.keys()) {

            // fields not present in the schema are ignored
            val field = jsonSchema[key]
            if(field != null) {
                val value = customFields.get(key).toString()
                // Blank values skip type conversion and go through put with null.
                if(value.isBlank()) {
                    resultObj.put(key, null)
                } else {
                    try {
                        when (field.type) {
                            "number" -> resultObj.put(key, value.toDouble())
                            "boolean" -> resultObj.put(key, value.toBoolean())
                            "integer" -> resultObj.put(key, value.toInt())
                            // string
                            else -> resultObj.put(key, value)
                        }
                    } catch (e: NumberFormatException) {
                        // A value that won't parse, such as '3.0' for an integer field, is logged
                        // and its key is left out of the result.
                        Log.e("POI_CUSTOM_FIELDS could not cast value: $value from $key to number. "+e.message)
                    }
                }
            }
        }
        return resultObj.toString()
    } else {
        return null
    }
}

/**
 * Returns the string unchanged if UTF-8 is unsupported. URLEncoder form-encodes, so spaces become
 * '+'.
 */
internal fun String.urlEncode(): String {
    return try {
        URLEncoder.encode(this, "UTF-8")
    } catch (exception: UnsupportedEncodingException) {
        this
    }
}

/**
 * Gives 'android-<app_code_name>-' followed by the literal also sent by versionCheck. The base
 * client and ApiFormsRepository both receive it.
 */
internal fun userAgent(context: Context): String {
    return "android-${context.getString(R.string.app_code_name)}-7.1.1"
}

/**
 * Each value is stored in its toString form, so numbers and booleans become text such as '1' or
 * 'true'.
 */
fun ContentValues.toMap(): Map<String, String> {
    return this.valueSet().map { it.key to it.value.toString() }.toMap()
}
