/*
 * Holds a camera open and shows its preview on this surface. The constructor opens the camera at
 * once, so callers can use the public field before the surface exists. surfaceCreated reopens the
 * camera if an earlier surface release left the field null, then attaches the holder and starts
 * the preview. surfaceDestroyed stops, releases and nulls it.
 */
package com.valnovio.gsharpaudition.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of the camera with the given id; the camera stays open in the public field
 * for a MediaRecorder to use while the surface lasts, and is let go when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    private final int cameraId;

    public CameraPreview(Context context, int cameraId) {
        super(context);
        this.cameraId = cameraId;
        camera = Camera.open(cameraId);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // After surfaceDestroyed the field is null, so a returning surface opens the same
            // camera id again.
            if (camera == null) {
                camera = Camera.open(cameraId);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
