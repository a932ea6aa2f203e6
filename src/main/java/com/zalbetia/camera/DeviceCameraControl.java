/*
 * Camera operations that the screens call without using android.hardware.Camera directly;
 * AndroidDeviceCameraController implements them. The expected order is getCameraInstance, then
 * setCameraModesParameters and setImageParameters, then setCameraParameters to apply them.
 * takePicture saves with the stored image settings, and releaseCamera and onResume bracket pauses.
 */
package com.zalbetia.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * The camera as the laser level screen, its camera menus and the libGDX overlay use it.
 */
public interface DeviceCameraControl {

    /**
     * Returns null when the camera cannot be opened; the id is remembered for onResume.
     */
    Camera getCameraInstance(int cameraId);

    Camera getCurrentCamera();

    void releaseCamera();

    /** Reopens camera 0 after releaseCamera(). */
    void onResume();

    void setPreviewRefresher(AndroidDeviceCameraController.PreviewRefresher previewRefresher);

    /**
     * Takes effect at once when a camera is open, otherwise at the next open.
     */
    void setImageResolution(boolean isImageHD);

    void setCameraModesParameters(String antiBanding, String focusMode, String sceneMode, String colorEffect,
                                  String whiteBalance, int exposureCompensationIndex,
                                  boolean isWhiteBalanceLock, boolean isExposureLock);

    void setImageParameters(String imageFormat, int imageQuality, String imagePrefix, String imageDateFormat,
                            String imageFolder);

    /** Applies the values of setCameraModesParameters and setImageParameters to the open camera. */
    void setCameraParameters();

    List<String> getSupportedWhiteBalance();

    List<String> getSupportedFocusModes();

    List<String> getSupportedScenesModes();

    List<String> getSupportedColorEffects();

    /**
     * With no camera open, these return the last requested values instead of the camera's.
     */
    String getWhiteBalance();

    String getFocusMode();

    String getSceneMode();

    String getColorEffect();

    void setWhiteBalance(String whiteBalance);

    void setFocusMode(String focusMode);

    void setSceneMode(String sceneMode);

    void setColorEffect(String colorEffect);

    void setExposureCompensation(int exposureCompensationIndex);

    int getExposureComensationIndex();

    /**
     * The step and the exposure limits are 0 when no camera is open; the zoom values are also 0
     * when zoom is unsupported.
     */
    float getExposureCompensationStep();

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    int getZoom();

    int getMaxZoom();

    /** Sets the zoom, kept within 0 and getMaxZoom(). */
    void setZoom(int zoom);

    /**
     * Takes a picture and saves it as setImageParameters says, then runs afterPicture.
     */
    void takePicture(Runnable afterPicture);
}
