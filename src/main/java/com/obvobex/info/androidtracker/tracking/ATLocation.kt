/*
 * Wraps a PlainLocation with an integer event code, a list of flag bits and string extras, and
 * turns it into a semicolon-separated record or into JSON. Instances come from a plain location, a
 * copy, a Parcel or JSON. The constructors that take a Context check the automatic time setting
 * and the current check-in POI. The one that also takes a PlainLocation checks the mock provider
 * state as well. The results are recorded as flags or a poiId extra. Serializing adds version,
 * power and permission extras, folds the flags into the event with applyFlagsToReason, then
 * appends battery level, network info and the URL-encoded extras; the companion helpers take that
 * packed event apart again.
 */
package com.obvobex.info.androidtracker.tracking

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.BatteryManager
import android.os.Build
import android.os.Parcel
import android.os.PowerManager
import android.os.SystemClock

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.utils.MapUtils
import com.obvobex.info.androidtracker.utils.PermissionUtils

import info.obvobex.locationrepository.PlainLocation

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

import kotlin.math.roundToInt

import org.json.JSONException
import org.json.JSONObject

class ATLocation {

    private var storedTime : Long = 0
    /**
     * Keyed extras that end up URL-encoded at the end of the serialized record; adding an existing
     * key replaces its value.
     */
    private val extras: MutableMap<String, String> = mutableMapOf()
    /**
     * Individual flag bits kept apart from the event until serialize ORs them in; addFlag keeps
     * this list free of duplicates.
     */
    private val eventFlags: MutableList<Int> = mutableListOf()
    /**
     * Holds the bare reason code until serialize runs, after which it holds the reason with all
     * flags packed in.
     */
    var event: Int = 0
    var plainLocation : PlainLocation
        private set

    /**
     *  True if the location comes from a mock location provider.
     */
    private var isMockLocation: Boolean = false

    /**
     * The getter reads straight from plainLocation, so a value set here is visible through
     * plainLocation too.
     */
    var time: Long
        get() = plainLocation.timestamp
        set(value) {
            setTimestamp(value)
            storedTime = value
        }

    val accuracy: Float
        get() { return plainLocation.accuracy.toFloat() }

    /**
     * Builds a new android Location on every access, so changing the returned object does not
     * change plainLocation.
     */
    @Deprecated("use getPlainLocation() instead")
    val location: Location
        get() =
            Location(plainLocation.provider).apply {
                time = plainLocation.timestamp
                latitude = plainLocation.latitude
                longitude = plainLocation.longitude
                altitude = plainLocation.altitude
                speed = plainLocation.speed.toFloat()
                accuracy = plainLocation.accuracy.toFloat()
                bearing = plainLocation.bearing.toFloat()
                this.elapsedRealtimeNanos = plainLocation.elapsedRealtimeNanos
            }

    /** Initialize a location object from another one, keeping its event and flags */
    constructor(context: Context, atLocation: ATLocation) {
        event = atLocation.event
        // Only the reference is taken, so both instances share one PlainLocation and setTimestamp
        // on either changes both; extras and isMockLocation are not carried over.
        plainLocation = atLocation.plainLocation
        setEventFlags(atLocation.eventFlags)
        // Runs after the copied flags are in place so TP_FLAG_MANUAL_DATETIME is added or removed
        // according to the current setting, overriding what the source had.
        checkForAutoTimeSettings(context)
        checkCurrentVisit(context)
    }

    /** Initialize a ATLocation object from a Parcel */
    protected constructor(inParcel: Parcel) {
        // Fields are read in a fixed order (location, event, mock byte, extras-present byte,
        // extras JSON, flag list), so the Parcel must have been written in exactly this order; a
        // null location is replaced by fakePlainLocation.
        plainLocation = inParcel.readParcelable<PlainLocation>(PlainLocation::class.java.classLoader) ?: fakePlainLocation()
        event = inParcel.readInt()
        isMockLocation = if (inParcel.readByte() == 1.toByte()) true else false

        val isExtrasSaved = if (inParcel.readByte() == 1.toByte()) true else false
        // The extras string is only present when the preceding byte is 1. Malformed JSON is logged
        // and leaves extras empty instead of failing the whole read.
        if (isExtrasSaved) {
            inParcel.readString()?.let {
                try {
                    val jsonObject = JSONObject(it)
                    jsonObject.keys().forEach {
                        extras[it] = jsonObject.getString(it)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        inParcel.readList(eventFlags, Int::class.java.classLoader)
    }

    /** Initialize a ATLocation object from a plain Location */
    constructor(location: PlainLocation) {
        // Only the provider's mock marker is copied; no flags are added and no application state
        // is touched here.
        isMockLocation = location.isFromMockProvider
        plainLocation = location
    }

    /** Initialize a ATLocation object from a plain Location and an event */
    constructor(location: PlainLocation, event: Int) : this(location) {
        this.event = event
    }

    /** Initialize a ATLocation object from a plain Location and run the checks */
    constructor(context: Context, location: PlainLocation) : this(location) {
        // Runs the mock, auto-time and current-visit checks in order.
        runChecks(context)
    }


    fun setTimestamp(timestamp: Long) : ATLocation {
        plainLocation.timestamp = timestamp
        return this
    }

    fun addExtra(name: String, value: String) : ATLocation {
        extras[name] = value
        return this
    }

    fun setEvent(event: Int) : ATLocation {
        this.event = event
        return this
    }

    fun setCustomEvent(customEvent: Int) : ATLocation {
        event = customEvent
        // This flag makes applyFlagsToReason shift the other low flags up by FLAG_SHIFT_BITS when
        // serializing.
        addFlag(RSNFLAG_CUSTOM_EVENT)
        return this
    }

    private fun runChecks(context: Context) {
        checkForMockLocation(context, plainLocation)
        checkForAutoTimeSettings(context)
        checkCurrentVisit(context)
    }

    /**
     * Tags the location with the checked-in POI's server id while it is inside that geofence or at
     * most 50 from its edge, as measured by shortestDistanceToGeofence. Once a location falls
     * farther away, the application's current POI is cleared, so later locations are no longer
     * tagged.
     */
    private fun checkCurrentVisit(context: Context) {
        val application = context.applicationContext as TrackerApp
        val currentPoi = application.currentPoiOfCheckIn
        if (currentPoi != null) {
            val latLng = LatLng(plainLocation.latitude, plainLocation.longitude)
            if (MapUtils.isInsideGeofence(latLng, currentPoi)) {
                this.addExtra("poiId", currentPoi.serverId.toString())
            } else {
                // A check-in event outside the geofence is logged as unexpected, but the same
                // tolerance and clearing rules below still apply to it.
                if (event == RSN_CHECK_IN || event == RSN_CHECK_IN_NOT_EFFECTIVE) {
                    Log.wtf(null, true, "Check-in location is not inside of geofence, event=$event, location=${latLng}, poi=${currentPoi}")
                }
                if (MapUtils.shortestDistanceToGeofence(latLng, currentPoi) <= 50.0f)
                    this.addExtra("poiId", currentPoi.serverId.toString())
                else
                    application.currentPoiOfCheckIn = null
            }
        }
    }

    fun distanceTo(lastLocation: ATLocation) : Float {
        return plainLocation.distanceTo(lastLocation.plainLocation)
    }

    private fun checkForAutoTimeSettings(context: Context) {
        if (AutoTimeReceiver.isAutoDateTimeSettingsEnabled(context))
            // Both branches are needed because the copy constructor inherits flags, so a stale
            // manual-time flag must be removed when auto time is on.
            removeFlag(TP_FLAG_MANUAL_DATETIME) // Auto-time is enabled
        else
            addFlag(TP_FLAG_MANUAL_DATETIME) // Auto-time is disabled
    }

    private fun checkForMockLocation(context: Context, location: PlainLocation) {
        // A real mock location is flagged and reported with setMockCount. Otherwise
        // decreaseMockCount runs, but the flag is still set while the application reports
        // mockLocationsEnabled.
        isMockLocation = location.isFromMockProvider

        val application = context.applicationContext as TrackerApp
        if (isMockLocation) {
            addFlag(RSNFLAG_MOCK_LOCATION)
            application.setMockCount()
        } else {
            application.decreaseMockCount()
            if (application.mockLocationsEnabled) {
                addFlag(RSNFLAG_MOCK_LOCATION)
            }
        }
    }

    private fun setEventFlags(flags: List<Int>) {
        eventFlags.clear()
        eventFlags.addAll(flags)
    }

    fun addFlag(flag: Int) {
        if (!eventFlags.contains(flag))
            eventFlags.add(flag)
    }

    private fun removeFlag(flag: Int) {
        if (eventFlags.contains(flag))
            eventFlags.remove(flag)
    }


    /**
     * Converts speed taken as metres per second to whole km/h, e.g. 4.2 × 3.6 = 15.12, which
     * rounds to 15.
     */
    private fun speedKm(): Int {
        return (plainLocation.speed * 3.6).roundToInt()
    }

    fun serialize(context: Context): String {
        // Uses the location's own timestamp, while serializeWithSystemTime stamps the record with
        // the current wall-clock time instead.
        return serializeWithTimestamp(context, time)
    }

    fun serializeWithSystemTime(context: Context): String {
        return serializeWithTimestamp(context, System.currentTimeMillis())
    }

    // serialization format: ;<timestamp>;<lat>;<lon>;<speedKmh>;1;<bearing>;<accuracy>;<reason>;<batteryLevel><networkInfo>[URL-encoded ##<extraKey>==<extraValue>;;...]
    fun serialize(timeStamp: Long, batteryLevel: Float, networkInfo: String): String {
        // Overwrites event with the packed value. Reason 1 with flags [0x2000] becomes 0x2001, and
        // removeFlags recovers 1 from it.
        event = applyFlagsToReason(event, eventFlags)

        // Accuracy is truncated to an integer, the fifth field is always the literal 1, and no
        // separator is inserted between batteryLevel and networkInfo.
        return ";" + timeStamp + ";" +
               "" + plainLocation.latitude + ";" +
               "" + plainLocation.longitude + ";" +
               "" + speedKm() + ";" +
               "" + "1" + ";" +
               "" + plainLocation.bearing + ";" +
               "" + plainLocation.accuracy.toInt() + ";" +
               "" + event + ";" +
               "" + batteryLevel +
               networkInfo +
               extrasString()
    }

    private fun serializeWithTimestamp(context: Context, timestamp: Long): String {
        // Extras are added before serialize so they are part of the encoded tail; repeated calls
        // overwrite the same keys.
        addAppVersionToExtras(context)
        addPermissionsAndOptimizationsToExtras(context)
        val application = context.applicationContext as TrackerApp
        return serialize(timestamp, batteryLevel(context), application.getNetworkInformation())
    }

    private fun addPermissionsAndOptimizationsToExtras(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        // Battery-optimization and idle state are only queried on API 23 and later, so on older
        // devices those keys are absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addExtra("batteryOptimizationDisabled", powerManager.isIgnoringBatteryOptimizations(context.packageName).toString())
            addExtra("isDeviceIdleMode", powerManager.isDeviceIdleMode.toString())
        }
        addExtra("isPowerSaveMode", powerManager.isPowerSaveMode.toString())

        if ("huawei".equals(Build.MANUFACTURER, true)) {
            addExtra("huaweiProtectedAppDisabled", context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE)
                    .getBoolean("protected", false).toString())
        }

        // Each permission becomes a key built by toCamelCase, with "true" or "false" as its value.
        val requiredPermissions = PermissionUtils.requiredPermissions
        for (perm in requiredPermissions) {
            val isGranted = PermissionUtils.hasPermission(context, perm)
            addExtra(perm.toCamelCase(), isGranted.toString())
        }

        val bgLocPermissions = PermissionUtils.backgroundLocationPermissions
        for (perm in bgLocPermissions) {
            val isGranted = PermissionUtils.hasPermission(context, perm)
            addExtra(perm.toCamelCase(), isGranted.toString())
        }
    }

    private fun addAppVersionToExtras(context: Context) {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // If the package lookup fails, the stack trace is printed and no version extra is
            // added.
            addExtra("version", "android-${pInfo.versionName}")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun extrasString() : String {
        // Builds "##k1==v1;;k2==v2". With no extras it is just "##", which encodes to "%23%23".
        val rawString = extras.keys.joinToString(";;", "##") {
            "$it==${extras[it]}"
        }
        var outString = ""
        try {
            // URL-encode the extras
            outString = URLEncoder.encode(rawString, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return outString
    }

    override fun toString() : String {
        // Multi-line form; string() gives the same fields on one line.
        return """
            ATLocation [event=$event,
            isMockLocation=$isMockLocation,
            location=$plainLocation,
            flags=$eventFlags,
            extras=$extras]
            """.trimIndent()
    }

    fun string() : String {
        return "ATLocation [event=$event, isMockLocation=$isMockLocation, location=$plainLocation, flags=$eventFlags, extras=$extras]"
    }


    @Throws(JSONException::class)
    fun toJson(): String {

        val outJson = JSONObject()
        outJson.put("event", event)
        outJson.put("isMockLocation", isMockLocation)
        // Flags are stored as the list's text form, e.g. "[1024, 8192]", which parseFlags reads
        // back. Extras are not written.
        outJson.put("flags", eventFlags.toString())

        val gson = Gson()
        // The location is nested as a JSON string, not as an object, so fromJson parses it in a
        // second step.
        val outJsonString = gson.toJson(plainLocation)
        outJson.put("location", outJsonString)
        return outJson.toString()
    }

    companion object {

        const val RSN_MOVING: Int     =0
        const val RSN_NOT_MOVING: Int =1
        const val RSN_GPSOK: Int      =4
        const val RSN_UNRELIABLE  =-1
        const val RSN_NOGPS: Int      =6

        const val RSN_PANIC_GPSOK: Int =11
        const val RSN_HITCH: Int      =40
        const val RSN_PROXIM: Int     =42

        const val RSN_TIME: Int        =160
        const val RSN_DISTANCE: Int    =161
        const val RSN_EV_SYSSTART: Int =34
        const val RSN_EV_SYSOFF: Int   =134

        const val RSN_STOP_NOGPS: Int  =106
        const val RSN_PANIC_NOGPS: Int =111

        const val RSN_HARSH_CORNERING: Int    = 58

        const val RSN_GPS_DISABLED: Int       = 173
        const val RSN_CALL_STARTED: Int       = 73
        const val RSN_CALL_ENDED: Int         = 76
        const val RSN_STILL_STOPPED: Int      = 77
        const val RSN_AUTOTIME_ENABLED: Int	= 190
        const val RSN_AUTOTIME_DISABLED: Int	= 191
        const val RSN_TRACKER_SERVICE_STARTED: Int	= 192
        const val RSN_TRACKER_SERVICE_STOPPED: Int	= 193
        const val RSN_TIME_CHANGED: Int				= 200
        // Network situation events
        const val RSN_INTERNET_LOST: Int              = 196
        const val RSN_INTERNET_FOUND: Int             = 197
        const val RSN_CHECK_IN: Int = 181
        const val RSN_CHECK_IN_NOT_EFFECTIVE: Int = 183
        const val RSN_FIRE: Int = 185

        /**
         * Flag bits start at bit 8 so they can be ORed onto reason codes that fit in the low byte
         * (all listed reasons are at most 200). Bit 15 is kept for RSNFLAG_FLAG_SHIFT.
         */
        const val TP_FLAG_NO_GPS: Int = 0b00000001_00000000
        const val TP_FLAG_PHOTO: Int  = 0b00000010_00000000
        const val TP_FLAG_MANUAL_DATETIME: Int = 0b00000100_00000000
        const val TP_FLAG_DRIVER_CHANGED: Int  = 0b00001000_00000000

        const val RSNFLAG_JAMMING: Int        = 0b00010000_00000000

        /**
         * Bit 16. Shifting by FLAG_SHIFT_BITS moves it to bit 24 in a packed custom event.
         */
        const val RSNFLAG_CUSTOM_EVENT: Int        = 0b00000001_00000000_00000000   // a custom event is being sent

        const val RSNFLAG_MOCK_LOCATION: Int  = 0b00100000_00000000 // location comes from a mock provider
        const val RSNFLAG_SPEEDING: Int       = 0b01000000_00000000

        // set when the flags of a custom event are shifted by FLAG_SHIFT_BITS
        const val RSNFLAG_FLAG_SHIFT = 0x8000
        const val FLAG_SHIFT_BITS    = 8

        const val TP_FLAGS_MASK_OUT = 0xFF
        const val TP_FLAGS_MASK_IN           = 0xFFF00
        const val TP_FLAGS_MASK_OUT_SHIFTED = 0x7FFF
        const val TP_FLAGS_MASK_IN_SHIFTED     = 0xFFF8000


        const val APP_JUST_INSTALLED = 178

        /**
         * Supplies a location stamped with the current time at coordinates 0,0 for a Parcel whose
         * location reads as null.
         */
        fun fakePlainLocation(): PlainLocation {
            return PlainLocation("passive", System.currentTimeMillis(),
                    System.currentTimeMillis(), 0.0, 0.0, 0.0, true, 0.0, 0.0,
                    0.0, SystemClock.elapsedRealtimeNanos(), false)
        }


        private const val ONE_MINUTE = 1000 * 60

        fun getPingUrl(context: Context): String {
            return (context.applicationContext as TrackerApp).uniqueID
        }

        private fun batteryLevel(context: Context): Float {
            // Registering with a null receiver returns the sticky battery intent without
            // subscribing. For example, level 45 with scale 100 gives 0.45, and -1 is returned
            // when no intent is available.
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (batteryIntent != null) {
                val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                return level.toFloat() / scale
            } else {
                return -1f
            }
        }

        fun applyFlagsToReason(reason: Int, flags: List<Int>?) : Int {
            // When the custom event flag is set, the flags below RSNFLAG_FLAG_SHIFT and the custom event
            // flag itself are shifted by FLAG_SHIFT_BITS, and RSNFLAG_FLAG_SHIFT is added.
            var outFlags = flags?.toMutableList() ?: mutableListOf()
            // Worked example with reason 5 and flags [0x400, 0x10000]: 0x400 is below 0x8000 and
            // becomes 0x40000, and the custom flag becomes 0x1000000. Adding 0x8000 then gives
            // 0x1048005.
            val isCustomEvent =  outFlags.contains(RSNFLAG_CUSTOM_EVENT)
            if (isCustomEvent) {
                val newFlags = mutableListOf<Int>()
                outFlags.forEach() {
                    if (it < RSNFLAG_FLAG_SHIFT || it == RSNFLAG_CUSTOM_EVENT)
                        newFlags.add(it shl FLAG_SHIFT_BITS)
                    else
                        newFlags.add(it)
                }
                outFlags.clear()
                outFlags.add(RSNFLAG_FLAG_SHIFT)
                outFlags.addAll(newFlags)
            }
            // Without the custom flag the flags are ORed in unchanged, e.g. reason 0 with [0x2000]
            // gives 0x2000.
            return outFlags.fold(reason) { acc: Int, flag: Int -> acc or flag }
        }

        /**
         * Accept a event and return a list of all contained flag bits
         */
        fun resolveFlags(event: Int) : ArrayList<Int> {
            val flags: ArrayList<Int> = arrayListOf()
            var bits = event
            if (bits and RSNFLAG_FLAG_SHIFT != 0) // We have shifted flags for custom events
                // Undoes the shift from applyFlagsToReason. For 0x1048005 this gives 0x10480, and
                // scanning bits 8 to 16 yields [0x400, 0x10000], the original flags.
                bits = bits shr FLAG_SHIFT_BITS
            // Only bits 8 through 16 are examined, so reason bits and the bit-15 marker after
            // shifting are not reported as flags.
            for (shiftBits in 8..16) {
                val flagCandidate = 1 shl shiftBits
                if (bits and flagCandidate != 0)
                    flags.add(flagCandidate)
            }
            return flags
        }

        /**
         * Accept a event and return true if it has not the custom event flag and is a
         * moving, not moving or still stopped event.
         */
        fun isLocationEvent(event: Int) : Boolean {
            // A flagged moving event such as 0x2000 counts, since removeFlags gives 0. Any event
            // carrying the custom flag does not, whatever its reason.
            val isLocationEvent = !resolveFlags(event).contains(RSNFLAG_CUSTOM_EVENT) and
                    (removeFlags(event).let { it == RSN_MOVING || it == RSN_NOT_MOVING || it == RSN_STILL_STOPPED })
            return isLocationEvent
        }

        /**
         * Return true if the event has the custom event flag
         */
        @JvmStatic
        fun isCustomEvent(event: Int) : Boolean {
            return resolveFlags(event).contains(RSNFLAG_CUSTOM_EVENT)
        }


        /**
         * Remove the flags from a given event
         */
        @JvmStatic
        fun removeFlags(event: Int) : Int {
            // A packed custom event keeps its low 15 bits, e.g. 0x1048005 gives 5. Otherwise only
            // the low byte is kept, e.g. 0x2001 gives 1.
            return if (event and RSNFLAG_FLAG_SHIFT != 0)
                event and (RSNFLAG_FLAG_SHIFT - 1)
            else
                event and TP_FLAGS_MASK_OUT
        }

        @Throws(Exception::class)
        fun fromJson(jsonStr: String?) : ATLocation?{
            var atLocation: ATLocation? = null
            // Returns null for a null string or a null or absent "location"; malformed JSON or
            // location text throws.
            if (jsonStr != null) {
                val jsonObj = JSONObject(jsonStr)
                if (!jsonObj.isNull("location")) {
                    val loc = Gson().fromJson(jsonObj.getString("location"), PlainLocation::class.java)
                    // The mock state comes from the location itself rather than the stored
                    // isMockLocation field; a missing event defaults to RSN_NOT_MOVING.
                    atLocation = ATLocation(loc)
                    atLocation.event = jsonObj.optInt("event", RSN_NOT_MOVING)
                    val flagsStr = jsonObj.optString("flags", "[]")
                    atLocation.setEventFlags(parseFlags(flagsStr))
                }
            }
            return atLocation
        }

        private fun parseFlags(flagsStr: String): List<Int> {
            // Strips the surrounding brackets. For "[]" the split gives one empty piece that fails
            // toInt and is dropped, leaving an empty list.
            val flagsIntStr = flagsStr.substring(1, flagsStr.length-1)
            val flagsArray = flagsIntStr.split(",")
            return flagsArray.mapNotNull {
                try {
                    it.trim().toInt()
                } catch (e: NumberFormatException) {
                    null
                }
            }
        }
    }

}

/**
 * Splits on underscores, capitalizes each lowercase part and prefixes the result, e.g.
 * "ACCESS_FINE_LOCATION" becomes "permissionAccessFineLocation".
 */
fun String.toCamelCase(prefix: String = "permission"): String {
    val camelCase = this.split("_").joinToString("") {
        it.lowercase(Locale.ROOT).replaceFirstChar { c -> c.uppercaseChar() }
    }
    return "$prefix$camelCase"
}
