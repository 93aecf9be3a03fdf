package info.obvobex.mapskit.factory;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import info.obvobex.mapskit.model.CommonCircle;
import info.obvobex.mapskit.model.CommonMarker;
import info.obvobex.mapskit.model.CommonMarkerOptions;
import info.obvobex.mapskit.model.CommonPolygon;
import info.obvobex.mapskit.model.CommonProjection;

/**
 * A map, whichever renderer draws it. Java, so that callers may write both getProjection() and
 * projection.
 */
public interface Maps {

    enum Type { NORMAL, SATELLITE }

    interface OnMapReadyListener {
        void onMapReady(Maps map);
    }

    interface OnMapMarkerClickListener {
        /** Returns true when the click is handled; otherwise the map opens the marker's info window. */
        boolean onMarkerClick(CommonMarker marker);
    }

    interface MapClickListener {
        void onMapClick(LatLng point);
    }

    interface MapLoadedListener {
        void onMapLoaded();
    }

    interface OnMapInfoWindowClickListener {
        void onInfoWindowClick(CommonMarker marker);
    }

    interface OnCameraIdleListener {
        void onCameraIdle();
    }

    interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Either method may return null: the window frame, then its contents, then the title are used. */
    interface InfoWindowAdapter {
        View getInfoWindow(CommonMarker marker);

        View getInfoContents(CommonMarker marker);
    }

    void setMapType(Type type);

    void setZoomControlsEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setMyLocationEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setPadding(int left, int top, int right, int bottom);

    void moveCamera(LatLng target);

    void moveCamera(LatLng target, float zoom);

    /** Fits the bounds into width x height pixels less padding on every side. */
    void moveCamera(LatLngBounds bounds, int width, int height, int padding);

    void animateCamera(LatLng target, float zoom);

    CameraPosition getCameraPosition();

    CommonMarker addMarker(CommonMarkerOptions options);

    CommonCircle addCircle(CircleOptions options);

    CommonPolygon addPolygon(PolygonOptions options);

    CommonProjection getProjection();

    void setOnCameraIdleListener(OnCameraIdleListener listener);

    void setOnMarkerClickListener(OnMapMarkerClickListener listener);

    void setOnMapClickListener(MapClickListener listener);

    void setOnMapLoadedCallback(MapLoadedListener listener);

    void setOnInfoWindowClickListener(OnMapInfoWindowClickListener listener);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnMyLocationChangeListener(OnMyLocationChangeListener listener);
}
