/*
 * Runs a full-screen camera screen: a live back-camera preview with a translucent libGDX view
 * drawn over it, plus a navigation drawer that opens the app's other screens and links. Camera and
 * image settings are read from the default shared preferences into fields, then pushed into the
 * DeviceCameraControl and the CameraMenuController whenever the preview is rebuilt or resumed.
 * mCameraPreview doubles as state: onPause releases the camera and sets it to null, and
 * refreshCameraView treats null as the signal to reopen the camera and recreate both views.
 * Without camera permission at creation only the libGDX overlay is built, and the full setup runs
 * once the permission is granted.
 */
package com.zalbetia.laserlevelpro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.zalbetia.camera.AndroidDeviceCameraController;
import com.zalbetia.camera.CameraSurfaceView;
import com.zalbetia.camera.DeviceCameraControl;
import com.zalbetia.camera.menucontroller.CameraMenuController;
import com.zalbetia.libgdx.CameraLibGDX;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.permissions.PermissionsUtils;
import com.zalbetia.preferences.SettingsActivity;
import com.zalbetia.smartruler.ActivityRuler;

/**
 * Implements PreviewRefresher so the camera controller can have the preview torn down and rebuilt
 * through stopCameraPreview and startCameraPreview.
 */
public class ActivityLaserLevel extends LocationActivity implements AndroidDeviceCameraController.PreviewRefresher {

    // Camera read variables from camera settings
    private boolean isImageHD = false ;
    /**
     * Starts true and only changes when read from preferences; when camera permission is missing
     * at creation getSystemSettings does not run, so it stays true and setNavigationView opens the
     * drawer.
     */
    private boolean isFirstStart = true ;
    /**
     * Read from the chart type preference; decides whether the drawer's chart item opens the line
     * or the bar chart screen.
     */
    private boolean isLineChart = true;
    private boolean isUpdateDisplayed = false;
    /**
     * Holds this value only until getSystemSettings runs, where the fallback becomes
     * continuous-picture focus if the opened camera lists it.
     */
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
    private String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    private String antiBanding = Camera.Parameters.ANTIBANDING_AUTO;
    private int exposureCompensationIndex = 0;
    private boolean isWhiteBalanceLock = false;
    private boolean isExposureLock = false;
    private String imageFormat = "jpg";
    /**
     * Kept as text because the preference stores it as a string; getSystemSettings parses it into
     * imageQuality.
     */
    private String imageJPEGQuality = "100";
    /**
     * Stays 100 whenever the stored quality text is not a number.
     */
    private int imageQuality = 100;
    private String imagePrefix = "IMG_";
    private String imageDateFormat = "yyyyMMdd_HHmmss";
    private String imageFolder = "Sample Soft/Laser Level Capture";

    // Camera preview
    private CameraSurfaceView mCameraPreview;

    //views
    private RelativeLayout layoutContainer;
    private SurfaceView libGDXView;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private FrameLayout preview;
    // CameraControl
    private DeviceCameraControl cameraControl;
    private CameraMenuController cameraMenuController;
    private SharedPreferences mSharedPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // lock the screen open
        hideSystemUI();
        setContentView(R.layout.activity_laser);

        layoutContainer = findViewById(R.id.layoutCamera);
        preview = findViewById(R.id.camera_preview);

        // check permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // With permission already held, the camera is opened and every view is built now.
            initializePreview();
        } else {
            // Without permission the controller is created but no camera is opened; only the
            // libGDX overlay is added, and onRequestPermissionsResult removes it and runs the full
            // setup once access is granted.
            cameraControl = new AndroidDeviceCameraController(this, isImageHD);
            setLibGDXSurfaceView(); // continue setup of the gdx surface view
        }
        // ask for the needed permissions
        PermissionsUtils.checkAndRequestPermissions(this);
        // set navigation drawer actions
        setNavigationView();
    }

    /**
     * Order matters here: the camera is opened before getSystemSettings so the focus default can
     * query the supported modes, and the camera view is added to the preview frame before the
     * libGDX view, the same order refreshCameraView uses.
     */
    private void initializePreview(){
        // camera call -> always use camera id 0 for the back facing camera
        cameraControl = new AndroidDeviceCameraController(this, isImageHD);
        cameraControl.getCameraInstance(0);
        // get the system settings from the shared preferences
        getSystemSettings();
        // create camera menu controller
        cameraMenuController = new CameraMenuController(this, handler, cameraControl);
        // setup ad view
        setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
        // setup camera view
        setCameraView();
        // continue setup of the gdx surface view
        setLibGDXSurfaceView();
        // create the banner
        addBanner();
        showBanner();
        // Shows the zoom hint on first run and stores false under the first-start key; the field
        // itself stays true for this run, so setNavigationView still opens the drawer.
        if(isFirstStart) {
            Toast.makeText(this, R.string.gen_pinch_to_zoom_in_, Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(getResources().getString(R.string.key_first_start), false);
            editor.commit();
        }
    }

    /**
     * Reads each camera and image setting into its field, falling back to the current field value
     * or a platform default when a key is absent. The focus fallback is continuous-picture only
     * when cameraControl is non-null and its supported list contains that mode, otherwise auto.
     * Example: stored quality text "85" gives imageQuality 85, while "high" logs the
     * NumberFormatException and leaves 100.
     */
    private void getSystemSettings() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isFirstStart = mSharedPreferences.getBoolean(getResources().getString(R.string.key_first_start), true);
        isUpdateDisplayed = mSharedPreferences.getBoolean(getResources().getString(R.string.key_update_displayed), false);
        isImageHD = mSharedPreferences.getBoolean(getResources().getString(R.string.key_image_resolution), false);
        isLineChart = mSharedPreferences.getBoolean(getResources().getString(R.string.key_chart_type), true);
        String focusModeDefault = Camera.Parameters.FOCUS_MODE_AUTO;
        if(cameraControl!=null) {
            if(cameraControl.getSupportedFocusModes() != null)
                if(cameraControl.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    focusModeDefault = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        focusMode = mSharedPreferences.getString(getResources().getString(R.string.key_cam_focus_mode), focusModeDefault);
        sceneMode = mSharedPreferences.getString(getResources().getString(R.string.key_cam_scene_mode), Camera.Parameters.SCENE_MODE_AUTO);
        whiteBalance = mSharedPreferences.getString(getResources().getString(R.string.key_cam_white_balance), Camera.Parameters.WHITE_BALANCE_AUTO);
        colorEffect = mSharedPreferences.getString(getResources().getString(R.string.key_cam_color_effect), Camera.Parameters.EFFECT_NONE);
        antiBanding = mSharedPreferences.getString(getResources().getString(R.string.key_cam_antibanding), Camera.Parameters.ANTIBANDING_AUTO);
        isWhiteBalanceLock = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_auto_white_balance_lock), false);
        isExposureLock = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_auto_exposure_lock), false);
        exposureCompensationIndex = mSharedPreferences.getInt(getResources().getString(R.string.key_cam_exposure_compensation_index), 0);
        imageFormat = mSharedPreferences.getString("key_image_format", imageFormat);
        imageJPEGQuality = mSharedPreferences.getString("key_image_jpg_quality", imageJPEGQuality);
        // Reset before parsing so a bad value never keeps a number parsed on an earlier call.
        imageQuality = 100;
        try {
            imageQuality = Integer.parseInt(imageJPEGQuality);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        imagePrefix = mSharedPreferences.getString("key_image_prefix", imagePrefix);
        imageDateFormat = mSharedPreferences.getString("key_image_date_format", imageDateFormat);
        imageFolder = mSharedPreferences.getString("key_image_folder", imageFolder);
    }

    /**
     * Builds the libGDX view with an 8-bit RGBA surface and 4 samples for anti-aliasing, then puts
     * it in the preview frame; the alpha channel and the translucent format let the camera image
     * show through wherever the scene draws nothing.
     */
    private void setLibGDXSurfaceView() {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.r = 8;
        cfg.g = 8;
        cfg.b = 8;
        cfg.a = 8;
        cfg.numSamples = 4; // smoothing
        cfg.useImmersiveMode = true;

        // render libGDX to a SurfaceView at the top of the display
        libGDXView = (SurfaceView) initializeForView(new CameraLibGDX(this, cameraControl, this, false), cfg);
        libGDXView.setZOrderMediaOverlay(true); // Put the libGDX preview ontop of the main surface preview
        preview.addView(libGDXView);

        // Make the gl surface transparent
        if (graphics.getView() instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) graphics.getView();
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // stop phone from sleeping
        graphics.getView().setKeepScreenOn(true);
    }

    /**
     * Wraps the controller's open Camera in a CameraSurfaceView, hands that surface back to the
     * controller and registers this activity as its refresher; the casts hold because
     * cameraControl is only ever assigned an AndroidDeviceCameraController. The camera must
     * already be open, as it is in initializePreview and refreshCameraView.
     */
    private void setCameraView() {
        // Create our Preview view and set it as the content of our activity.
        mCameraPreview = new CameraSurfaceView(this, ((AndroidDeviceCameraController) cameraControl).mCamera);
        ((AndroidDeviceCameraController) cameraControl).setCameraPreviewSurface(mCameraPreview);
        cameraControl.setPreviewRefresher(this);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, sized to its content, pinned to the bottom and centred horizontally.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mCameraPreview.setLayoutParams(params);
        preview.addView(mCameraPreview);
    }

    /**
     * Queues r on the activity's handler so other classes can run work through it.
     */
    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Hides the upgrade item, opens the drawer on first start and wires each menu item to a
     * screen, a web page or an email chooser.
     */
    private void setNavigationView() {
        // Navigation Drawer view
        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.getMenu().findItem(R.id.get_pro_version).setVisible(false);
        // Navigation Drawer layout
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // open the drawer for splash screen
        if (isFirstStart)
            mDrawerLayout.openDrawer(Gravity.LEFT);

        // Each selection flips the item's checked state, closes the drawer and returns true so it
        // counts as handled, including unknown ids that only show a toast.
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Set item in checked state
                        if (menuItem.isChecked()) menuItem.setChecked(false);
                        else menuItem.setChecked(true);

                        // Closing drawer on item click
                        mDrawerLayout.closeDrawers();

                        // Check to see which item was being clicked and perform appropriate action
                        switch (menuItem.getItemId()) {

                            case R.id.ruler:
                                Intent intentRuler = new Intent(ActivityLaserLevel.this, ActivityRuler.class);
                                startActivity(intentRuler);
                                break;

                            case R.id.charts:
                                Intent intentChart;
                                if (isLineChart) {
                                    intentChart = new Intent(ActivityLaserLevel.this, ActivityChartLine.class);
                                } else {
                                    intentChart = new Intent(ActivityLaserLevel.this, ActivityChartBar.class);
                                }
                                startActivity(intentChart);
                                break;

                            // List activities
                            case R.id.records:
                                Intent intentAngle = new Intent(ActivityLaserLevel.this,
                                        MeasureListActivity.class);
                                // Type 0 is the only value MeasureListActivity accepts; any other
                                // value makes that screen finish at once.
                                intentAngle.putExtra("data", 0);
                                startActivity(intentAngle);
                                break;

                            case R.id.rate:
                                // Opens the store page through the libGDX net interface.
                                Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.laserlevelpro");
                                break;

                            case R.id.zalbetia:
                                Gdx.net.openURI("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                                break;

                            case R.id.preferences:
                                Intent intentPrefrences = new Intent(ActivityLaserLevel.this, SettingsActivity.class);
                                startActivity(intentPrefrences);
                                break;

                            case R.id.privacy_policy:
                                Gdx.net.openURI("https://privacy.example/home");
                                break;

                            case R.id.contact:
                                // SENDTO with a mailto address limits the chooser to apps that
                                // handle email; the subject is the app name.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setType("text/plain");
                                emailIntent.setData(Uri.parse("mailto:" + getString(R.string.email_thracian_software)));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(Intent.createChooser(emailIntent, getString(R.string.gen_send_email_using_)));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(ActivityLaserLevel.this, R.string.gen_no_email_clients_installed_,
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case R.id.get_pro_version:
                                Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.laserlevelpro");
                                break;

                            default:
                                Toast.makeText(getApplicationContext(), R.string.under_construction, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }

                });
    }

    /**
     * Camera refresh runs before the banner is re-added, so returning from another screen such as
     * settings applies changed camera preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCameraView();
        addBanner();
        showBanner();
    }

    /**
     * Does nothing without camera permission. A null mCameraPreview means onPause released the
     * camera, so it is reopened, settings are re-read with the resolution included, every setter
     * runs before the single setCameraParameters call, and both views are added again with the
     * libGDX view last. A non-null preview, as on the first resume after onCreate, only pushes the
     * values already loaded.
     */
    private void refreshCameraView() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            if (mCameraPreview == null) {
                // reopen the camera
                cameraControl.onResume();
                // reload the settings, the image resolution may have changed
                getSystemSettings();
                // set the camera related settings
                cameraControl.setImageResolution(isImageHD);
                cameraControl.setCameraModesParameters(antiBanding, focusMode, sceneMode, colorEffect, whiteBalance,
                        exposureCompensationIndex, isWhiteBalanceLock, isExposureLock);
                cameraControl.setImageParameters(imageFormat, imageQuality, imagePrefix, imageDateFormat, imageFolder);
                cameraControl.setCameraParameters(); // refresh camera parameters
                cameraMenuController.setCameraParams(); // refresh camera controller
                // set the camera preview
                setCameraView();
                // set the surface view in focus
                libGDXView.setZOrderMediaOverlay(true); // Put the libGDX view ontop of the main surface
                // onPause removed this view, so it is added back after the new camera view.
                preview.addView(libGDXView);
            } else {
                // check changes in the settings
                if (cameraControl != null) {
                    cameraControl.setCameraModesParameters(antiBanding, focusMode, sceneMode, colorEffect, whiteBalance,
                            exposureCompensationIndex, isWhiteBalanceLock, isExposureLock);
                    cameraControl.setImageParameters(imageFormat, imageQuality, imagePrefix, imageDateFormat, imageFolder);
                    cameraControl.setCameraParameters();
                }
                cameraMenuController.setCameraParams(); // refresh camera controller
            }
        }
    }

    /**
     * Mirror of the rebuild branch in refreshCameraView: the camera is released, both views are
     * detached from the frame and mCameraPreview is set to null so the next refresh starts from
     * scratch.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Because the Camera object is a shared resource, it's very
            // important to release it when the activity is paused.
            cameraControl.releaseCamera();
            preview.removeView(mCameraPreview);
            preview.removeView(libGDXView);
            // Detaches the view from its own holder's callbacks so it receives no further surface
            // events.
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            mCameraPreview = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
    }

    // this will hide the system ui and make the window fullscreen
    public void hideSystemUI() {
        // The immersive system UI flags need API 16 or higher; the window flags below are set on
        // every version and make the window fullscreen without layout limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can clear the hidden-bar state while another window has focus, so it is
        // applied again each time focus returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public void stopCameraPreview() {
        // Reuses the whole pause path, so the camera is released and both views removed.
        onPause();
    }

    @Override
    public void startCameraPreview() {
        // Runs the full resume path, which rebuilds the camera view because stopCameraPreview left
        // mCameraPreview null, and shows the banner again.
        onResume();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 1 and the camera code are handled alike and only the first result is
        // checked, so the camera permission is expected first in those requests. On grant,
        // initializePreview rebuilds the camera and overlay, and refreshCameraView then takes its
        // non-null branch to apply the settings; on denial the activity closes.
        if (requestCode == 1 || requestCode == PermissionsUtils.REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // re-create the camera view, in place of the overlay onCreate made without a camera
                preview.removeView(libGDXView);
                initializePreview();
                refreshCameraView();
            } else {
                finish();
            }
        } else {
            // Other request codes go to LocationActivity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (requestCode == PermissionsUtils.REQUEST_LOCATION || requestCode == PermissionsUtils.REQUEST_CAMERA) {
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                // nothing to do for the location permission here
            }
        }
    }

}
