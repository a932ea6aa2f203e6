/*
 * Drives the camera overlay of the main screen under Robolectric. start() fixes the image
 * preferences before the activity starts, so a capture is saved under Level/Shots with the prefix
 * LL_ and the current year as its name; picture() rebuilds that expected path. The capture tests
 * tap the overlay's capture button, idle the main looper, then check the saved file, the record
 * screen intent with its readings, and the record screen built from that intent. The other tests
 * cover a tap beside the button, compass bearings and pinch zoom.
 */
package com.zalbetia.libgdx;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zalbetia.laserlevelpro.ActivityImageRecord;
import com.zalbetia.laserlevelpro.ActivityLaserLevel;
import com.zalbetia.laserlevelpro.Devices;
import com.zalbetia.laserlevelpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraLibGDXTest {

    private ActivityController<ActivityLaserLevel> controller;
    private ActivityLaserLevel activity;
    private CameraLibGDX overlay;

    @Before
    public void start() {
        // Sets up the shadow back camera before the activity starts.
        Devices.backCamera();
        // commit() writes synchronously, so the activity reads these values when it starts; the
        // "yyyy" date format gives a file name that picture() can predict.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_image_folder", "Level/Shots").putString("key_image_prefix", "LL_")
                .putString("key_image_date_format", "yyyy").commit();
        controller = Devices.startMain();
        activity = controller.get();
        // The overlay is the libGDX application listener the activity runs, which the tests drive
        // directly.
        overlay = (CameraLibGDX) activity.getApplicationListener();
        // The test sizes the overlay itself to 800 by 480 before any tap.
        overlay.resize(800, 480);
    }

    @Test
    public void aCaptureSavesThePictureAndOpensTheRecordWithTheReadings() {
        Address address = new Address(Locale.ROOT);
        address.setAddressLine(0, "1 Main Street");
        // The activity's Geocoder is read by reflection, and its shadow returns this single
        // address for any lookup; the record bundle is expected to carry its first line.
        shadowOf((Geocoder) ReflectionHelpers.getField(activity, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location location = new Location("gps");
        location.setLatitude(42.5);
        location.setLongitude(23.25);
        location.setAltitude(550);
        // Feeds the fix straight to the activity's listener method, so latitude, longitude and
        // altitude reach the capture.
        activity.onLocationChanged(location);
        // Azimuth -45 is expected back as 315 and bearing NW, pitch -10 as is, and roll 170 as an
        // angle of 10 (see below).
        overlay.updateOrientation(-45, -10, 170);

        // tap() returns true for a tap on the capture button.
        assertTrue(overlay.tap(overlay.captureX, overlay.captureY));
        // Runs the save and the activity start that the capture posted to the main thread.
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(picture("jpg").exists());
        // The next activity started is the record screen, carrying the readings in its "bundle"
        // extra.
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImageRecord.class.getName(), record.getComponent().getClassName());
        Bundle bundle = record.getBundleExtra("bundle");
        // the level line turned against a roll of 170 degrees, folded into a half turn
        assertEquals(10f, bundle.getFloat("anglePhoto"), 0);
        assertEquals(315f, bundle.getFloat("azimuth"), 0);
        assertEquals(-10f, bundle.getFloat("pitch"), 0);
        assertEquals(170f, bundle.getFloat("roll"), 0);
        assertEquals("NW", bundle.getString("bearing"));
        assertEquals(42.5, bundle.getDouble("latitude"), 0);
        assertEquals(23.25, bundle.getDouble("longitude"), 0);
        assertEquals(550, bundle.getDouble("altitude"), 0);
        assertEquals("1 Main Street", bundle.getString("address"));

        // The captured intent is reused, so the record screen shows exactly the readings the
        // overlay sent.
        ActivityImageRecord screen = Robolectric.buildActivity(ActivityImageRecord.class, record).setup().get();
        assertEquals("Azimuth: 315.0°, Bearing: NW", text(screen, R.id.tvCompass));
        assertEquals("1 Main Street", text(screen, R.id.tvAddress));
    }

    private static String text(ActivityImageRecord screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static File picture(String format) {
        String year = new SimpleDateFormat("yyyy", Locale.ROOT).format(new Date());
        return new File(Environment.getExternalStorageDirectory(), "Level/Shots/LL_" + year + "." + format);
    }

    @Test
    public void thePngFormatSettingSavesAPng() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_image_format", "png").commit();
        // The activity is paused and resumed after the preference change; the test expects the new
        // format to take effect from that resume.
        controller.pause().resume();
        overlay.tap(overlay.captureX, overlay.captureY);
        shadowOf(activity.getMainLooper()).idle();
        // The toast names the full path, so it also confirms the folder, prefix and year.
        assertEquals("Image saved successfully: " + picture("png"), ShadowToast.getTextOfLatestToast());
        assertTrue(picture("png").length() > 0);
        // Only the chosen format is written; no JPEG is saved alongside the PNG.
        assertFalse(picture("jpg").exists());
    }

    @Test
    public void aTapBesideTheCaptureButtonTakesNoPicture() {
        // Two radii left of the button's centre lies outside its circle, so the tap is not taken
        // as a capture and returns false.
        assertFalse(overlay.tap(overlay.captureX - 2 * overlay.captureRadius, overlay.captureY));
    }

    @Test
    public void bearingsRoundToTheNearestCompassPoint() {
        // 350 is 10 degrees short of north, so it rounds to N; -90 is read as 270, W; 150 is 15
        // degrees from SE at 135 and 30 from S at 180, so SE.
        assertEquals("N", CameraLibGDX.bearing(350));
        assertEquals("W", CameraLibGDX.bearing(-90));
        assertEquals("SE", CameraLibGDX.bearing(150));
    }

    @Test
    public void aPinchZoomsTheCameraUpToItsMaximum() {
        // A pinch from 100 to 150 apart is expected to set camera zoom 5.
        overlay.zoom(100, 150);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(5, Devices.cameraParameters().getZoom());
        // Widening the same pinch to 400 is expected to stop at zoom 10, the maximum the test name
        // refers to.
        overlay.zoom(100, 400);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(10, Devices.cameraParameters().getZoom());
        // Ends the pinch, so the next zoom call starts a new one from the current zoom of 10.
        overlay.pinchStop();
        // The new pinch halves its distance, from 100 to 50, and zoom is expected to fall back to
        // 5.
        overlay.zoom(100, 50);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(5, Devices.cameraParameters().getZoom());
    }
}
