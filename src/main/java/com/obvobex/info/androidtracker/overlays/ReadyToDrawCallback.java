/*
 * Callback through which an overlay reports itself as ready for drawing.
 */
package com.obvobex.info.androidtracker.overlays;

public interface ReadyToDrawCallback {
    public void onOverlayReady(DrawableMapOverlay overlay);
}
