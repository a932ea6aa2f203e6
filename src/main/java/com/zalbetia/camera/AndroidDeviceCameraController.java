/*
 * Owns one android.hardware.Camera and keeps every requested setting in fields, so the values
 * survive while no camera is open and the getters can fall back to them. setCameraModesParameters
 * and setImageParameters only store values. The single setters store a value and then push every
 * setting through setCameraParameters, which reads the camera's parameters, drops each value the
 * hardware does not list and writes the rest back. takePicture saves the bytes from the JPEG
 * callback using the stored image settings, then asks the PreviewRefresher to rebuild the preview.
 * getCameraInstance must run before anything reaches the hardware.
 */
package com.zalbetia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.Toast;

import com.zalbetia.laserlevelpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * DeviceCameraControl over android.hardware.Camera. Every setting is applied only where the open
 * camera supports it.
 */
public class AndroidDeviceCameraController implements DeviceCameraControl {

    /** Rebuilds the camera and its preview, for instance after a picture was taken. */
    public interface PreviewRefresher {
        void stopCameraPreview();

        void startCameraPreview();
    }

    /** Largest picture, in pixels, taken when HD resolution is off. */
    private static final int STANDARD_PICTURE_PIXELS = 1280 * 720;

    /**
     * Null whenever no camera is open; every method checks it before touching the hardware.
     */
    public Camera mCamera;
    private final Context context;
    /**
     * Remembered so that a camera reopened by onResume gets the same resolution choice.
     */
    private boolean isImageHD;
    /**
     * Set by getCameraInstance, so onResume reopens the camera that was last asked for.
     */
    private int cameraId = 0;
    private CameraSurfaceView cameraSurfaceView;
    private PreviewRefresher previewRefresher;

    /**
     * These defaults are only requests; none of them reaches the camera until setCameraParameters
     * runs with a camera open.
     */
    private String antiBanding = Camera.Parameters.ANTIBANDING_AUTO;
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    private String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    private int exposureCompensationIndex = 0;
    private boolean isWhiteBalanceLock = false;
    private boolean isExposureLock = false;

    /**
     * Read by savePicture. imageFormat chooses between the raw JPEG and PNG re-encoding, and
     * imageQuality also sets the camera's JPEG quality. The prefix, date pattern and folder build
     * the file path.
     */
    private String imageFormat = "jpg";
    private int imageQuality = 100;
    private String imagePrefix = "IMG_";
    private String imageDateFormat = "yyyyMMdd_HHmmss";
    private String imageFolder = "Sample Soft/Laser Level Capture";

    public AndroidDeviceCameraController(Context context, boolean isImageHD) {
        this.context = context;
        this.isImageHD = isImageHD;
    }

    @Override
    public Camera getCameraInstance(int cameraId) {
        this.cameraId = cameraId;
        try {
            // Camera.open throws a RuntimeException when the camera is busy or the id is invalid;
            // the catch turns that into a null return.
            mCamera = Camera.open(cameraId);
            // Only the resolution is applied on open; the stored modes reach the new camera at the
            // next setCameraParameters call.
            setImageResolution(isImageHD);
        } catch (RuntimeException e) {
            // the camera is in use or does not exist
            e.printStackTrace();
            mCamera = null;
        }
        return mCamera;
    }

    @Override
    public Camera getCurrentCamera() {
        return mCamera;
    }

    @Override
    public void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before the camera is released. mCamera is then cleared, so
            // later getters return stored values and the setters only store.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onResume() {
        // Reopens only after releaseCamera has run, so a repeated onResume keeps the camera that
        // is already open.
        if (mCamera == null) {
            getCameraInstance(cameraId);
        }
    }

    public void setCameraPreviewSurface(CameraSurfaceView cameraSurfaceView) {
        this.cameraSurfaceView = cameraSurfaceView;
    }

    @Override
    public void setPreviewRefresher(PreviewRefresher previewRefresher) {
        this.previewRefresher = previewRefresher;
    }

    /**
     * HD takes the largest picture size the camera offers, otherwise the largest one of at most
     * 1280 x 720 pixels (the smallest size when every size is larger).
     */
    @Override
    public void setImageResolution(boolean isImageHD) {
        // Stored first, so the choice still applies at the next open when no camera is open now.
        this.isImageHD = isImageHD;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size largest = null, standard = null, smallest = null;
        // One pass finds all three sizes by pixel count, and ties keep the size listed first.
        // Offered 4000x3000 (12,000,000), 1920x1080 (2,073,600), 1280x720 (921,600) and 640x480,
        // HD picks 4000x3000 and standard picks 1280x720, because the limit is inclusive. Offered
        // only 1920x1080 and 1600x1200 (1,920,000), standard stays null and 1600x1200 is taken.
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (largest == null || pixels > largest.width * largest.height) largest = size;
            if (smallest == null || pixels < smallest.width * smallest.height) smallest = size;
            if (pixels <= STANDARD_PICTURE_PIXELS && (standard == null || pixels > standard.width * standard.height)) {
                standard = size;
            }
        }
        Camera.Size chosen = isImageHD ? largest : (standard != null ? standard : smallest);
        params.setPictureSize(chosen.width, chosen.height);
        mCamera.setParameters(params);
    }

    @Override
    public void setCameraModesParameters(String antiBanding, String focusMode, String sceneMode, String colorEffect,
                                         String whiteBalance, int exposureCompensationIndex,
                                         boolean isWhiteBalanceLock, boolean isExposureLock) {
        // Only stores the values; they reach the camera when setCameraParameters runs with a
        // camera open.
        this.antiBanding = antiBanding;
        this.focusMode = focusMode;
        this.sceneMode = sceneMode;
        this.colorEffect = colorEffect;
        this.whiteBalance = whiteBalance;
        this.exposureCompensationIndex = exposureCompensationIndex;
        this.isWhiteBalanceLock = isWhiteBalanceLock;
        this.isExposureLock = isExposureLock;
    }

    @Override
    public void setImageParameters(String imageFormat, int imageQuality, String imagePrefix, String imageDateFormat,
                                   String imageFolder) {
        // Only stores; imageQuality reaches the camera at the next setCameraParameters, and the
        // other values are read at each save.
        this.imageFormat = imageFormat;
        this.imageQuality = imageQuality;
        this.imagePrefix = imagePrefix;
        this.imageDateFormat = imageDateFormat;
        this.imageFolder = imageFolder;
    }

    @Override
    public void setCameraParameters() {
        if (mCamera == null) {
            return;
        }
        // The parameters are read fresh and written back once, so any setting this method does not
        // touch keeps the camera's current value.
        Camera.Parameters params = mCamera.getParameters();
        // Each mode is set only when the camera lists it; an unsupported or null request leaves
        // the current mode in place without error.
        if (supports(params.getSupportedAntibanding(), antiBanding)) params.setAntibanding(antiBanding);
        if (supports(params.getSupportedFocusModes(), focusMode)) params.setFocusMode(focusMode);
        if (supports(params.getSupportedSceneModes(), sceneMode)) params.setSceneMode(sceneMode);
        if (supports(params.getSupportedColorEffects(), colorEffect)) params.setColorEffect(colorEffect);
        if (supports(params.getSupportedWhiteBalance(), whiteBalance)) params.setWhiteBalance(whiteBalance);
        // Values outside the camera's range are skipped, not clamped. With a range of -12 to 12,
        // an index of 15 leaves the current compensation unchanged. A camera whose minimum and
        // maximum are both 0 accepts only index 0.
        if (exposureCompensationIndex >= params.getMinExposureCompensation()
                && exposureCompensationIndex <= params.getMaxExposureCompensation()) {
            params.setExposureCompensation(exposureCompensationIndex);
        }
        if (params.isAutoWhiteBalanceLockSupported()) params.setAutoWhiteBalanceLock(isWhiteBalanceLock);
        if (params.isAutoExposureLockSupported()) params.setAutoExposureLock(isExposureLock);
        // the camera delivers its JPEG at the quality the pictures are saved with
        if (imageQuality >= 1 && imageQuality <= 100) params.setJpegQuality(imageQuality);
        mCamera.setParameters(params);
    }

    /**
     * A null list, which Camera.Parameters returns for features the camera lacks, counts as no
     * support.
     */
    private static boolean supports(List<String> supported, String value) {
        return supported != null && supported.contains(value);
    }

    /**
     * Null when no camera is open; each getter below checks it and falls back.
     */
    private Camera.Parameters parameters() {
        return mCamera == null ? null : mCamera.getParameters();
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        // Null without a camera, so callers must handle a null list as well as an empty one.
        Camera.Parameters params = parameters();
        return params == null ? null : params.getSupportedWhiteBalance();
    }

    @Override
    public List<String> getSupportedFocusModes() {
        Camera.Parameters params = parameters();
        return params == null ? null : params.getSupportedFocusModes();
    }

    @Override
    public List<String> getSupportedScenesModes() {
        Camera.Parameters params = parameters();
        return params == null ? null : params.getSupportedSceneModes();
    }

    @Override
    public List<String> getSupportedColorEffects() {
        Camera.Parameters params = parameters();
        return params == null ? null : params.getSupportedColorEffects();
    }

    @Override
    public String getWhiteBalance() {
        Camera.Parameters params = parameters();
        // Without a camera the stored request is returned, and that can differ from what the
        // hardware last used.
        return params == null ? whiteBalance : params.getWhiteBalance();
    }

    @Override
    public String getFocusMode() {
        Camera.Parameters params = parameters();
        return params == null ? focusMode : params.getFocusMode();
    }

    @Override
    public String getSceneMode() {
        Camera.Parameters params = parameters();
        return params == null ? sceneMode : params.getSceneMode();
    }

    @Override
    public String getColorEffect() {
        Camera.Parameters params = parameters();
        return params == null ? colorEffect : params.getColorEffect();
    }

    @Override
    public void setWhiteBalance(String whiteBalance) {
        // Stores the value and applies it at once; setCameraParameters rewrites every stored mode,
        // not only this one.
        this.whiteBalance = whiteBalance;
        setCameraParameters();
    }

    @Override
    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
        setCameraParameters();
    }

    @Override
    public void setSceneMode(String sceneMode) {
        this.sceneMode = sceneMode;
        setCameraParameters();
    }

    @Override
    public void setColorEffect(String colorEffect) {
        this.colorEffect = colorEffect;
        setCameraParameters();
    }

    @Override
    public void setExposureCompensation(int exposureCompensationIndex) {
        this.exposureCompensationIndex = exposureCompensationIndex;
        setCameraParameters();
    }

    @Override
    public int getExposureComensationIndex() {
        Camera.Parameters params = parameters();
        // Without a camera this is the stored index. Once a camera is open its own value is
        // returned, which differs from the stored one if setCameraParameters skipped an
        // out-of-range index.
        return params == null ? exposureCompensationIndex : params.getExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        Camera.Parameters params = parameters();
        // 0 when no camera is open, as are the two limits below, so a range of 0 to 0 means either
        // no camera or no compensation support.
        return params == null ? 0 : params.getExposureCompensationStep();
    }

    @Override
    public int getMaxExposureCompensation() {
        Camera.Parameters params = parameters();
        return params == null ? 0 : params.getMaxExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        Camera.Parameters params = parameters();
        return params == null ? 0 : params.getMinExposureCompensation();
    }

    @Override
    public int getZoom() {
        Camera.Parameters params = parameters();
        // 0 both when no camera is open and on cameras without zoom.
        return params == null || !params.isZoomSupported() ? 0 : params.getZoom();
    }

    @Override
    public int getMaxZoom() {
        Camera.Parameters params = parameters();
        return params == null || !params.isZoomSupported() ? 0 : params.getMaxZoom();
    }

    @Override
    public void setZoom(int zoom) {
        Camera.Parameters params = parameters();
        if (params != null && params.isZoomSupported()) {
            // Clamped into the valid range: with getMaxZoom() at 30, a request of 45 sets 30 and a
            // request of -5 sets 0. Zoom is not kept in a field, so a reopened camera does not get
            // it back.
            params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
            mCamera.setParameters(params);
        }
    }

    /**
     * The camera stops its preview for the picture, so the preview is rebuilt through the
     * PreviewRefresher once the picture is saved.
     */
    @Override
    public void takePicture(final Runnable afterPicture) {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // A null path means the folder or the file could not be written.
                String path = savePicture(data);
                if (path != null) {
                    Toast.makeText(context, context.getString(R.string.cam_ctrl_image_saved_successfully_) + path,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.cam_ctrl_could_not_save_the_image_, Toast.LENGTH_SHORT).show();
                }
                // Stopping and then starting through the refresher rebuilds the preview after the
                // capture; without a refresher, nothing here restarts it.
                if (previewRefresher != null) {
                    previewRefresher.stopCameraPreview();
                    previewRefresher.startCameraPreview();
                }
                // afterPicture runs whether or not the save succeeded, and only after the preview
                // has been rebuilt.
                if (afterPicture != null) {
                    afterPicture.run();
                }
            }
        });
    }

    /**
     * Saves the camera's JPEG as imageFolder/imagePrefix + date + "." + imageFormat under external
     * storage: as it comes for jpg (the camera already used imageQuality), re-encoded for png.
     *
     * @return the file's path, or null when it could not be written
     */
    private String savePicture(byte[] data) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), imageFolder);
            // mkdirs creates the whole nested path; if it fails, the save ends with null before
            // any file is opened.
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            // Locale.ROOT keeps the file name the same whatever the device language. An invalid
            // imageDateFormat throws IllegalArgumentException, which the catch below handles. With
            // the defaults, the name is IMG_ followed by the time in yyyyMMdd_HHmmss form and
            // .jpg.
            String date = new SimpleDateFormat(imageDateFormat, Locale.ROOT).format(new Date());
            File file = new File(folder, imagePrefix + date + "." + imageFormat);
            boolean written = true;
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG requires decoding the JPEG into a Bitmap and compressing it again; any other
                // format writes the camera's bytes unchanged under the chosen extension.
                if ("png".equalsIgnoreCase(imageFormat)) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // A failed decode or compress sets written to false, and the finally block
                    // still closes the stream.
                    written = bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, imageQuality, out);
                } else {
                    out.write(data);
                }
            } finally {
                out.close();
            }
            if (!written) {
                // Removes the empty or partial file, so a failed save leaves no file behind.
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            // unwritable storage or an invalid date format
            e.printStackTrace();
            return null;
        }
    }
}
