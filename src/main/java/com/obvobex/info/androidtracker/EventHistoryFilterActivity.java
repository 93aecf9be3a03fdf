/*
 * Lets the user choose which tracker event types to hide from an event history, and returns the
 * hidden types as a list of strings. onCreate reads the incoming list under FILTERS and replays it
 * through filterEvent, which records each string and turns off the switch for its group. Each
 * switch stands for one to four event type values. onCheckedChanged maps the toggled switch to
 * those values, removes them from the list when the switch is turned on and adds them when it is
 * turned off, then stores the whole list as the RESULT_OK result.
 */
package com.obvobex.info.androidtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvobex.info.androidtracker.models.TrackerEvent;

import java.util.ArrayList;

public class EventHistoryFilterActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
  /**
   * Extras key for the list of hidden event type strings, used both in the incoming intent and in
   * the result intent.
   */
  public static final String FILTERS = "filters";

  @BindView(R.id.switchCheckin)
  SwitchCompat switchCheckin;
  @BindView(2131362986)
  Toolbar toolbar;
  @BindView(R.id.switchAutoTime)
  SwitchCompat switchAutoTime;
  @BindView(R.id.switchPanic)
  SwitchCompat switchPanic;
  @BindView(R.id.switchPosition)
  SwitchCompat switchPosition;
  @BindView(R.id.switchGeofences)
  SwitchCompat switchGeofences;
  @BindView(R.id.switchGPS)
  SwitchCompat switchGPS;
  @BindView(R.id.switchSession)
  SwitchCompat switchSession;
  @BindView(R.id.switchDevice)
  SwitchCompat switchDevice;
  @BindView(R.id.switchTrackingService)
  SwitchCompat switchTrackingService;
  @BindView(R.id.switchMockLocations)
  SwitchCompat switchMockLocations;
  @BindView(R.id.switchInternet)
  SwitchCompat switchInternet;
  @BindView(R.id.switchContinuous)
  SwitchCompat switchContinuous;

  /**
   * Event type values currently hidden; it starts empty and is filled from the intent, then
   * changed by each switch toggle. Being a list, it can hold repeated values, and ArrayList.remove
   * drops only the first match.
   */
  private final ArrayList<String> filters = new ArrayList<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event_history_filter);
    ButterKnife.bind(this);
    // With no extras or no FILTERS list, the list stays empty and every switch keeps the state set
    // in the layout.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      ArrayList<String> filters = bundle.getStringArrayList(FILTERS);
      if (filters != null) {
        for (String event : filters) {
          filterEvent(event);
        }
      }
    }

    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeButtonEnabled(true);
    }

    // Listeners are attached only after filterEvent has unchecked switches, so those setChecked
    // calls do not reach onCheckedChanged and add the same values a second time.
    switchPanic.setOnCheckedChangeListener(this);
    switchCheckin.setOnCheckedChangeListener(this);
    switchPosition.setOnCheckedChangeListener(this);
    switchGeofences.setOnCheckedChangeListener(this);
    switchGPS.setOnCheckedChangeListener(this);
    switchAutoTime.setOnCheckedChangeListener(this);
    switchSession.setOnCheckedChangeListener(this);
    switchDevice.setOnCheckedChangeListener(this);
    switchTrackingService.setOnCheckedChangeListener(this);
    switchMockLocations.setOnCheckedChangeListener(this);
    switchInternet.setOnCheckedChangeListener(this);
    switchContinuous.setOnCheckedChangeListener(this);
  }

  /**
   * Records one hidden event type and unchecks the switch whose group contains it; two values such
   * as CHECK_IN and CHECK_OUT share one switch. A string that matches no group is still kept in
   * filters, so it is passed back unchanged in the result. It uses the bound switches, so
   * ButterKnife.bind must already have run.
   */
  public void filterEvent(String filter) {
    filters.add(filter);
    if (filter.equals(TrackerEvent.Type.PANIC.value)) {
      switchPanic.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.CHECK_IN.value) || filter.equals(TrackerEvent.Type.CHECK_OUT.value)) {
      switchCheckin.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.POSITION.value)) {
      switchPosition.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.NEW_GEOFENCE.value) || filter.equals(TrackerEvent.Type.NEW_GEOFENCE_GROUP.value)) {
      switchGeofences.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.GPS_ENABLED.value) || filter.equals(TrackerEvent.Type.GPS_DISABLED.value)) {
      switchGPS.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.LOGIN.value) || filter.equals(TrackerEvent.Type.LOGOUT.value)) {
      switchSession.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.DEVICE_ON.value) || filter.equals(TrackerEvent.Type.DEVICE_OFF.value)) {
      switchDevice.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.AUTO_TIME_ENABLED.value) || filter.equals(TrackerEvent.Type.AUTO_TIME_DISABLED.value)) {
      switchAutoTime.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.TRACKING_SERVICE_STOPPED.value) || filter.equals(TrackerEvent.Type.TRACKING_SERVICE_STARTED.value)) {
      switchTrackingService.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.MOCK_LOCATIONS_OFF.value) || filter.equals(TrackerEvent.Type.MOCK_LOCATIONS_ON.value)) {
      switchMockLocations.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.INTERNET_FOUND.value) || filter.equals(TrackerEvent.Type.INTERNET_LOST.value)) {
      switchInternet.setChecked(false);
    } else if (filter.equals(TrackerEvent.Type.CONTINUOUS_MODE_ON.value) || filter.equals(TrackerEvent.Type.CONTINUOUS_MODE_OFF.value) ||
      filter.equals(TrackerEvent.Type.CONTINUOUS_SERVICE_STARTED.value) || filter.equals(TrackerEvent.Type.CONTINUOUS_SERVICE_STOPPED.value)) {
      switchContinuous.setChecked(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Up to four values per switch; a slot left null is skipped below. Example: turning switchGPS
    // off adds the GPS_ENABLED and GPS_DISABLED values, and turning it back on removes one copy of
    // each.
    String posName = null;
    String negName = null;
    String posName2 = null;
    String negName2 = null;

    if (buttonView == switchPanic) {
      posName = TrackerEvent.Type.PANIC.value;
    } else if (buttonView == switchCheckin) {
      posName = TrackerEvent.Type.CHECK_IN.value;
      negName = TrackerEvent.Type.CHECK_OUT.value;
    } else if (buttonView == switchPosition) {
      posName = TrackerEvent.Type.POSITION.value;
    } else if (buttonView == switchGeofences) {
      posName = TrackerEvent.Type.NEW_GEOFENCE.value;
      negName = TrackerEvent.Type.NEW_GEOFENCE_GROUP.value;
    } else if (buttonView == switchGPS) {
      posName = TrackerEvent.Type.GPS_ENABLED.value;
      negName = TrackerEvent.Type.GPS_DISABLED.value;
    } else if (buttonView == switchAutoTime) {
      posName = TrackerEvent.Type.AUTO_TIME_ENABLED.value;
      negName = TrackerEvent.Type.AUTO_TIME_DISABLED.value;
    } else if (buttonView == switchSession) {
      posName = TrackerEvent.Type.LOGIN.value;
      negName = TrackerEvent.Type.LOGOUT.value;
    } else if (buttonView == switchDevice) {
      posName = TrackerEvent.Type.DEVICE_ON.value;
      negName = TrackerEvent.Type.DEVICE_OFF.value;
    } else if (buttonView == switchTrackingService) {
      posName = TrackerEvent.Type.TRACKING_SERVICE_STARTED.value;
      negName = TrackerEvent.Type.TRACKING_SERVICE_STOPPED.value;
    } else if (buttonView == switchMockLocations) {
      posName = TrackerEvent.Type.MOCK_LOCATIONS_ON.value;
      negName = TrackerEvent.Type.MOCK_LOCATIONS_OFF.value;
    } else if (buttonView == switchInternet) {
      posName = TrackerEvent.Type.INTERNET_FOUND.value;
      negName = TrackerEvent.Type.INTERNET_LOST.value;
    } else if (buttonView == switchContinuous) {
      // Only the continuous switch fills all four slots: continuous mode on and off, plus
      // continuous service started and stopped.
      posName = TrackerEvent.Type.CONTINUOUS_MODE_ON.value;
      negName = TrackerEvent.Type.CONTINUOUS_MODE_OFF.value;
      posName2 = TrackerEvent.Type.CONTINUOUS_SERVICE_STARTED.value;
      negName2 = TrackerEvent.Type.CONTINUOUS_SERVICE_STOPPED.value;
    }
    if (posName != null) {
      if (isChecked)
        filters.remove(posName);
      else {
        filters.add(posName);
      }
    }
    if (negName != null) {
      if (isChecked)
        filters.remove(negName);
      else {
        filters.add(negName);
      }
    }
    if (posName2 != null) {
      if (isChecked)
        filters.remove(posName2);
      else {
        filters.add(posName2);
      }
    }
    if (negName2 != null) {
      if (isChecked)
        filters.remove(negName2);
      else {
        filters.add(negName2);
      }
    }
    // Each toggle builds a fresh intent carrying the whole current list and replaces the previous
    // result, so the caller sees the state after the last change. If no switch is ever toggled, no
    // result is set here.
    Intent intent = new Intent();
    intent.putStringArrayListExtra(FILTERS, this.filters);
    setResult(Activity.RESULT_OK, intent);
  }
}
