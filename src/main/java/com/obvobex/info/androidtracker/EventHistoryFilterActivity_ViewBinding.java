/*
 * Connects the filter activity's view fields to views looked up by id, and clears them again
 * later. The one-argument constructor searches the activity's window decor view, while the
 * two-argument one takes any root view. It assigns the toolbar and the twelve switches, each
 * through a required, typed lookup. unbind nulls those fields and forgets the target, so a second
 * call throws.
 */
package com.obvobex.info.androidtracker;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventHistoryFilterActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private EventHistoryFilterActivity target;

  @UiThread
  public EventHistoryFilterActivity_ViewBinding(EventHistoryFilterActivity target) {
    // Uses the whole window as the search root, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventHistoryFilterActivity_ViewBinding(EventHistoryFilterActivity target, View source) {
    this.target = target;

    // If an id is missing, or its view is of another class, the lookup throws an exception that
    // names the field from the quoted description.
    target.toolbar = Utils.findRequiredViewAsType(source, 2131362986, "field 'toolbar'", Toolbar.class);
    target.switchPanic = Utils.findRequiredViewAsType(source, R.id.switchPanic, "field 'switchPanic'", SwitchCompat.class);
    target.switchCheckin = Utils.findRequiredViewAsType(source, R.id.switchCheckin, "field 'switchCheckin'", SwitchCompat.class);
    target.switchPosition = Utils.findRequiredViewAsType(source, R.id.switchPosition, "field 'switchPosition'", SwitchCompat.class);
    target.switchGeofences = Utils.findRequiredViewAsType(source, R.id.switchGeofences, "field 'switchGeofences'", SwitchCompat.class);
    target.switchGPS = Utils.findRequiredViewAsType(source, R.id.switchGPS, "field 'switchGPS'", SwitchCompat.class);
    target.switchAutoTime = Utils.findRequiredViewAsType(source, R.id.switchAutoTime, "field 'switchAutoTime'", SwitchCompat.class);
    target.switchSession = Utils.findRequiredViewAsType(source, R.id.switchSession, "field 'switchSession'", SwitchCompat.class);
    target.switchDevice = Utils.findRequiredViewAsType(source, R.id.switchDevice, "field 'switchDevice'", SwitchCompat.class);
    target.switchTrackingService = Utils.findRequiredViewAsType(source, R.id.switchTrackingService, "field 'switchTrackingService'", SwitchCompat.class);
    target.switchMockLocations = Utils.findRequiredViewAsType(source, R.id.switchMockLocations, "field 'switchMockLocations'", SwitchCompat.class);
    target.switchInternet = Utils.findRequiredViewAsType(source, R.id.switchInternet, "field 'switchInternet'", SwitchCompat.class);
    target.switchContinuous = Utils.findRequiredViewAsType(source, R.id.switchContinuous, "field 'switchContinuous'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventHistoryFilterActivity target = this.target;
    // Reading and clearing target before touching the fields makes unbind work only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchPanic = null;
    target.switchCheckin = null;
    target.switchPosition = null;
    target.switchGeofences = null;
    target.switchGPS = null;
    target.switchAutoTime = null;
    target.switchSession = null;
    target.switchDevice = null;
    target.switchTrackingService = null;
    target.switchMockLocations = null;
    target.switchInternet = null;
    target.switchContinuous = null;
  }
}
