/*
 * Sets up Robolectric's shadow camera and permissions so the main screen can start on a host
 * machine. backCamera must run before the activity is built, since the app reads these parameters
 * when it opens camera 0. cameraParameters and setCameraParameter open and release the same
 * camera, so tests can read the app's settings or change them behind its back.
 */
package com.zalbetia.laserlevelpro;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: camera 0 on the shadow camera, with white
 * balance, scene, effect and zoom lists, and the permissions.
 */
public class Devices {

    public static void backCamera() {
        // libGDX's natives are Android .so files, which this host cannot load
        GdxNativesLoader.disableNativesLoading = true;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The shadow camera keeps parameters set here, so the app finds these lists when it opens
        // camera 0 later.
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        p.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        p.set("whitebalance", "auto");
        p.set("scene-mode-values", "auto,night");
        p.set("scene-mode", "auto");
        p.set("effect-values", "none,mono");
        p.set("effect", "none");
        p.set("antibanding-values", "auto,50hz,60hz,off");
        p.set("antibanding", "auto");
        // Three picture sizes; the drawer test expects 1280 by default and 4000 with high
        // resolution turned on.
        p.set("picture-size-values", "4000x3000,1280x720,640x480");
        p.set("zoom-supported", "true");
        // A zoom range of 0 to 10 lets the pinch-zoom code run; CameraLibGDX skips zoom when the
        // maximum is 0 or less.
        p.set("max-zoom", "10");
        p.set("zoom", "0");
        camera.setParameters(p);
        camera.release();
    }

    /** The main screen started as a user starts it, with every permission, after backCamera(). */
    public static ActivityController<ActivityLaserLevel> startMain() {
        grantAll();
        // setup() takes the activity through create, start and resume to visible, all with every
        // permission already granted.
        return Robolectric.buildActivity(ActivityLaserLevel.class).setup();
    }

    /** Camera 0's parameters as the app left them. */
    public static Camera.Parameters cameraParameters() {
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        camera.release();
        return p;
    }

    public static void setCameraParameter(String key, String value) {
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        // A null value removes the key, so a test can make the camera lack a setting altogether.
        if (value == null) p.remove(key);
        else p.set(key, value);
        camera.setParameters(p);
        camera.release();
    }

    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
