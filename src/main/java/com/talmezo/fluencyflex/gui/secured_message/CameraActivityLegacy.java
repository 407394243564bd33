/*
 * Captures a photo with the legacy Camera API and hands the saved file back to the caller.
 * onCreate opens the camera, puts a CameraPreview into the camera_preview frame, and wires the
 * capture button to takePicture. The JPEG bytes arrive in the picture callback, which writes them
 * to a random-named file under the attachment temp path. It returns that path as the "fileName"
 * extra with result code 1000. The shared mCamera is released in onPause and reopened with a new
 * preview in onResume, and the activity finishes whenever no camera can be opened.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Camera activity using the legacy {@link Camera} API.
 */
public class CameraActivityLegacy extends HandleBackgroundingActivity {
    private static final Logger logger = LoggerFactory.getLogger(CameraActivityLegacy.class.getSimpleName());
    private String conversationIds;
    /**
     * mCamera is shared by the capture button, the picture callback and the lifecycle methods, and
     * it is null whenever the camera has been released or could not be opened.
     */
    private Camera mCamera;
    private CameraPreview mPreview;

    @Override
    public void onBackPressed() {
        logger.debug("Back pressed");
        super.onBackPressed();
        this.finish();
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        // Any exception from Camera.open is logged and turned into a null return, so every caller
        // must check for null.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
            logger.error("Camera is not available", e);
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_legacy);

        conversationIds = getIntent().getStringExtra("conversationIds");

        mCamera = getCameraInstance();
        // When the camera cannot be opened, the caller still gets result code 1000 but with no
        // "fileName" extra.
        if (mCamera == null) {
            setResult(1000, new Intent());
            finish();
            return;
        }
        mPreview = new CameraPreview(this, mCamera);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

        Button captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // get an image from the camera
                    mCamera.takePicture(null, null, mPicture);
                }
            }
        );
        preview.addView(mPreview);
        // Setting code 1000 up front means a back press before any capture returns 1000 without a
        // "fileName" extra.
        setResult(1000, new Intent());
    }

    private void releaseCamera(){
        if (mCamera != null){
            mCamera.release();		// release the camera for other applications
            // Clearing the field is how onResume knows it must reopen the camera and rebuild the
            // preview.
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps. The camera is opened again in
        // onResume.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the camera is already open, so nothing happens; after
        // a pause, the old preview, which is tied to the released camera, is replaced.
        if (mCamera == null) {
            mCamera = getCameraInstance();
            if (mCamera == null) {
                // If reopening fails, the activity finishes with the result that onCreate already
                // set.
                finish();
                return;
            }
            FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
            preview.removeView(mPreview);
            mPreview = new CameraPreview(this, mCamera);
            preview.addView(mPreview);
        }
    }

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken( byte[] data, Camera camera ) {

            // A random UUID name keeps each capture from overwriting another file in the shared
            // temp directory, giving a path like <temp>/<uuid>.jpg.
            String fileName = UUID.randomUUID().toString();
            File file = new File(DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage().getAttachmentTempPath()+"/"+fileName+".jpg");
            logger.debug("writing the file:" + file);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    // The stream is closed even when the write throws.
                    fos.close();
                }
                // On success the result is replaced with one carrying the file path, and the
                // camera is released before finishing.
                Intent result = new Intent();
                result.putExtra("fileName", file.getPath());
                setResult(1000, result);
                releaseCamera();
                CameraActivityLegacy.this.finish();
            } catch (FileNotFoundException e) {
                // If the file cannot be created, the activity finishes with the earlier result,
                // which has no "fileName" extra.
                logger.error("Could not create the picture file: " + file, e);
                releaseCamera();
                CameraActivityLegacy.this.finish();
            } catch (IOException e) {
                // Other I/O errors from the write or the close are only printed, and the activity
                // stays open with the camera still held.
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the home button of the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's home button follows the same path as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
