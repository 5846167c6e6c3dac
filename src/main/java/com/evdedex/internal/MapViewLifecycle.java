/*
 * Keeps one lifecycle per MapView in a static WeakHashMap, looked up through the synchronized
 * method of. createDelegate must run before getMapAsync. It creates the remote view, puts its View
 * into the MapView and only then replays the callbacks queued in pendingCallbacks. Callers add to
 * pendingCallbacks while delegate is null and call getMapAsync directly once it is set.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remote map view of one MapView: createDelegate loads the maps factory and creates the remote
 * view; map callbacks are handed to it, or queued in pendingCallbacks while there is none.
 */
public final class MapViewLifecycle {
    private static final Map<MapView, MapViewLifecycle> LIFECYCLES = new WeakHashMap<>();

    private final MapView mapView;
    /**
     * Null until createDelegate succeeds; stays null when Google Play services is not available.
     */
    public MapViewDelegate delegate;
    public final List<MapReadyCallback> pendingCallbacks = new ArrayList<>();

    private MapViewLifecycle(MapView mapView) {
        this.mapView = mapView;
    }

    public static synchronized MapViewLifecycle of(MapView mapView) {
        MapViewLifecycle lifecycle = LIFECYCLES.get(mapView);
        if (lifecycle == null) {
            lifecycle = new MapViewLifecycle(mapView);
            LIFECYCLES.put(mapView, lifecycle);
        }
        return lifecycle;
    }

    public final void createDelegate() {
        // Returns early once a delegate exists, so repeated calls create only one remote view.
        if (this.delegate != null) {
            return;
        }
        Context context = this.mapView.getContext();
        try {
            MapsInitializer.initialize(context);
            MapViewDelegate created = MapsLoader.load(context).newMapViewDelegate(LocalObjectWrapper.wrap(context), null);
            created.onCreate(null);
            // The remote view comes back as an ObjectWrapper. unwrap returns null when it is not
            // local; the MapView's children are then left as they are, while the delegate is still
            // kept.
            View view = (View) LocalObjectWrapper.unwrap(created.getMap());
            if (view != null) {
                this.mapView.removeAllViews();
                this.mapView.addView(view);
            }
            // Set before the replay below, because getMapAsync calls through this.delegate.
            this.delegate = created;
        } catch (MapsLoaderException e) {
            // No maps service: delegate stays null and the caller shows the error.
            return;
        } catch (RemoteException e) {
            // RemoteException becomes the unchecked MapRuntimeException, so callers need no throws
            // clause.
            throw new MapRuntimeException(e);
        }
        for (MapReadyCallback callback : this.pendingCallbacks) {
            getMapAsync(callback);
        }
        // The queue is cleared only after the replay. On MapsLoaderException the early return
        // leaves queued callbacks in place.
        this.pendingCallbacks.clear();
    }

    /**
     * Asks the remote view for its map; the callback gets it wrapped in a GoogleMap.
     */
    public final void getMapAsync(final MapReadyCallback callback) {
        try {
            this.delegate.getMapAsync(new OnMapReadyCallbackStub() {
                @Override
                public void onMapReady(GoogleMapDelegate googleMapDelegate) {
                    callback.onMapReady(new GoogleMap(googleMapDelegate));
                }
            });
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
    }
}
