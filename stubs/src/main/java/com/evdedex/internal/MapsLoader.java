/*
 * Runs the maps module in-process: load ignores its context and never throws, and the map view is
 * a plain tinted TextView showing the marker title instead of a rendered map. The map keeps the
 * given camera and marker, and a tap on the view reaches the map click listener.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the remote Google Play services maps module (the maps renderer lives in the Play
 * services app, which is not present here). It implements the module's delegates as far as the
 * map element calls them, in this process: a map view is a plain placeholder (a solid shape with
 * the marker's title), the map keeps the marker and the camera it is given, and a tap on the view
 * goes to the map's click listener.
 */
public final class MapsLoader {

    private static final MapsFactoryDelegate FACTORY = new Factory();

    private MapsLoader() {
    }

    public static MapsFactoryDelegate load(Context context) throws MapsLoaderException {
        return FACTORY;
    }

    /** The delegates are local objects: no binder stands behind them. */
    private static class Local implements IInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    private static final class Factory extends Local implements MapsFactoryDelegate {
        @Override
        public MapsInitializerDelegate getMapsInitializer() {
            return new Initializer();
        }

        @Override
        public void initialize(ObjectWrapper context, int dynamiteMode) {
        }

        @Override
        public CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate() {
            return new CameraFactory();
        }

        @Override
        public MapViewDelegate newMapViewDelegate(ObjectWrapper context, GoogleMapOptions options) {
            return new MapViewImpl((Context) LocalObjectWrapper.unwrap(context));
        }
    }

    private static final class Initializer extends Local implements MapsInitializerDelegate {
    }

    /** A camera position: its target and zoom. */
    static final class Camera {
        final LatLng target;
        final float zoom;

        Camera(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    private static final class CameraFactory extends Local implements CameraUpdateFactoryDelegate {
        @Override
        public ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
            return LocalObjectWrapper.wrap(new Camera(latLng, zoom));
        }
    }

    private static final class MapViewImpl extends Local implements MapViewDelegate {
        private final Context context;
        private MapImpl map;

        MapViewImpl(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate(android.os.Bundle bundle) {
            TextView placeholder = new TextView(context);
            placeholder.setBackgroundColor(Color.rgb(0xCF, 0xE3, 0xC8));
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setGravity(Gravity.CENTER);
            map = new MapImpl(placeholder);
        }

        /**
         * The callback runs at once, before getMapAsync returns, and receives null if onCreate has
         * not run yet.
         */
        @Override
        public void getMapAsync(OnMapReadyCallback callback) throws RemoteException {
            callback.onMapReady(map);
        }

        @Override
        public ObjectWrapper getMap() {
            return LocalObjectWrapper.wrap(map.view);
        }
    }

    private static final class MapImpl extends Local implements GoogleMapDelegate {
        final TextView view;
        MarkerImpl marker;
        Camera camera;

        MapImpl(TextView view) {
            this.view = view;
        }

        @Override
        public void resetMinMaxZoomPreference() {
        }

        /**
         * Each call replaces the kept marker, so only the latest one remains, unlike a real map,
         * which keeps every marker added to it.
         */
        @Override
        public MarkerDelegate addMarker(MarkerOptions options) {
            marker = new MarkerImpl(options.position, view);
            return marker;
        }

        @Override
        public void moveCamera(ObjectWrapper update) {
            camera = (Camera) LocalObjectWrapper.unwrap(update);
        }

        @Override
        public UiSettingsDelegate getUiSettings() {
            return new UiSettingsImpl();
        }

        /**
         * The style is ignored.
         */
        @Override
        public void setMapStyle(String style) {
        }

        @Override
        public void setOnMapClickListener(final OnMapClickListener listener) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onMapClick();
                    } catch (RemoteException e) {
                        throw new MapRuntimeException(e);
                    }
                }
            });
        }

        @Override
        public void setContentDescription(String description) {
            view.setContentDescription(description);
        }
    }

    private static final class UiSettingsImpl extends Local implements UiSettingsDelegate {
        @Override
        public void refresh() {
        }
    }

    private static final class MarkerImpl extends Local implements MarkerDelegate {
        final LatLng position;
        private final TextView view;
        String title;

        MarkerImpl(LatLng position, TextView view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public boolean remoteEquals(MarkerDelegate other) {
            return this == other;
        }

        @Override
        public int remoteHashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
            view.setText(title);
        }
    }
}
