/*
 * Models one tracker event as a type, a timestamp, a free-form extras string and a delivery
 * status, and lets it travel between Android components as a Parcelable. New events start as
 * pending. Callers then chain setters to move them to ok or error, attach an error message, or
 * link a check-in id or custom-event id. Display code turns an event into text with
 * eventDescription, which fills and reuses the cached description, and into a drawable with
 * getIcon. Raw integer location codes become a Type through fromLocationEvent, and stored string
 * keys become a Type through eventByValue.
 */
package com.obvobex.info.androidtracker.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvobex.info.androidtracker.R;
import com.obvobex.info.androidtracker.tracking.ATLocation;

public class TrackerEvent implements Parcelable{
    /**
     * Each constant carries a string key and a group number, and related constants share a group:
     * CHECK_IN, CHECK_IN_NOT_EFFECTIVE and CHECK_OUT are all group 1, and EDIT_GEOFENCE joins
     * group 3 although it is declared further down.
     */
    public enum Type {
        PANIC("panic", 0),
        CHECK_IN("check-in", 1),
        CHECK_IN_NOT_EFFECTIVE("check-in-not-effective", 1),
        CHECK_OUT("check-out", 1),
        POSITION("position", 2),
        NEW_GEOFENCE("new-geofence", 3),
        NEW_GEOFENCE_GROUP("new-geofence-group", 3),
        GPS_ENABLED("gps-enabled", 4),
        GPS_DISABLED("gps-disabled", 4),
        LOGIN("login", 5),
        LOGOUT("logout", 5),
        CHAT_RECEIVED("chat-received", 6),
        CHAT_SENT("chat-sent", 6),
        DEVICE_ON("device-on", 7),
        DEVICE_OFF("device-off", 7),
        APP_INSTALLED("app-installed", 8),
        UNKNOWN("unknown", 9),
        AUTO_TIME_ENABLED("autotime-enabled", 10),
        AUTO_TIME_DISABLED("autotime-disabled", 10),
        TIME_CHANGED("time-changed", 10),
        EDIT_GEOFENCE("edit-geofence", 3),
        TRACKING_SERVICE_STOPPED("tracking-service-stopped", 11),
        TRACKING_SERVICE_STARTED("tracking-service-started", 11),
        MOCK_LOCATIONS_ON("mock-locations-on", 12),
        MOCK_LOCATIONS_OFF("mock-locations-off", 12),
        INTERNET_LOST("internet-lost", 13),
        INTERNET_FOUND("internet-found", 13),
        CONTINUOUS_MODE_ON("continuous-mode-on", 14),
        CONTINUOUS_MODE_OFF("continuous-mode-off", 14),
        CONTINUOUS_SERVICE_STARTED("continuous-service-started", 14),
        CONTINUOUS_SERVICE_STOPPED("continuous-service-stopped", 14),
        CALL_STARTED("call-started", 15),
        CALL_ENDED("call-ended", 15),
        FORM_FILLED("form-filled", 16),
        FORM_PHOTO("form-photo", 16),
        FORM_SIGNATURE("form-signature", 16),
        CHECK_IN_PHOTO_TAKEN("check-in-photo-taken", 17),
        CUSTOM_EVENT_PHOTO_TAKEN("custom-event-photo-taken", 17),
        CUSTOM_EVENT_SIGNATURE("custom-event-signature", 17),
        CUSTOM_EVENT("custom-event", 17),
        JOB_COMPLETED("job-completed", 18),
        JOB_CANCELLED("job-cancelled", 18),
        /**
         * The key here is "job-reopened", not a form of the constant name, so
         * eventByValue("job-reopened") yields JOB_STATUS_CHANGED, and eventDescription and getIcon
         * present it with the reopened-job text and icon.
         */
        JOB_STATUS_CHANGED("job-reopened", 18),

        JOB_CREATED("job-created", 18),
        JOB_EDITED("job-edited", 18),
        USER_STATUS("user-status", 19),
        ;
        /**
         * String key written into a Parcel and matched by eventByValue; keys must stay unique,
         * because the lookup returns the first constant whose key matches.
         */
        public final String value;
        public final int group;

        Type(String value, int group) {
            this.value = value;
            this.group = group;
        }

    }

    /**
     * Stays 0 unless set through the four-argument constructor, read back from a parcel or
     * assigned directly.
     */
    public long id;
    /**
     * Cache filled by eventDescription and also carried through a parcel, so a description built
     * in one component is reused after unparceling instead of being rebuilt.
     */
    private String description;
    public long timestamp;
    public TrackerEvent.Type type;
    /**
     * Its use depends on the type: shown verbatim for check-ins and custom events, appended after
     * a label for most other types, and parsed into a title for USER_STATUS.
     */
    public String extras;

    /**
     * Both ids start at -1 until set. Only checkInId crosses a parcel, so an unparceled event
     * always has customEventId -1.
     */
    private long checkInId = -1;
    private long customEventId = -1;

    /**
     * Holds one of the STATUS_ constants at the end of the class; every public constructor starts
     * it at STATUS_PENDING.
     */
    private int status;
    private String errorMessage;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field. Fields absent from the parcel keep their initial values, so customEventId
     * is -1 and errorMessage is null. A type key that matches no constant comes back as UNKNOWN.
     */
    protected TrackerEvent(Parcel in) {
        id = in.readLong();
        description = in.readString();
        timestamp = in.readLong();
        type = eventByValue(in.readString());
        extras = in.readString();
        checkInId = in.readLong();
        status = in.readInt();
    }

    /**
     * Leaves id at 0 and description null, so the text is built later, on first call to
     * eventDescription.
     */
    public TrackerEvent(TrackerEvent.Type type, long timestamp, String extras) {
        status = STATUS_PENDING;
        this.type = type;
        this.timestamp = timestamp;
        this.extras = extras;
    }


    public TrackerEvent(TrackerEvent.Type type) {
        // Stamps the event with the current wall-clock time in milliseconds and leaves extras
        // null.
        this (type, System.currentTimeMillis(), null);
    }


    public TrackerEvent(TrackerEvent.Type type, long timestamp) {
        this(type, timestamp, null);
    }

    public TrackerEvent(TrackerEvent.Type type, String extras) {
        this(type, System.currentTimeMillis(), extras);
    }

    /**
     * Same as the three-argument constructor but also sets id, for events whose id is already
     * known.
     */
    public TrackerEvent(long id, TrackerEvent.Type type, long timestamp, String extras) {
        status = STATUS_PENDING;
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.extras = extras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor. The type goes out as its string key
        // rather than its ordinal, so reordering enum constants does not change what is read back;
        // type must be non-null here because its value field is read.
        dest.writeLong(id);
        dest.writeString(description);
        dest.writeLong(timestamp);
        dest.writeString(type.value);
        dest.writeString(extras);
        dest.writeLong(checkInId);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The framework finds this static CREATOR field by name through reflection to rebuild events,
     * which is why it looks unused; newArray only allocates an empty array of the given size.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TrackerEvent> CREATOR = new Parcelable.Creator<TrackerEvent>() {
        @Override
        public TrackerEvent createFromParcel(Parcel in) {
            return new TrackerEvent(in);
        }

        @Override
        public TrackerEvent[] newArray(int size) {
            return new TrackerEvent[size];
        }
    };

    public long getCheckInId() {
        return checkInId;
    }

    /**
     * Setters return this so calls chain, e.g. new TrackerEvent(Type.CHECK_IN,
     * text).setCheckInId(42).setStatus(STATUS_OK).
     */
    public TrackerEvent setCheckInId(long checkInId) {
        this.checkInId = checkInId;
        return this;
    }

    public long getCustomEventId() {
        return customEventId;
    }

    public TrackerEvent setCustomEventId(long customEventId) {
        this.customEventId = customEventId;
        return this;
    }

    /**
     * True for exactly the three types whose description in eventDescription is the extras text
     * itself, with no label.
     */
    public boolean isCheckInOrCustomEvent() {
        return type == Type.CHECK_IN || type == Type.CHECK_IN_NOT_EFFECTIVE || type == Type.CUSTOM_EVENT;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No range check is made; any int is stored, though the rest of the class uses only the three
     * STATUS_ values.
     */
    public TrackerEvent setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The message lives only on this instance; it is neither written to a parcel nor included in
     * toString.
     */
    public TrackerEvent setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    /**
     * Linear scan over all constants comparing keys. A null or unrecognised value, such as
     * "check_in" with an underscore, returns UNKNOWN, as does the key "unknown" itself.
     */
    public static Type eventByValue(String value) {
        for (Type type : Type.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return Type.UNKNOWN;
    }

    // Builds the description once and caches it on the event
    public static String eventDescription(Context context, TrackerEvent event) {
        // A cached non-null text always wins, so a later call with a different Context, for
        // example after a locale change, still returns the first text. A null result, such as a
        // CHECK_IN with null extras, is not kept and is rebuilt on each call.
        if (event.description != null) {
            return event.description;
        }
        String description = null;
        Type eventType = event.type;
        if (eventType == Type.PANIC) {
            description = context.getString(R.string.event_panic);
        } else if (eventType == Type.CHECK_IN || eventType == Type.CHECK_IN_NOT_EFFECTIVE) {
            description = event.extras;
        } else if (eventType == Type.CUSTOM_EVENT) {
            description = event.extras;
        } else if (eventType == Type.CHECK_OUT) {
            // CHECK_OUT appends the extras after a space with no empty check, unlike the form and
            // job branches below.
            description = context.getString(R.string.event_check_out) + " " + event.extras;
        } else if (eventType == Type.POSITION) {
            description = context.getString(R.string.event_position);
        } else if (eventType == Type.NEW_GEOFENCE) {
            description = context.getString(R.string.event_new_geofence) + ": " + event.extras;
        } else if (eventType == Type.EDIT_GEOFENCE) {
            description = context.getString(R.string.event_edit_geofence) + ": " + event.extras;
        } else if (eventType == Type.NEW_GEOFENCE_GROUP) {
            description = context.getString(R.string.event_new_geofence_group) + ": " + event.extras;
        } else if (eventType == Type.GPS_ENABLED) {
            description = context.getString(R.string.event_gps_enabled);
        } else if (eventType == Type.GPS_DISABLED) {
            description = context.getString(R.string.event_gps_disabled);
        } else if (eventType == Type.LOGIN) {
            description = context.getString(R.string.event_login);
        } else if (eventType == Type.LOGOUT) {
            description = context.getString(R.string.event_logout);
        } else if (eventType == Type.CHAT_RECEIVED) {
            description = context.getString(R.string.event_chat_received);
        } else if (eventType == Type.CHAT_SENT) {
            description = context.getString(R.string.event_chat_sent);
        } else if (eventType == Type.DEVICE_ON) {
            description = context.getString(R.string.event_device_on);
        } else if (eventType == Type.DEVICE_OFF) {
            description = context.getString(R.string.event_device_off);
        } else if (eventType == Type.APP_INSTALLED) {
            description = context.getString(R.string.event_app_installed);
        } else if (eventType == Type.AUTO_TIME_ENABLED) {
            description = context.getString(R.string.event_auto_time_enabled);
        } else if (eventType == Type.AUTO_TIME_DISABLED) {
            description = context.getString(R.string.event_auto_time_disabled);
        } else if (eventType == Type.TRACKING_SERVICE_STOPPED) {
            description = context.getString(R.string.event_tracking_service_stopped);
        } else if (eventType == Type.TRACKING_SERVICE_STARTED) {
            description = context.getString(R.string.event_tracking_service_started);
        } else if (eventType == Type.MOCK_LOCATIONS_ON) {
            description = context.getString(R.string.event_mock_location_on);
        } else if (eventType == Type.MOCK_LOCATIONS_OFF) {
            description = context.getString(R.string.event_mock_locations_off);
        } else if (eventType == Type.INTERNET_LOST) {
            description = context.getString(R.string.event_internet_lost);
        } else if (eventType == Type.INTERNET_FOUND) {
            description = context.getString(R.string.event_internet_found);
        } else if (eventType == Type.CONTINUOUS_MODE_ON) {
            description = context.getString(R.string.event_continuous_mode_on);
        } else if (eventType == Type.CONTINUOUS_MODE_OFF) {
            description = context.getString(R.string.event_continuous_mode_off);
        } else if (eventType == Type.CONTINUOUS_SERVICE_STARTED) {
            description = context.getString(R.string.event_continuous_service_started);
        } else if (eventType == Type.CONTINUOUS_SERVICE_STOPPED) {
            description = context.getString(R.string.event_continuous_service_stopped);
        } else if (eventType == Type.CALL_STARTED) {
            description = context.getString(R.string.event_call_started);
        } else if (eventType == Type.CALL_ENDED) {
            description = context.getString(R.string.event_call_ended);
        } else if (eventType == Type.FORM_FILLED) {
            // Appends ": extras" only when extras is non-empty: extras "Site A" gives "<label>:
            // Site A", while null or "" leaves just the label. The job branches below repeat this
            // pattern.
            description = context.getString(R.string.event_form_filled);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.FORM_PHOTO) {
            description = context.getString(R.string.event_form_photo);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.FORM_SIGNATURE) {
            description = context.getString(R.string.event_form_signature);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.CHECK_IN_PHOTO_TAKEN || eventType == Type.CUSTOM_EVENT_PHOTO_TAKEN) {
            // Photo and signature branches join with the localized R.string.at word instead of a
            // colon, giving "<label> <at> <extras>"; both photo types share one label.
            description = context.getString(R.string.event_check_in_photo);
            if (!TextUtils.isEmpty(event.extras)) {
                description += " " + context.getString(R.string.at) + " " + event.extras;
            }
        } else if (eventType == Type.CUSTOM_EVENT_SIGNATURE) {
            description = context.getString(R.string.event_signature);
            if (!TextUtils.isEmpty(event.extras)) {
                description += " " + context.getString(R.string.at) + " " + event.extras;
            }
        } else if (eventType == Type.JOB_COMPLETED) {
            description = context.getString(R.string.job_completed);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.JOB_CANCELLED) {
            description = context.getString(R.string.job_cancelled);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.JOB_STATUS_CHANGED) {
            description = context.getString(R.string.job_reopened);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.JOB_CREATED) {
            description = context.getString(R.string.job_created);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        } else if (eventType == Type.JOB_EDITED) {
            description = context.getString(R.string.job_edited);
            if (!TextUtils.isEmpty(event.extras)) {
                description += ": " + event.extras;
            }
        }else if (eventType == TrackerEvent.Type.USER_STATUS) {
            // The text is the title from the parsed extras, not a string resource, so it depends
            // entirely on what was stored in extras.
            UserStatusEventExtras extras = UserStatusEventExtras.fromExtrasString(event.extras);
            description = extras.getTitle();
        }
        else {
            // Any type without its own branch, such as TIME_CHANGED and UNKNOWN, lands here and
            // gets the generic unknown-event text.
            description = context.getString(R.string.event_unknown);
        }
        // Stores the result so later calls and writeToParcel reuse it.
        event.description = description;
        return description;
    }

    /**
     * Maps a type to a drawable resource id, and several types share an icon; for example, all
     * three form types use ic_event_form. Types with no case, namely CHECK_IN_NOT_EFFECTIVE,
     * TIME_CHANGED and UNKNOWN, fall to the default icon.
     */
    public static int getIcon(Type eventType) {
        switch (eventType) {
            case PANIC:	            return R.drawable.ic_event_panic;
            case CHECK_IN:
            case CUSTOM_EVENT:         return R.drawable.ic_event_checkin;
            case CHECK_OUT:	        return R.drawable.ic_event_checkout;
            case POSITION:	        return R.drawable.ic_event_position;
            case NEW_GEOFENCE:
            case EDIT_GEOFENCE:
            case NEW_GEOFENCE_GROUP: return R.drawable.ic_event_new_refpoint;
            case GPS_ENABLED:        return R.drawable.ic_event_gps_on;
            case GPS_DISABLED:       return R.drawable.ic_event_gps_off;
            case LOGIN:		        return R.drawable.ic_event_login;
            case LOGOUT:		    return R.drawable.ic_event_logout;
            case CHAT_RECEIVED:		return R.drawable.ic_event_message_received;
            case CHAT_SENT:	        return R.drawable.ic_event_message_sent;
            case DEVICE_ON:         return R.drawable.ic_event_device_on;
            case DEVICE_OFF:        return R.drawable.ic_event_device_off;
            case APP_INSTALLED:     return R.drawable.ic_event_install_app;
            case AUTO_TIME_ENABLED: return R.drawable.ic_event_autotime_on;
            case AUTO_TIME_DISABLED: return R.drawable.ic_event_autotime_off;
            case TRACKING_SERVICE_STOPPED:        return R.drawable.ic_event_tracker_stopped;
            case TRACKING_SERVICE_STARTED:        return R.drawable.ic_event_tracker_started;
            case MOCK_LOCATIONS_ON:  return R.drawable.ic_event_mock_locations_on;
            case MOCK_LOCATIONS_OFF: return R.drawable.ic_event_mock_locations_off;
            case INTERNET_LOST:      return R.drawable.ic_event_internet_lost;
            case INTERNET_FOUND:     return R.drawable.ic_event_internet_found;
            case CONTINUOUS_MODE_ON:
            case CONTINUOUS_SERVICE_STARTED: 		 return R.drawable.ic_constant_tracking_mode_on;
            case CONTINUOUS_MODE_OFF:
            case CONTINUOUS_SERVICE_STOPPED: return R.drawable.ic_constant_tracking_mode_off;
            case CALL_STARTED: return R.drawable.call_started;
            case CALL_ENDED: return R.drawable.call_ended;
            case FORM_FILLED:
            case FORM_PHOTO:
            case FORM_SIGNATURE: return R.drawable.ic_event_form;
            case CHECK_IN_PHOTO_TAKEN:
            case CUSTOM_EVENT_PHOTO_TAKEN:
            case CUSTOM_EVENT_SIGNATURE: return R.drawable.ic_event_photo;
            case JOB_COMPLETED:return R.drawable.ic_task_complete;
            case JOB_CANCELLED:return R.drawable.ic_task_canceled;
            case JOB_STATUS_CHANGED: return R.drawable.ic_task_reopened;
            case JOB_CREATED: case JOB_EDITED: return R.drawable.ic_task_new;

            case USER_STATUS: return R.drawable.ic_event_person_24dp;

            default:                 return R.drawable.ic_event_unk;

        }
    }

    public static Type fromLocationEvent(int locationEvent) {
        // Runs on the raw code before removeFlags, so the custom-event test sees the value with
        // its flags intact; a custom event returns here and never reaches the switch.
        if (ATLocation.isCustomEvent(locationEvent)) {
            return Type.CUSTOM_EVENT;
        }
        // Location event codes with their flag bits stripped
        locationEvent = ATLocation.removeFlags(locationEvent);
        // Several stripped codes share a type, e.g. 11 and 111 both give PANIC and five codes give
        // POSITION, and any code not listed returns UNKNOWN. Only a subset of types can come out
        // of this method; types such as CHECK_OUT, LOGIN or USER_STATUS are never produced here.
        switch (locationEvent) {

            case 0:
            case 1:
            case 6:
            case 77:
            case 106:
                return TrackerEvent.Type.POSITION;

            case 4:
                return TrackerEvent.Type.GPS_ENABLED;

            case 11:
            case 111:
                return TrackerEvent.Type.PANIC;

            case 34:
                return TrackerEvent.Type.DEVICE_ON;

            case 73:
                return TrackerEvent.Type.CALL_STARTED;

            case 76:
                return TrackerEvent.Type.CALL_ENDED;

            case 134:
                return TrackerEvent.Type.DEVICE_OFF;

            case 173:
                return TrackerEvent.Type.GPS_DISABLED;

            case 178:
                return TrackerEvent.Type.APP_INSTALLED;

            case 181:
                return TrackerEvent.Type.CHECK_IN;

            case 183:
                return TrackerEvent.Type.CHECK_IN_NOT_EFFECTIVE;

            case 190:
                return TrackerEvent.Type.AUTO_TIME_ENABLED;

            case 191:
                return TrackerEvent.Type.AUTO_TIME_DISABLED;

            case 192:
                return TrackerEvent.Type.TRACKING_SERVICE_STARTED;

            case 193:
                return TrackerEvent.Type.TRACKING_SERVICE_STOPPED;

            case 196:
                return TrackerEvent.Type.INTERNET_LOST;

            case 197:
                return TrackerEvent.Type.INTERNET_FOUND;

            case 200:
                return TrackerEvent.Type.TIME_CHANGED;

            default:
                return TrackerEvent.Type.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        // Prints the enum constant name, e.g. CHECK_IN, not its string key. The description shows
        // null until eventDescription has run, and checkInId, customEventId and errorMessage are
        // left out.
        return "TrackerEvent[" +
                "id=" + id +
                ", description=" + description +
                ", timestamp=" + timestamp +
                ", type=" + type.toString() +
                ", extras=" + extras +
                ", status=" + status +
                "]";
    }

    /**
     * Status codes. PENDING is the starting value set by the public constructors, and the chosen
     * int is carried unchanged through a parcel.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_PENDING = 2;
}
