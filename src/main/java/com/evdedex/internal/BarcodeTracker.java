package com.evdedex.internal;

import android.content.Context;

import com.nordevo.visaonepocket.qrscan.camera.GraphicOverlay;

/**
 * Tracker for a detected barcode. This is used to receive newly detected items, add a graphical
 * representation to an overlay, update the graphics as the item changes, and remove the graphics
 * when the item goes away.
 */
public final class BarcodeTracker extends BarcodeTrackerBase {
    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeGraphic graphic;

    private BarcodeUpdateListener listener;

    /**
     * Consume the item instance detected from an Activity or Fragment level by implementing the
     * BarcodeUpdateListener interface method onBarcodeUpdated.
     */
    public interface BarcodeUpdateListener {
        void onBarcodeUpdated(Barcode barcode);
    }

    /**
     * The context must implement BarcodeUpdateListener, or construction throws a RuntimeException.
     */
    BarcodeTracker(final GraphicOverlay<BarcodeGraphic> overlay, final BarcodeGraphic graphic,
            final Context context) {
        this.overlay = overlay;
        this.graphic = graphic;
        if (context instanceof BarcodeUpdateListener) {
            this.listener = (BarcodeUpdateListener) context;
        } else {
            throw new RuntimeException("Hosting activity must implement BarcodeUpdateListener");
        }
    }

    /**
     * Store the id of the newly detected item and pass the item on to the listener.
     */
    @Override
    public final void onNewItem(final int id, final Object item) {
        final Barcode barcode = (Barcode) item;
        // The detector id is kept on the graphic, and the listener hears about every new barcode.
        graphic.id = id;
        listener.onBarcodeUpdated(barcode);
    }

    /**
     * Add the graphic to the overlay and update it with the item.
     */
    @Override
    public final void onUpdate(final Object item) {
        final Barcode barcode = (Barcode) item;
        // The graphics list is changed only while holding overlay.lock.
        synchronized (overlay.lock) {
            overlay.graphics.add(graphic);
        }
        overlay.postInvalidate();
        // mBarcode is volatile, so the drawing thread sees the new barcode once it is set. The
        // second invalidate redraws with it.
        graphic.mBarcode = barcode;
        graphic.overlay.postInvalidate();
    }

    /**
     * Hide the graphic when the corresponding object was not detected.
     */
    @Override
    public final void onMissing() {
        // Missing and done both take the graphic off the overlay, and a later onUpdate adds it
        // back.
        overlay.remove(graphic);
    }

    /**
     * Remove the graphic from the overlay.
     */
    @Override
    public final void onDone() {
        overlay.remove(graphic);
    }
}
