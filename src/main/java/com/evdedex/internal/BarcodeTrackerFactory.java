package com.evdedex.internal;

import android.content.Context;

import com.nordevo.visaonepocket.qrscan.camera.GraphicOverlay;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.
 */
public final class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay<BarcodeGraphic> overlay;

    private Context context;

    public BarcodeTrackerFactory(final GraphicOverlay<BarcodeGraphic> overlay,
            final Context context) {
        this.overlay = overlay;
        this.context = context;
    }

    @Override
    public final BarcodeTrackerBase create() {
        // Each tracker gets its own graphic, which also advances the shared colour rotation.
        // Creation throws if context does not implement BarcodeUpdateListener.
        final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new BarcodeTracker(overlay, graphic, context);
    }
}
