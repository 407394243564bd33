/*
 * Scans barcodes with the camera and returns the decoded text to the calling activity through
 * setResult. onCreate starts continuous decoding with the callback, turns the torch on when the
 * device has a flash, and enables autofocus when the device supports it. If the launching intent
 * carries the scanIDPQrCode extra, the callback returns the scanned text unchanged. Otherwise it
 * cuts a substring out of the scan using the current user's barcode settings and returns it
 * together with a search key. Back and the home arrow both finish with RESULT_CANCELED, while
 * onPause and onResume stop and restart the camera and the torch.
 */
package com.talmezo.fluencyflex.zxing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptureActivity extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(CaptureActivity.class.getSimpleName());

    private CompoundBarcodeView barcodeView;
    /**
     * Set once in onCreate from the launching intent; true makes the callback return the scanned
     * text unchanged.
     */
    private Boolean isScanningIDP = false;
    /**
     * Receives every decode from decodeContinuous; each path that handles non-null text ends in
     * finish, so the first readable code closes the screen.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            logger.debug("Will start parsing the barcode recognition results");
            // A result with null text is ignored and scanning carries on.
            if (result.getText() != null) {
                String resultStr = result.getText();
                if(isScanningIDP == true){
                    Intent data = new Intent();
                    data.putExtra("scanResult", resultStr);
                    setResult(RESULT_OK, data);
                    finish();
                }else {
                    // A missing NumericADTSearch, BarcodeStartPosition or BarcodeLength entry, or
                    // a non-numeric value, throws inside the try below and ends in the catch.
                    Map<String, UserSetting> settings = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings();
                    Integer startPosition = 0;
                    Integer length = 0;
                    try {
                        logger.debug("Barcode search key:" + settings.get("NumericADTSearch"));
                        String searchKey = settings.get("NumericADTSearch").getValue();
                        logger.debug("Barcode search start:" + settings.get("BarcodeStartPosition"));
                        startPosition = Integer.parseInt(settings.get("BarcodeStartPosition").getValue());

                        // Start location should cater for the zero based array index start
                        if (startPosition != 0) {
                            startPosition--;
                        }

                        logger.debug("Barcode search length:" + settings.get("BarcodeLength"));
                        length = Integer.parseInt(settings.get("BarcodeLength").getValue());
                        // Example: for the scan ABC1234567XYZ (13 chars), start 4 becomes index 3
                        // and length 7 gives stop min(10, 13) = 10, so substring(3, 10) yields
                        // 1234567; with length 20 the stop is clamped to 13.
                        Integer stopPosition = Math.min((startPosition + length), resultStr.length());
                        String scanResult = "";
                        if ((stopPosition > resultStr.length())) {
                            scanResult = resultStr.substring(startPosition);
                        } else {
                            scanResult = resultStr.substring(startPosition, stopPosition);
                        }
                        logger.debug("Scan result:" + scanResult);
                        Intent data = new Intent();
                        data.putExtra("scanResult", scanResult);
                        // The search key goes back as the extra pid, alongside the trimmed code.
                        data.putExtra("pid", searchKey);
                        setResult(RESULT_OK, data);
                        finish();
                    } catch (Exception e) {
                        logger.error("Error parsing barcode recognition : " + e.getMessage());
                        barcodeView.pause();
                        finish();
                    }
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    private boolean hasAutoFocus () {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Both feature checks query the package manager on each call; hasFlash runs again on every
     * onResume.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_capture_barcode);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);

        // Registers the callback for repeated decoding; it keeps firing until a result finishes
        // the activity or the view is paused.
        barcodeView.decodeContinuous(callback);

        if(hasFlash()) {
            barcodeView.setTorchOn();
        }

        if(hasAutoFocus()) {
            // The camera settings are read, changed and written back to the inner barcode view to
            // turn autofocus on.
            CameraSettings cameraSettings = barcodeView.getBarcodeView().getCameraSettings();
            cameraSettings.setAutoFocusEnabled(true);
            barcodeView.getBarcodeView().setCameraSettings(cameraSettings);
        }

        if(getIntent() != null) {
            // Only the presence of the extra counts; its value is never read.
            if(getIntent().hasExtra("scanIDPQrCode")) {
                this.isScanningIDP = true;
            }
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Consumes the back key so the default handling does not run; every other key goes to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.setResult(RESULT_CANCELED, null);
            this.finish();

            return true;
        }
        else return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.setResult(RESULT_CANCELED, null);
            this.finish();
        }
        // Returns true for every item, so items other than home are also reported as handled
        // without any action.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera and the torch while the activity is in the background; onResume
        // restores both.
        this.barcodeView.pause();
        this.barcodeView.setTorchOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.barcodeView.resume();
        // The torch comes back on after resume only when the device has a flash, the same check as
        // in onCreate.
        if(hasFlash()) {
            this.barcodeView.setTorchOn();
        }
    }
}
