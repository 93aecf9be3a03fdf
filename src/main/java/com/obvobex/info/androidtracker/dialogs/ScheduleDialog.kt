/*
 * Builds an Anko alert dialog that lists schedule entries, each a time range paired with the day
 * numbers it applies to. create lays out a vertical container with an optional message, an
 * optional subtitle and a list view whose adapter turns each pair of the given list into a
 * two-line row: a days summary above the formatted time range. Buttons are fixed at the end: a
 * "got it" button is always added, and a button opening SettingsActivity only when openSettings is
 * true. The builder is returned without being shown, so the caller decides when to display it.
 */
package com.obvobex.info.androidtracker.dialogs

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.models.TimeRange
import com.obvobex.info.androidtracker.models.daysStrSummarized
import com.obvobex.info.androidtracker.settings.SettingsActivity
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.listView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class ScheduleDialog {
    companion object {

        /**
         * A resource id of 0 means "no text" for subtitle and message; message may also be null,
         * which is treated the same way.
         */
        fun create(
                context: Context,
                timeIndexedSchedule: List<Pair<TimeRange, List<Int>>>,
                @StringRes title: Int,
                @StringRes subtitle: Int = 0,
                @StringRes message: Int? = 0,
                openSettings: Boolean = false): AlertBuilder<DialogInterface> {

            return context.alert {
                titleResource = title
                customView {
                    verticalLayout {
                        // dip converts these dp values to pixels for the current screen density;
                        // the same padding is reused for the header texts and for every list row.
                        val hPadding = dip(24)
                        val vPadding = dip(8)

                        // Skipped for both null and the default 0, so only a positive resource id
                        // shows a message.
                        if (message != null && message > 0)
                            textView {
                                setPadding(hPadding, vPadding, hPadding, 0)
                                textResource = message
                            }

                        if (subtitle > 0)
                            textView {
                                setPadding(hPadding, vPadding, hPadding, 0)
                                textResource = subtitle
                            }

                        listView {
                            dividerHeight = 0

                            // The adapter reads timeIndexedSchedule by position on demand, so
                            // getCount, getItem and getView all index the same list.
                            adapter = object : BaseAdapter() {
                                override fun getView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup): View {

                                    val context = parent.context
                                    val timeScheduleDisplay = timeIndexedSchedule[position]
                                    // The summary comes from the day list in the pair's second
                                    // element, while the time range in the first element is shown
                                    // beneath it in a larger black sans-serif font.
                                    val daysString = timeScheduleDisplay.second.daysStrSummarized()

                                    return context.linearLayout {
                                        setPadding(hPadding, vPadding, hPadding, vPadding)
                                        orientation = LinearLayout.VERTICAL
                                        textView {
                                            text = daysString
                                            textSize = 16f
                                        }
                                        textView {
                                            text = timeScheduleDisplay.first.prettyStr()
                                            typeface = Typeface.SANS_SERIF
                                            textSize = 20f
                                            textColor = Color.BLACK
                                        }
                                    }
                                }

                                override fun getItem(position: Int): Pair<TimeRange, List<Int>> {
                                    return timeIndexedSchedule[position]
                                }

                                override fun getCount(): Int {
                                    return timeIndexedSchedule.size
                                }

                                // Ids are simply the positions, e.g. the third entry has id 2, so
                                // they identify entries only while the list order stays the same.
                                override fun getItemId(position: Int): Long {
                                    return position.toLong()
                                }
                            }
                        }
                    }
                }

                // Tapping the settings button launches SettingsActivity from the context the
                // dialog was created with.
                if (openSettings)
                    positiveButton(R.string.go_to_settings) { context.startActivity<SettingsActivity>() }
                // The empty handler does nothing, so pressing this button just dismisses the
                // dialog.
                negativeButton(R.string.got_it) { }
            }
        }
    }
}
