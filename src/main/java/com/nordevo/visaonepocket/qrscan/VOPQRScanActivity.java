/*
 * Lays out the scan screen, links a MultiProcessor to the overlay through a BarcodeTrackerFactory,
 * and receives the trackers' updates in onBarcodeUpdated. The first update sets the result and
 * finishes the screen. Later updates that arrive before the screen is gone are ignored, and
 * onDestroy releases the processor.
 */
package com.nordevo.visaonepocket.qrscan;

import android.content.Intent;
import android.os.Bundle;

import com.evdedex.internal.Barcode;
import com.evdedex.internal.BarcodeGraphic;
import com.evdedex.internal.BarcodeTracker;
import com.evdedex.internal.BarcodeTrackerFactory;
import com.evdedex.internal.MultiProcessor;
import com.evdedex.internal.R;
import com.evdedex.internal.StatusBarAwareActivity;
import com.nordevo.visaonepocket.qrscan.camera.GraphicOverlay;

/**
 * Scans a purchase QR code. Detected codes are drawn on the overlay by the barcode trackers; the
 * first one reported ends the screen with result 0 and the code in the "Barcode" extra, which the
 * summary screen reads (its rawValue is the purchase id). The detector feeds processor with the
 * barcodes of each camera frame.
 */
public class VOPQRScanActivity extends StatusBarAwareActivity implements BarcodeTracker.BarcodeUpdateListener {

    public MultiProcessor<Barcode> processor;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vop_qr_scan);
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.vop_qr_graphic_overlay);
        processor = new MultiProcessor<Barcode>(new BarcodeTrackerFactory(graphicOverlay, this));
    }

    @Override
    public void onBarcodeUpdated(Barcode barcode) {
        // Trackers may report several codes or frames in a row; once finish has been called, the
        // result is already set.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("Barcode", barcode);
        // Code 0 is the value of Activity.RESULT_CANCELED, so the scanned code is carried by the
        // extra.
        setResult(0, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (processor != null) {
            processor.release();
        }
        super.onDestroy();
    }
}
