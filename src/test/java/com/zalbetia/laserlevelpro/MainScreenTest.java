/*
 * Starts the main screen under Robolectric on the back camera prepared by Devices and checks the
 * preview, the permission flow, the camera menus and the release of the camera. Devices.startMain
 * grants every permission before setup, while the permission tests build the activity without any
 * and answer its request by hand. Camera state is read back through Devices.cameraParameters, so
 * an assertion checks what the app wrote to the camera and not only what the screen shows.
 */
package com.zalbetia.laserlevelpro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalbetia.camera.AndroidDeviceCameraController;
import com.zalbetia.camera.CameraSurfaceView;
import com.zalbetia.camera.menucontroller.CameraMenuController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void camera() {
        Devices.backCamera();
    }

    private static ViewGroup preview(ActivityLaserLevel activity) {
        return activity.findViewById(R.id.camera_preview);
    }

    @Test
    public void firstStartWithPermissionShowsPreviewOverlayBannerAndDrawer() {
        ActivityLaserLevel activity = Devices.startMain().get();
        ViewGroup preview = preview(activity);
        // The preview holds the camera surface at index 0 with the libGDX surface above it at
        // index 1.
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraSurfaceView);
        assertTrue(preview.getChildAt(1) instanceof SurfaceView);
        ViewGroup container = activity.findViewById(R.id.layoutCamera);
        // The banner is expected to be the container's last child, aligned to the parent's bottom.
        View banner = container.getChildAt(container.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // The drawer opening and the hint toast come from delayed work, so the main looper is
        // advanced by 500 ms before they are checked.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
        assertEquals("Pinch to zoom in", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_first_start", true));
    }

    @Test
    public void withoutPermissionAsksAndADenialClosesTheScreen() {
        ActivityLaserLevel activity = Robolectric.buildActivity(ActivityLaserLevel.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 0 is REQUEST_CAMERA; camera and location sit at indices 0 and 2 of the full
        // permission list.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[2]);

        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantBuildsThePreview() {
        ActivityLaserLevel activity = Robolectric.buildActivity(ActivityLaserLevel.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The permissions are granted before the result is delivered, so the screen's own checks
        // pass when it rebuilds the preview.
        Devices.grantAll();
        activity.onRequestPermissionsResult(0, asked, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        // the camera, and one overlay above it
        assertEquals(2, preview(activity).getChildCount());
        assertTrue(preview(activity).getChildAt(0) instanceof CameraSurfaceView);
    }

    @Test
    public void menusWithoutACameraControlOpenEmpty() {
        ActivityLaserLevel activity = Devices.startMain().get();
        // With a controller built on a null camera control, the white-balance menu opens with no
        // items.
        new CameraMenuController(activity, new Handler(), null);
        activity.findViewById(R.id.ibWhiteBalance).performClick();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerViewCamMenu)).getAdapter().getItemCount());
    }

    @Test
    public void aWhiteBalancePickAppliesIsStoredAndComesBackAfterResume() {
        ActivityController<ActivityLaserLevel> controller = Devices.startMain();
        ActivityLaserLevel activity = controller.get();
        activity.findViewById(R.id.ibWhiteBalance).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerViewCamMenu);
        // A RecyclerView creates no children until it is measured and laid out, and Robolectric
        // runs no layout pass by itself.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100);
        assertEquals("daylight", ((TextView) list.getChildAt(1)).getText().toString());
        // the camera's current value, auto, stands out
        assertNotEquals(((TextView) list.getChildAt(0)).getCurrentTextColor(),
                ((TextView) list.getChildAt(1)).getCurrentTextColor());
        // Items follow the order of Devices' list: auto, daylight, cloudy-daylight. A click
        // applies the value to the camera at once.
        list.getChildAt(1).performClick();
        assertEquals("daylight", Devices.cameraParameters().getWhiteBalance());

        // a tap beside the open menu closes it and stores the pick
        View container = activity.findViewById(R.id.layoutCamMenuContainer);
        // A touch on the menu container outside the list closes the menu and stores the pick under
        // key_cam_white_balance.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("daylight", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("key_cam_white_balance", null));

        controller.pause();
        // Resetting the camera while the screen is paused shows that the stored value, not the
        // camera's own state, is reapplied on resume.
        Devices.setCameraParameter("whitebalance", "auto");
        controller.resume();
        assertEquals("daylight", Devices.cameraParameters().getWhiteBalance());
    }

    @Test
    public void exposureStepsStopAtTheCameraLimits() {
        ActivityLaserLevel activity = Devices.startMain().get();
        activity.findViewById(R.id.ibExposure).performClick();
        TextView ev = activity.findViewById(R.id.tvExposure);
        // Fifteen clicks go well past the range, so both directions must stop at the camera's
        // limits of 6 and -6.
        for (int i = 0; i < 15; i++) activity.findViewById(R.id.ibExposurePlus).performClick();
        assertEquals(6, Devices.cameraParameters().getExposureCompensation());
        // Six steps show as 3.0 EV, which is half an EV per step.
        assertEquals("3.0 EV", ev.getText().toString());
        for (int i = 0; i < 15; i++) activity.findViewById(R.id.ibExposureMinus).performClick();
        assertEquals(-6, Devices.cameraParameters().getExposureCompensation());
        assertEquals("-3.0 EV", ev.getText().toString());
    }

    @Test
    public void settingsTheCameraLacksHideTheirButtons() {
        // Removing scene-mode-values and setting the exposure range to 0 to 0 leaves the camera
        // without either setting before the screen starts.
        Devices.setCameraParameter("scene-mode-values", null);
        Devices.setCameraParameter("max-exposure-compensation", "0");
        Devices.setCameraParameter("min-exposure-compensation", "0");
        ActivityLaserLevel activity = Devices.startMain().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ibSceneMode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibExposure).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibWhiteBalance).getVisibility());
    }

    @Test
    public void thePreviewShowsTheCameraAndPauseReleasesItAndRemovesBothViews() {
        ActivityController<ActivityLaserLevel> controller = Devices.startMain();
        ActivityLaserLevel activity = controller.get();
        // The private camera control is read by reflection to reach the Camera the app opened.
        AndroidDeviceCameraController camera = ReflectionHelpers.getField(activity, "cameraControl");
        Camera opened = camera.mCamera;
        CameraSurfaceView surface = (CameraSurfaceView) preview(activity).getChildAt(0);
        // Robolectric creates no real surface, so the surface callback is called by hand to start
        // the preview.
        surface.surfaceCreated(surface.getHolder());
        assertTrue(shadowOf(opened).isPreviewing());
        controller.pause();
        // Pausing releases the camera and empties the preview; resuming builds both views again.
        assertTrue(shadowOf(opened).isReleased());
        assertEquals(0, preview(activity).getChildCount());
        controller.resume();
        assertEquals(2, preview(activity).getChildCount());
    }
}
