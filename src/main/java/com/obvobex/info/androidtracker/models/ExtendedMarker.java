/*
 * Keeps one map marker and its surrounding circle for a single position. Each update removes the
 * old marker or circle from the GoogleMap and adds a new one, rather than changing it in place.
 * updateMarker is the main entry. In dragging mode it colors a draggable default pin by the point
 * type and calls updateArea to draw a filled circle of the current radius. Otherwise it shows a
 * fixed location icon and removes the circle. Position and radius are read from fields, so they
 * must be set before updating.
 */
package com.obvobex.info.androidtracker.models;

import android.content.res.Resources;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvobex.info.androidtracker.R;

public class ExtendedMarker {

    public static final int STROKE_WIDTH = 3;
    private static final float HUE_GRAY = 135;
    private static final float HUE_BROWN = 40;
    private int currentRadius;
    private Circle currentArea;
    private Marker pinPoint;
    private float pinPointHue;
    private int areaColor;
    private LatLng currentPosition;

    /**
     * Defaults are a 20 m radius, hue 0 (red) and an area color with alpha 60 out of 255, so the
     * circle is translucent.
     */
    public ExtendedMarker() {
        this.currentRadius = 20;
        this.pinPointHue = 0;
        this.areaColor = Color.HSVToColor(60, new float[]{0.0f, 0.8f, 1.0f});
    }

    public int getRadius() {
        return currentRadius;
    }

    public void setRadius(int currentRadius) {
        this.currentRadius = currentRadius;
    }

    public Circle getArea() {
        return currentArea;
    }

    public void setArea(Circle currentArea) {
        this.currentArea = currentArea;
    }

    public float getPinPointHue() {
        return pinPointHue;
    }

    public void setPinPointHue(float pinPointHue) {
        this.pinPointHue = pinPointHue;
    }

    public LatLng getPosition() {
        return currentPosition;
    }

    public void setPosition(LatLng currentPosition) {
        this.currentPosition = currentPosition;
    }

    public Marker getMarker() {
        return pinPoint;
    }

    public void setMarker(Marker pinPoint) {
        this.pinPoint = pinPoint;
    }

    public int getAreaColor() {
        return areaColor;
    }

    public void setAreaColor(int areaColor) {
        this.areaColor = areaColor;
    }


    /**
     * The color is recomputed from pinPointHue on every call, so any value given to setAreaColor
     * is overwritten here. The old circle is removed first, so only one circle stays on the map.
     * While dragging the circle is filled; otherwise only its outline is drawn.
     */
    public void updateArea(GoogleMap map, boolean dragging) {
        areaColor = Color.HSVToColor(60, new float[]{pinPointHue, 0.8f, 1.0f});
        if (getArea() != null) {
            getArea().remove();
        }
        if (dragging) {
            final CircleOptions circleOptions = new CircleOptions()
                    .center(getPosition())
                    .radius(getRadius())
                    .fillColor(getAreaColor())
                    .strokeColor(getAreaColor())
                    .strokeWidth(3f);
            Circle circle = map.addCircle(circleOptions);
            setArea(circle);
        } else {
            final CircleOptions circleOptions = new CircleOptions()
                    .center(getPosition())
                    .radius(getRadius())
                    .strokeColor(getAreaColor())
                    .strokeWidth(3f);
            setArea(map.addCircle(circleOptions));
        }
    }

    /**
     * Always removes the previous marker and stores the newly added one through setMarker. In
     * dragging mode pinPointHue is set from type before updateArea reads it. When not dragging,
     * the circle is removed from the map.
     */
    public void updateMarker(GoogleMap map, boolean dragging, int type, Resources res) {
        final MarkerOptions markerOptions = new MarkerOptions()
                .position(currentPosition)
                .title(res.getString(R.string.you_are_here))
                .position(currentPosition)
                .anchor(0.5f, 0.72f);
        if (dragging) {
            pinPointHue = getHueFromType(type);
            markerOptions
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(pinPointHue));
            updateArea(map, true);
        } else {
            markerOptions
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.stsa_location_icon));
            if (currentArea != null) {
                currentArea.remove();
            }
        }
        if (getMarker() != null) {
            getMarker().remove();
        }
        setMarker(map.addMarker(markerOptions));
    }

    /**
     * Only acts when not dragging. It copies the current marker's position and title into a new
     * marker, so a marker must already have been added.
     */
    public void bringToFront(GoogleMap map, boolean dragging) {
        if (!dragging) {
            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(getMarker().getPosition())
                    .title(getMarker().getTitle())
                    .position(getMarker().getPosition())
                    .anchor(0.5f, 0.72f);
            markerOptions
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.stsa_location_icon));
            if (getMarker() != null) {
                getMarker().remove();
            }
            setMarker(map.addMarker(markerOptions));
        }
    }

    /**
     * SIX and SEVEN use this class's own HUE_BROWN and HUE_GRAY. Any code not listed, such as 5,
     * gets red.
     */
    private static float getHueFromType(int type) {
        float hue;
        switch (type) {
            case ReferencePoint.REFERENCE_POINT:
                hue = BitmapDescriptorFactory.HUE_MAGENTA;
                break;
            case ReferencePoint.CLIENT:
                hue = BitmapDescriptorFactory.HUE_YELLOW;
                break;
            case ReferencePoint.MECHANIC:
                hue = BitmapDescriptorFactory.HUE_CYAN;
                break;
            case ReferencePoint.PARKING:
                hue = BitmapDescriptorFactory.HUE_GREEN;
                break;
            case ReferencePoint.CHECK_POINT:
                hue = BitmapDescriptorFactory.HUE_BLUE;
                break;
            case ReferencePoint.SIX:
                hue = HUE_BROWN;
                break;
            case ReferencePoint.SEVEN:
                hue = HUE_GRAY;
                break;
            case ReferencePoint.LOADING_AREA:
                hue = BitmapDescriptorFactory.HUE_AZURE;
                break;
            default:
                hue = BitmapDescriptorFactory.HUE_RED;
        }

        return hue;
    }
}
