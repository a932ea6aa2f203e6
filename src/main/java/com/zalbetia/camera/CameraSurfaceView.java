/*
 * Binds one camera, fixed at construction, to this view's surface. The preview starts when the
 * surface is created and restarts on every size or format change. A different camera needs a new
 * view, because the field cannot change.
 */
package com.zalbetia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of an open camera on its surface.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder can report no surface during a change; nothing is restarted then.
        if (holder.getSurface() == null || camera == null) {
            return;
        }
        // the preview must be stopped before the surface changes under it
        camera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the activity releases the camera when it pauses
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // setPreviewDisplay throws IOException when the surface cannot be used, and both calls
        // throw RuntimeException on a released camera. Either is logged and the preview stays off.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
