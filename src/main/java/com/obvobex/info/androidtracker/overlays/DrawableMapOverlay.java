/*
 * Map overlay contract: compute signals readiness through a callback, and draw renders onto a Maps
 * instance.
 */
package com.obvobex.info.androidtracker.overlays;

import info.obvobex.mapskit.factory.Maps;

public interface DrawableMapOverlay {
    public void compute(ReadyToDrawCallback callback);
    public void draw(Maps map);
}
