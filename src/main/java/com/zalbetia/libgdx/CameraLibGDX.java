/*
 * Overlays a level line, orientation read-outs and a capture button on the camera preview, and
 * turns taps and pinches into picture taking and camera zoom. Each frame, render passes the latest
 * sensor angles to updateOrientation and then draws from the fields it fills. capture later reads
 * those same fields, so a picture records the orientation of the last frame drawn. A
 * GestureDetector installed in create routes taps to tap and pinches to zoom and pinchStop, and
 * these hand their camera work to activity.post. create must run before render, resize or dispose,
 * since those use the renderers it builds.
 */
package com.zalbetia.libgdx;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.zalbetia.camera.DeviceCameraControl;
import com.zalbetia.laserlevelpro.ActivityImageRecord;
import com.zalbetia.laserlevelpro.ActivityLaserLevel;
import com.zalbetia.laserlevelpro.R;
import com.zalbetia.location.LocationActivity;

import java.util.Locale;

/**
 * The laser level drawn over the camera preview on a transparent GL surface: a level line that
 * stays level as the device rolls, the angle, pitch, roll and azimuth read-outs, pinch to zoom
 * the camera, and a capture button that takes the picture and opens the record screen.
 */
public class CameraLibGDX extends ApplicationAdapter {

    /**
     * Eight points 45 degrees apart, starting at north and going clockwise, indexed by bearing.
     */
    private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final ActivityLaserLevel activity;
    private final DeviceCameraControl cameraControl;
    private final LocationActivity location;
    /** Also draws the frames per second. */
    private final boolean debug;
    private final String labelAngle, labelPitch, labelRoll, labelAzimuth;

    private SpriteBatch batch;
    private BitmapFont font;
    private ShapeRenderer shapes;

    /**
     * Written by updateOrientation on every frame; capture copies them into the picture's record.
     */
    private float azimuth, pitch, roll, angle;
    private int width, height;
    /**
     * Capture button centre and radius in touch coordinates, with y growing downwards; resize sets
     * them, and the radius stays 0 until then.
     */
    float captureX, captureY, captureRadius;
    /** The camera's zoom when the current pinch began, -1 between pinches. */
    private int zoomStart = -1;

    public CameraLibGDX(ActivityLaserLevel activity, DeviceCameraControl cameraControl, LocationActivity location,
                        boolean debug) {
        this.activity = activity;
        this.cameraControl = cameraControl;
        this.location = location;
        this.debug = debug;
        labelAngle = activity.getString(R.string.angle);
        labelPitch = activity.getString(R.string.pitch);
        labelRoll = activity.getString(R.string.roll);
        labelAzimuth = activity.getString(R.string.azimuth);
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        font = new BitmapFont();
        // Scales the default font by screen density so the read-outs keep roughly the same
        // physical size on any display.
        font.getData().setScale(Gdx.graphics.getDensity() * 1.5f);
        shapes = new ShapeRenderer();
        // Only tap, zoom and pinchStop are overridden; all other gestures fall through to the
        // adapter's defaults.
        Gdx.input.setInputProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
            @Override
            public boolean tap(float x, float y, int count, int button) {
                return CameraLibGDX.this.tap(x, y);
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                CameraLibGDX.this.zoom(initialDistance, distance);
                return true;
            }

            @Override
            public void pinchStop() {
                CameraLibGDX.this.pinchStop();
            }
        }));
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // For a 1920x1080 surface the radius is 1080 / 12 = 90, so the button centre is at x 1740
        // (two radii in from the right edge) and y 540.
        captureRadius = Math.min(width, height) / 12f;
        captureX = width - 2 * captureRadius;
        captureY = height / 2f;
        // The projections are reset only once create has built the renderers; a resize that comes
        // earlier just records the sizes.
        if (batch != null) {
            batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
            shapes.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        }
    }

    @Override
    public void render() {
        // The orientation is refreshed before any drawing, so the line and the text in one frame
        // show the same reading.
        updateOrientation(Gdx.input.getAzimuth(), Gdx.input.getPitch(), Gdx.input.getRoll());

        // transparent, so the camera preview below shows through
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The screen diagonal is used as the distance out from the centre in each direction, so
        // the line crosses the whole screen at any angle.
        float half = (float) Math.hypot(width, height);
        float dx = (float) Math.cos(Math.toRadians(angle)) * half;
        float dy = (float) Math.sin(Math.toRadians(angle)) * half;
        Gdx.gl.glLineWidth(4);
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(Color.RED);
        // The line runs through the screen centre along the angle; an angle of 0 draws it
        // horizontal.
        shapes.line(width / 2f - dx, height / 2f - dy, width / 2f + dx, height / 2f + dy);
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(Color.WHITE);
        // the shape renderer's y axis points up, the touch input's down
        shapes.circle(captureX, height - captureY, captureRadius);
        shapes.end();

        batch.begin();
        float lineHeight = font.getLineHeight();
        // The first read-out row sits one line below the top edge, each later row one line lower,
        // and every row is indented by one line height.
        float y = height - lineHeight;
        font.draw(batch, labelAngle + ": " + format(angle) + "°", lineHeight, y);
        font.draw(batch, labelPitch + ": " + format(pitch) + "°", lineHeight, y - lineHeight);
        font.draw(batch, labelRoll + ": " + format(roll) + "°", lineHeight, y - 2 * lineHeight);
        font.draw(batch, labelAzimuth + ": " + format(azimuth) + "° " + bearing(azimuth), lineHeight, y - 3 * lineHeight);
        if (debug) {
            font.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), lineHeight, y - 4 * lineHeight);
        }
        batch.end();
    }

    private static String format(float degrees) {
        // Locale.ROOT keeps the decimal point as '.' whatever the device language, e.g. 12.34
        // prints as 12.3.
        return String.format(Locale.ROOT, "%.1f", degrees);
    }

    /**
     * Keeps the device's orientation, in degrees. The level line is turned against the roll and
     * folded into (-90, 90]: a line turned by 180 degrees is the same line.
     */
    void updateOrientation(float azimuth, float pitch, float roll) {
        // Azimuth is wrapped into [0, 360); Java's % keeps the sign, so -10 gives -10 + 360 = 350
        // and then 350 % 360 = 350.
        this.azimuth = ((azimuth % 360) + 360) % 360;
        this.pitch = pitch;
        this.roll = roll;
        // Worked examples: roll 100 gives -100, which is <= -90, so it becomes 80; roll -95 gives
        // 95, which is > 90, so it becomes -85; roll 270 gives -90, which becomes 90.
        float level = -roll % 180;
        if (level > 90) level -= 180;
        if (level <= -90) level += 180;
        this.angle = level;
    }

    /** The compass point (N, NE, ... NW) nearest to an azimuth in degrees. */
    static String bearing(float azimuth) {
        // The azimuth is wrapped as in updateOrientation and then rounded to the nearest 45
        // degrees. 22 gives round(0.49) = 0, so N; 23 gives 1, so NE. 350 gives round(7.78) = 8,
        // and the final % 8 maps it back to 0, so N.
        int index = Math.round((((azimuth % 360) + 360) % 360) / 45f) % 8;
        return COMPASS_POINTS[index];
    }

    /**
     * Takes the picture with the orientation and location of this moment; once it is saved, the
     * record screen opens with them.
     */
    void capture() {
        // The values are copied into the bundle now, at tap time, so the record holds this
        // moment's reading even though the picture is saved later.
        final Bundle bundle = new Bundle();
        bundle.putFloat("anglePhoto", angle);
        bundle.putFloat("azimuth", azimuth);
        bundle.putFloat("pitch", pitch);
        bundle.putFloat("roll", roll);
        bundle.putString("bearing", bearing(azimuth));
        // Until LocationActivity receives its first location, these values are 0 and the address
        // is null.
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());
        bundle.putDouble("altitude", location.getAltitude());
        bundle.putString("address", location.getAddress());
        // on the UI thread, where the activity opens and releases the camera
        activity.post(new Runnable() {
            @Override
            public void run() {
                // The record screen opens only from the callback given to takePicture, that is,
                // after the picture is saved.
                cameraControl.takePicture(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ActivityImageRecord.class);
                        intent.putExtra("bundle", bundle);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /** A tap on the capture button takes the picture. */
    boolean tap(float x, float y) {
        // The radius check stops a tap from capturing before resize has placed the button, when
        // the centre and radius are all 0.
        if (captureRadius > 0 && Vector2.dst(x, y, captureX, captureY) <= captureRadius) {
            capture();
            return true;
        }
        return false;
    }

    /** Pinching out by the fingers' first distance again zooms in by the camera's whole range. */
    void zoom(float initialDistance, final float distance) {
        // ratio is the current finger distance over the distance at the start of the pinch; it is
        // 1 when the fingers have not moved.
        final float ratio = distance / initialDistance;
        activity.post(new Runnable() {
            @Override
            public void run() {
                // A camera that reports no zoom range is left untouched.
                int maxZoom = cameraControl.getMaxZoom();
                if (maxZoom <= 0) {
                    return;
                }
                // The first zoom event of a pinch records the camera's zoom then; later events of
                // the same pinch measure from that value, not from the last one set.
                if (zoomStart < 0) {
                    zoomStart = cameraControl.getZoom();
                }
                // Example: with maxZoom 10 and zoomStart 2, fingers moving from 200 to 300 px give
                // ratio 1.5, so zoom is 2 + round(0.5 * 10) = 7.
                int zoom = zoomStart + Math.round((ratio - 1) * maxZoom);
                cameraControl.setZoom(zoom);
            }
        });
    }

    /**
     * Resets zoomStart through activity.post, like zoom, so the field is only ever touched from
     * runnables handed to the activity.
     */
    void pinchStop() {
        activity.post(new Runnable() {
            @Override
            public void run() {
                zoomStart = -1;
            }
        });
    }

    @Override
    public void dispose() {
        // All three renderers come from create, so dispose must follow it.
        batch.dispose();
        font.dispose();
        shapes.dispose();
    }
}
