/*
 * Maps the stored icon number of a custom event reason to the drawable resource id shown for it.
 * The adapter uses it to turn CustomEventReason.iconId into an image. JvmName sets the name of the
 * JVM class that holds this top-level extension function.
 */
@file:JvmName("CustomEventReasonsAdapterKt")

package com.obvobex.info.androidtracker.dialogs

import androidx.annotation.DrawableRes

import com.obvobex.info.androidtracker.R

@DrawableRes
fun Int?.toCustomEventReasonIconRes(): Int = when(this) {
    -1 -> R.drawable.ic_custom_event_thumb_up_24dp
    -2 -> R.drawable.ic_custom_event_thumb_down_24dp
    // 0 shares its drawable with the else branch, so a reason with icon 0 looks the same as one
    // with a missing or unknown number.
    0 -> R.drawable.ic_stsa_black_24dp
    1 -> R.drawable.ic_custom_event_package_24dp
    2 -> R.drawable.ic_custom_event_directions_car_24dp
    3 -> R.drawable.ic_custom_event_store_24dp
    4 -> R.drawable.ic_custom_event_archive_24dp
    5 -> R.drawable.ic_custom_event_shipping_24dp
    6 -> R.drawable.ic_custom_event_checkin_24dp
    7 -> R.drawable.ic_custom_event_money_24dp
    8 -> R.drawable.ic_custom_event_money_off_24dp
    9 -> R.drawable.ic_custom_event_credit_card_24dp
    10 -> R.drawable.ic_custom_event_receipt_24dp
    11 -> R.drawable.ic_custom_event_event_busy_24dp
    12 -> R.drawable.ic_custom_event_event_available_24dp
    13 -> R.drawable.ic_custom_event_battery_alert_24dp
    14 -> R.drawable.ic_custom_event_restaurant_24dp
    15 -> R.drawable.ic_custom_event_fastfood_24dp
    16 -> R.drawable.ic_custom_event_check_24dp
    17 -> R.drawable.ic_custom_event_not_listed_location_24dp
    18 -> R.drawable.ic_custom_event_location_on_24dp
    19 -> R.drawable.ic_custom_event_location_check_in_24dp
    20 -> R.drawable.ic_custom_event_hospital_24dp
    21 -> R.drawable.ic_custom_event_directions_run_24dp
    22 -> R.drawable.ic_custom_event_hotel_24dp
    23 -> R.drawable.ic_custom_event_traffic_24dp
    24 -> R.drawable.ic_custom_event_cart_24dp
    25 -> R.drawable.ic_custom_event_schedule_24dp
    26 -> R.drawable.ic_custom_event_timer_24dp
    27 -> R.drawable.ic_custom_event_history_24dp
    28 -> R.drawable.ic_custom_event_faces_24dp
    29 -> R.drawable.ic_custom_event_sentiment_very_dissatisfied_24dp
    30 -> R.drawable.ic_custom_event_poll_24dp
    31 -> R.drawable.ic_custom_event_image_24dp
    32 -> R.drawable.ic_custom_event_email_24dp
    33 -> R.drawable.ic_custom_event_chat_24dp
    34 -> R.drawable.ic_custom_event_call_24dp
    35 -> R.drawable.ic_custom_event_not_interested_24dp
    36 -> R.drawable.ic_custom_event_build_24dp
    37 -> R.drawable.ic_custom_event_star_24dp
    38 -> R.drawable.ic_custom_event_feedback_24dp
    39 -> R.drawable.ic_custom_event_autorenew_24dp
    40 -> R.drawable.ic_custom_event_parking_24dp
    41 -> R.drawable.ic_custom_event_gas_24dp
    42 -> R.drawable.ic_custom_event_motorcycle_24dp
    43 -> R.drawable.ic_custom_event_warning_24dp
    // 44 and 45 give the same drawables as -1 and -2, so each thumb icon has two numbers and the
    // mapping cannot be inverted to a single number.
    44 -> R.drawable.ic_custom_event_thumb_up_24dp
    45 -> R.drawable.ic_custom_event_thumb_down_24dp
    46 -> R.drawable.ic_custom_event_flight_takeoff_24dp
    47 -> R.drawable.ic_custom_event_flight_land_24dp
    // 48 is the highest number with its own entry. Each number from 1 to 48 maps to a different
    // drawable.
    48 -> R.drawable.ic_custom_event_error_24dp
    else -> R.drawable.ic_stsa_black_24dp
}
